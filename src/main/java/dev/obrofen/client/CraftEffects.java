/*
 * Draws client-side crafting effects over a CraftingScreen from server messages and sends player
 * input back. receive records a fake result item and a slot-to-slot slide, flight starts or ends a
 * catch round, and frame feeds it target positions. The render handler draws those effects each
 * frame while a round is active, sending the pointer position through ModNetwork.pointer, and
 * click, key and close handle input. All handlers share static state and act only while the open
 * menu id and world match the last message; close resets the effect state.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders crafting-grid tap cosmetics and movement from server broadcasts. */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class CraftEffects {
    /**
     * Menu id the effects belong to; -1 means none, so active() fails for any real menu.
     */
    private static int       menu = -1;
    /**
     * Registry id of the item drawn over the result slot; negative means nothing is drawn and
     * clicks pass through.
     */
    private static int       fake = -1;
    /**
     * Grid slot indices, 1 to 9, for the slide animation; -1 disables it.
     */
    private static int       from = -1, to = -1;
    private static long      start;
    private static ItemStack moving = ItemStack.f_41583_;
    /**
     * Level seen when the last message arrived; active() compares it by reference, so effects stop
     * after a level change.
     */
    private static Object world;
    private static ModNetwork.CraftFlightState flight;
    private static long flightAt;
    /**
     * Starts at -100 so the first render of a round sends the pointer at once.
     */
    private static long lastPointer = -100;
    private static long lastRender;
    private static double targetX;
    private static double targetY;
    private static double drawX;
    private static double drawY;
    private static boolean positioned;

    public static void frame(ModNetwork.CraftFlightFrame frame) {
        // Frames are accepted only for the current round, matched by menu and token.
        if (flight == null || flight.menu() != frame.menu()
            || !flight.token().equals(frame.token())) return;
        if (!Double.isFinite(frame.x()) || !Double.isFinite(frame.y())) return;
        targetX = frame.x(); targetY = frame.y();
        // The first frame of a round snaps the drawn position instead of easing from a stale one.
        if (!positioned) { drawX = targetX; drawY = targetY; positioned = true; }
    }

    public static void flight(ModNetwork.CraftFlightState state) {
        Minecraft mc = Minecraft.m_91087_();
        // Messages for a menu other than the one the player has open are dropped.
        if (mc.f_91074_ == null || mc.f_91074_.f_36096_.f_38840_ != state.menu()) return;
        world = mc.f_91073_; menu = state.menu();
        if (state.active()) {
            flight = state;
            flightAt = mc.f_91073_.m_46467_(); fake = -1;
            // A new round restarts easing, pointer throttling and the smoothing clock, and hides
            // the fake result.
            positioned = false; lastPointer = -100;
            lastRender = System.nanoTime();
            if (mc.f_91080_ instanceof CraftingScreen s && s.f_96543_ < 379 && s.m_5564_().m_100385_())
                s.m_5564_().m_100384_();
        } else if (flight != null && flight.token().equals(state.token())) flight = null;
    }

    /**
     * Round age in game-time units since flightAt plus m_91296_(), giving a fractional value
     * between updates.
     */
    private static double flightAge() {
        return Minecraft.m_91087_().f_91073_.m_46467_() - flightAt
            + Minecraft.m_91087_().m_91296_();
    }

    public static void receive(ModNetwork.CraftVisual f) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_36096_.f_38840_ != f.menu()) return;
        world = mc.f_91073_; menu = f.menu(); fake = f.item();
        // Both indices must be 1 to 9; otherwise the slide already in progress is kept.
        if (f.from() > 0 && f.from() <= 9 && f.to() > 0 && f.to() <= 9) {
            from = f.from(); to = f.to(); moving = f.stack();
            start = System.nanoTime();
        }
    }
    private static boolean active(CraftingScreen s) {
        Minecraft mc = Minecraft.m_91087_();
        if (world != mc.f_91073_) return false;
        return ((CraftingMenu) s.m_6262_()).f_38840_ == menu;
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof CraftingScreen s) || !active(s)) return;
        // Under the same condition click() ignores input, so nothing is drawn that could not be
        // clicked.
        if (s.m_5564_().m_100385_() && s.f_96543_ < 379) return;
        GuiGraphics g = e.getGuiGraphics();
        int x, y; x = s.getGuiLeft(); y = s.getGuiTop();
        g.m_280262_();
        // The push and z offset of 400 lift the effects above the screen contents; the pop is at
        // the end of this method.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f);
        if (fake >= 0) {
            Slot out = ((CraftingMenu) s.m_6262_()).m_38853_(0);
            g.m_280509_(x + out.f_40220_, y + out.f_40221_, x + out.f_40220_ + 16, y + out.f_40221_ + 16, 0xff8b8b8b);
            g.m_280203_(new ItemStack(BuiltInRegistries.f_257033_.m_7942_(fake)), x + out.f_40220_, y + out.f_40221_);
        }
        if (flight != null) {
            // Capped at 120 so the timer bar below never goes negative.
            double age = Math.min(120.0, flightAge());
            Slot out = ((CraftingMenu) s.m_6262_()).m_38853_(0);
            g.m_280509_(x + out.f_40220_, y + out.f_40221_, x + out.f_40220_ + 16, y + out.f_40221_ + 16, 0xff8b8b8b);
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f);
            long game = Minecraft.m_91087_().f_91073_.m_46467_();
            // Pointer updates are throttled to one per 2 game-time units.
            if (game - lastPointer >= 2) {
                lastPointer = game;
                ModNetwork.pointer(menu, flight.token(), s.f_96543_, s.f_96544_,
                    e.getMouseX(), e.getMouseY());
            }
            long now = System.nanoTime();
            // Easing weight grows with frame time, full at 50 ms: after 25 ms it is 0.5, so drawX
            // 100 toward 120 becomes 110.
            double smooth = Math.min(1.0, (now - lastRender) / 50000000.0);
            lastRender = now;
            drawX += (targetX - drawX) * smooth;
            drawY += (targetY - drawY) * smooth;
            // Until the first frame arrives, the item sits at offset 124, 35 from the screen's
            // left and top.
            int itemX = positioned ? (int) drawX : x + 124;
            int itemY = positioned ? (int) drawY : y + 35;
            g.m_280509_(itemX - 2, itemY - 2, itemX + 18, itemY + 18, 0x88edacc9);
            g.m_280480_(flight.stack(), itemX, itemY);
            g.m_280370_(Minecraft.m_91087_().f_91062_, flight.stack(), itemX, itemY);
            int left = x + 10, top = y + 76, right = x + 166, bottom = y + 78;
            g.m_280509_(left, top, right, bottom, 0xff6e4555);
            // The bar is 156 wide and empties over the round: at age 60 it fills 78.
            int filled = (int) ((right - left) * (1.0 - age / 120.0));
            g.m_280509_(left, top, left + filled, bottom, 0xffffa6c9);
            g.m_280653_(Minecraft.m_91087_().f_91062_,
                Component.m_237115_("gui.tsundereblocks.catch"), x + 88, y - 11, 0xffffbfd9);
            g.m_280168_().m_85849_();
        }
        // Slide progress over 300 ms: at 150 ms p is 0.5 and the item is halfway between the
        // slots.
        double p = (System.nanoTime() - start) / 300000000.0;
        if (from > 0 && to > 0 && p >= 0.0 && p < 1.0) {
            Slot a = ((CraftingMenu) s.m_6262_()).m_38853_(from), b = ((CraftingMenu) s.m_6262_()).m_38853_(to);
            g.m_280509_(x + b.f_40220_, y + b.f_40221_, x + b.f_40220_ + 16, y + b.f_40221_ + 16, 0xff8b8b8b);
            g.m_280203_(moving, x + (int) (a.f_40220_ + (b.f_40220_ - a.f_40220_) * p),
                y + (int) (a.f_40221_ + (b.f_40221_ - a.f_40221_) * p));
        }
        g.m_280262_(); g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!(e.getScreen() instanceof CraftingScreen s) || !active(s)) return;
        if (s.m_5564_().m_100385_() && s.f_96543_ < 379) return;
        if (flight != null) {
            double age = flightAge();
            double x = e.getMouseX(), y = e.getMouseY();
            // A catch needs a left click within 120 age units on a 22-pixel box around the drawn
            // item; every other click is still cancelled while a round is active.
            if (e.getButton() == 0 && age <= 120.0 && positioned
                && x >= drawX - 3 && x <= drawX + 19 && y >= drawY - 3 && y <= drawY + 19) {
                e.setCanceled(true);
                ModNetwork.catchCraft(menu, flight.token(), age, x, y);
            } else e.setCanceled(true);
            return;
        }
        if (fake < 0) return;
        Slot out = ((CraftingMenu) s.m_6262_()).m_38853_(0);
        // Mouse position is made relative to the screen's left and top edges to match slot
        // coordinates.
        double x = e.getMouseX() - s.getGuiLeft(), y = e.getMouseY() - s.getGuiTop();
        if (x >= out.f_40220_ && x < out.f_40220_ + 16 && y >= out.f_40221_ && y < out.f_40221_ + 16) {
            e.setCanceled(true); ModNetwork.craftTap(menu);
        }
    }

    @SubscribeEvent
    public static void key(ScreenEvent.KeyPressed.Pre e) {
        // During a round every key except code 256 is swallowed.
        if (e.getScreen() instanceof CraftingScreen s && active(s) && flight != null
            && e.getKeyCode() != 256) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void close(ScreenEvent.Closing e) {
        if (e.getScreen() instanceof CraftingScreen) {
            // Clears the effect state for any crafting screen; world and timers stay and are
            // overwritten by the next message.
            menu = -1; fake = -1; from = -1; to = -1; moving = ItemStack.f_41583_; flight = null;
        }
    }
}
