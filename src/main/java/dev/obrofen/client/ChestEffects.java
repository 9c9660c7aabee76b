/*
 * Draws a short overlay on an open chest screen after a cue arrives through receive, and while a
 * kind 1 cue plays it also blocks mouse clicks and most key presses. receive checks and stores the
 * cue, the current f_91073_ object and its m_46467_ count. Every handler goes through active,
 * which requires that same object, a menu whose f_38840_ equals cue.menu(), and an age below the
 * duration for the cue's kind. Kind 0 fades a pixel heart over the slot, and kind 1 stretches the
 * slot's item toward the cursor. Closing any container screen drops the cue.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Chest screen overlay effects: a fading heart over a slot, or a slot's item pulled toward the cursor. */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class ChestEffects {
    /**
     * These fields are written only by receive and read by every handler. world ties the cue to
     * the f_91073_ object it arrived under, so once that object changes, active returns false.
     */
    private static ModNetwork.ChestCue cue;
    private static Object world;
    private static long start;

    public static void receive(ModNetwork.ChestCue chestCue) {
        Minecraft mc = Minecraft.m_91087_();
        // Drops cues outside slots 0–26, cues whose kind is not 0 or 1, and any cue that arrives
        // while f_91073_ is null. A valid cue replaces the previous one and restarts its clock.
        if (mc.f_91073_ == null || chestCue.slot() < 0 || chestCue.slot() >= 27 || chestCue.kind() < 0 || chestCue.kind() > 1) return;
        world = mc.f_91073_;
        cue = chestCue;
        start = mc.f_91073_.m_46467_();
    }

    private static float age() {
        Minecraft mc = Minecraft.m_91087_();
        // The whole-count difference since start plus the fractional m_91296_ value makes the
        // animation move smoothly between counts. With f_91073_ null it returns 100, which is past
        // both durations, so any effect ends.
        return mc.f_91073_ == null ? 100f : (mc.f_91073_.m_46467_() - start) + mc.m_91296_();
    }

    private static boolean active(ScreenEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Kind 1 stays active below age 10 and kind 0 below age 32. An expired cue stays stored,
        // but every handler ignores it.
        return cue != null && world == mc.f_91073_ && event.getScreen() instanceof ContainerScreen screen
                && ((ChestMenu) screen.m_6262_()).f_38840_ == cue.menu() && age() < (cue.kind() == 1 ? 10 : 32);
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only the pull effect (kind 1) swallows clicks, and only for its 10-unit duration.
        if (active(event) && cue.kind() == 1) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void key(ScreenEvent.KeyPressed.Pre event) {
        // Escape (256) still closes the screen
        if (active(event) && cue.kind() == 1 && event.getKeyCode() != 256) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!active(event)) return;
        ContainerScreen screen = (ContainerScreen) event.getScreen();
        Slot slot = ((ChestMenu) screen.m_6262_()).m_38853_(cue.slot());
        GuiGraphics g = event.getGuiGraphics();
        float age = age();
        // Slot positions are relative to the container's corner, so adding the gui offsets gives
        // screen pixels for the slot's 16x16 top-left.
        int x = screen.getGuiLeft() + slot.f_40220_, y = screen.getGuiTop() + slot.f_40221_;
        g.m_280168_().m_85836_();
        // Pushing the pose to z 400 draws the overlay above the items already rendered, and the
        // matching pop at the end restores it.
        g.m_280168_().m_252880_(0, 0, 400);
        if (cue.kind() == 0) {
            String[] heart = {"01100110", "10011001", "10000001", "01000010", "00100100", "00011000"};
            // Alpha holds at 255 until age 24 and then fades linearly: at age 28, (32-28)/8 = 0.5
            // gives 127.
            int alpha = (int) (255 * Math.min(1, (32 - age) / 8));
            int color = (alpha << 24) | 0xff497f;
            // The heart starts at scale 4 for the first 5 units and then drops to 3. ox and oy
            // centre the 8x6 grid on the slot centre (x+8, y+8).
            int scale = age < 5 ? 4 : 3;
            int ox = x + 8 - 4 * scale;
            int oy = y + 8 - 3 * scale;
            for (int yy = 0; yy < heart.length; yy++)
                for (int xx = 0; xx < 8; xx++)
                    if (heart[yy].charAt(xx) == '1')
                        g.m_280509_(ox + xx * scale, oy + yy * scale, ox + (xx + 1) * scale, oy + (yy + 1) * scale, color);
        } else {
            // dx and dy run from the slot centre to the mouse. len is floored at 1, so a cursor
            // resting on the centre never divides by zero.
            double dx = event.getMouseX() - x - 8, dy = event.getMouseY() - y - 8;
            double len = Math.max(1, Math.hypot(dx, dy));
            // Reach eases in with sin over ages 0–10 and is capped by 46 or the cursor distance.
            // For example, at age 5 with the cursor 100 away, 46 * sin(π/4) ≈ 32.5.
            double reach = Math.min(46, len) * Math.sin(age / 10f * Math.PI / 2);
            int xx = x + (int) (dx / len * reach), yy = y + (int) (dy / len * reach);
            // Fills the slot with opaque grey so the item looks as if it has left it.
            g.m_280509_(x, y, x + 16, y + 16, 0xff8b8b8b);
            // Thirteen dots run from the slot centre toward the moved item, bowing up to 4 pixels
            // downward at t = 0.5.
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                int px = x + 8 + (int) ((xx - x) * t);
                int py = y + 8 + (int) ((yy - y) * t + Math.sin(t * Math.PI) * 4);
                g.m_280509_(px - 1, py - 1, px + 2, py + 2, 0xffff5c84);
            }
            g.m_280480_(cue.stack(), xx, yy);
            g.m_280370_(Minecraft.m_91087_().f_91062_, cue.stack(), xx, yy);
        }
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void close(ScreenEvent.Closing event) {
        // Any container screen closing clears the cue, not only the one it targets.
        if (event.getScreen() instanceof ContainerScreen) cue = null;
    }
}
