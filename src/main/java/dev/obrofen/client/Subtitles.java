/*
 * Shows client captions. add() queues up to three timed lines keyed by translation key and block
 * position, and drawLines() stacks them upward from near the bottom of the screen, on the HUD or
 * over an open screen. bond() stores a trust value that screen() shows for 160 ticks as a label
 * and pixel heart on the matching container. All state is static and is reset when the client
 * level object changes.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class Subtitles {
    private record Line(String key, BlockPos pos, long until) {}

    private static final List<Line> lines = new ArrayList<>();
    /**
     * The level the stored state belongs to, compared by identity.
     */
    private static Object world;
    private static long shuffleUntil;
    private static String shuffleCaption = "subtitle.tsundereblocks.craft_confused";
    private static ModNetwork.BondMeter bond;
    private static long bondUntil;

    public static void bond(ModNetwork.BondMeter message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (world != mc.f_91073_) {
            lines.clear();
            shuffleUntil = 0;
            world = mc.f_91073_;
        }
        ClientReactions.remembered(message);
        bond = message;
        bondUntil = mc.f_91073_.m_46467_() + 160;
    }

    public static void add(String key, BlockPos pos) {
        add(key, pos, 70);
    }

    public static void add(String key, BlockPos pos, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        // The level check runs before the null check, so leaving a level also clears the captions
        // and the meter.
        if (world != mc.f_91073_) { lines.clear(); shuffleUntil = 0; bond = null; bondUntil = 0; world = mc.f_91073_; }
        if (mc.f_91073_ == null || !key.startsWith("subtitle.tsundereblocks.")) return;
        // This key shows no caption; it becomes a BedEffects signal instead.
        if (key.equals("subtitle.tsundereblocks.bed_happy_sounds")) {
            BedEffects.signal(new ModNetwork.BedSignal(1, 80));
            return;
        }
        // A new bed, lighter or tnt caption replaces any earlier one of its kind, a caption at the
        // same position is replaced, and past three lines the oldest goes.
        if (key.contains(".bed_")) lines.removeIf(l -> l.key.contains(".bed_"));
        if (key.contains(".lighter_")) lines.removeIf(l -> l.key.contains(".lighter_"));
        if (key.contains(".tnt_")) lines.removeIf(l -> l.key.contains(".tnt_"));
        lines.removeIf(l -> l.pos.equals(pos));
        if (lines.size() >= 3) lines.remove(0);
        // Duration is clamped to 30..1200 ticks: 10 gives 30, 5000 gives 1200, and the default 70
        // stays as it is.
        lines.add(new Line(key, pos, mc.f_91073_.m_46467_() + Math.max(30, Math.min(1200, ticks))));
        if (key.contains(".craft_") && !key.endsWith("craft_proud")) { shuffleUntil = mc.f_91073_.m_46467_() + 60; shuffleCaption = key; }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        // Draws only while mc.f_91080_ is null; while it is set, screen() draws the lines instead.
        if (Minecraft.m_91087_().f_91080_ == null) drawLines(event.getGuiGraphics());
    }

    private static void drawLines(GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level, or with mc.f_91066_.f_92062_ set, the captions are discarded, not just
        // hidden.
        if (mc.f_91073_ == null || mc.f_91066_.f_92062_) { lines.clear(); return; }
        if (world != mc.f_91073_) { lines.clear(); world = mc.f_91073_; bond = null; shuffleUntil = 0; }
        // Above 0.9 darkness nothing is drawn, but the lines keep their expiry times.
        if (BedClient.darkness() > 0.9f) return;
        long now = mc.f_91073_.m_46467_();
        lines.removeIf(l -> l.until < now);
        // The first caption sits 75 above g.m_280206_(), or 115 while BedClient is active.
        int y = g.m_280206_() - (BedClient.active() ? 115 : 75);
        for (Line line : lines) {
            List<FormattedCharSequence> wrapped = mc.f_91062_.m_92923_(Component.m_237115_(line.key), Math.min(420, g.m_280182_() - 24));
            // A wrapped caption grows upward: with y = 200 and two rows, top is 186, the rows draw
            // at 186 and 200, and the next caption starts at 169.
            int top = y - (wrapped.size() - 1) * 14;
            int rowY = top;
            for (FormattedCharSequence text : wrapped) {
                int w = mc.f_91062_.m_92724_(text);
                int x = (g.m_280182_() - w) / 2;
                if (line.key.contains(".lighter_") || line.key.contains(".door_")) {
                    // Lighter and door captions get a one-pixel dark outline from eight offset
                    // copies, with the orange text drawn on top.
                    for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) if (dx != 0 || dy != 0)
                        g.m_280649_(mc.f_91062_, text, x + dx, rowY + dy, 0xFF29110B, false);
                    g.m_280649_(mc.f_91062_, text, x, rowY, 0xFFFF713D, false);
                } else {
                    g.m_280509_(x - 5, rowY - 2, x + w + 5, rowY + 11, 0x990F0916);
                    g.m_280648_(mc.f_91062_, text, x, rowY, line.key.contains(".furnace_scene_") ? 0xFFFF4545 : 0xFFEFB3D4);
                }
                rowY += 14;
            }
            y = top - 17;
        }
        BedEffects.caption(g, y - 5);
    }

    @SubscribeEvent
    public static void screen(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        GuiGraphics g = event.getGuiGraphics();
        drawLines(g);
        // Drawn only while the meter is fresh and the open container's menu id equals bond.menu().
        if (bond != null && now < bondUntil && event.getScreen() instanceof AbstractContainerScreen<?> screen && screen.m_6262_().f_38840_ == bond.menu()) {
            String[] pixels = {"0110110", "1111111", "1111111", "0111110", "0011100", "0001000"};
            int x = screen.getGuiLeft() + screen.getXSize() - 17;
            int y = screen.getGuiTop() + 6;
            MutableComponent label = Component.m_237115_("gui.tsundereblocks.bond");
            g.m_280168_().m_85836_();
            g.m_280168_().m_85837_(x - 3 - mc.f_91062_.m_92852_(label) * 0.6, y, 0);
            g.m_280168_().m_85841_(0.6f, 0.6f, 1);
            g.m_280614_(mc.f_91062_, label, 0, 0, 0xFF70404B, false);
            g.m_280168_().m_85849_();
            if (event.getMouseX() >= x - 5 && event.getMouseX() <= x + 12 && event.getMouseY() >= y - 3 && event.getMouseY() <= y + 10)
                g.m_280557_(mc.f_91062_, Component.m_237115_("gui.tsundereblocks.bond").m_130946_(": " + bond.trust() + "%"), event.getMouseX(), event.getMouseY());
            // The colour ramps with trust: 0 gives (24, 18, 20), 50 gives (139, 25, 28) and 100
            // gives (255, 32, 36).
            int red = 24 + bond.trust() * 231 / 100;
            int green = 18 + bond.trust() * 14 / 100;
            int blue = 20 + bond.trust() * 16 / 100;
            int color = 0xFF000000 | red << 16 | green << 8 | blue;
            for (int row = 0; row < pixels.length; row++)
                for (int col = 0; col < 7; col++) if (pixels[row].charAt(col) == '1')
                    g.m_280509_(x + col, y + row, x + col + 1, y + row + 1, color);
        }
    }
}
