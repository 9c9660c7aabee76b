/*
 * Draws a short burst of smoke squares over furnace screen slots after a FurnacePuff message.
 * receive() records the menu id, the slot mask and the start time. Each screen render then draws
 * the burst for 24 units of level time, but only on a furnace-type container screen whose menu id
 * matches, and it cancels the burst when the level changes.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class FurnaceSmoke {

    private static Object world;
    /**
     * A menu of -1 marks no active burst.
     */
    private static int menu = -1, mask;
    private static long start;

    public static void receive(ModNetwork.FurnacePuff m) {
        Minecraft mc = Minecraft.m_91087_();
        // Masks outside 1..6 are dropped; a new message restarts any burst already showing.
        if (mc.f_91073_ == null || m.mask() < 1 || m.mask() > 6) return;
        world = mc.f_91073_;
        menu = m.menu();
        mask = m.mask();
        start = mc.f_91073_.m_46467_();
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || world != mc.f_91073_) {
            menu = -1;
            return;
        }
        float age = mc.f_91073_.m_46467_() - start + mc.m_91296_();
        if (age >= 24) {
            menu = -1;
            return;
        }
        // Other screens return without resetting menu, so the burst may still show if the matching
        // screen is drawn within 24 units.
        if (!(e.getScreen() instanceof AbstractContainerScreen<?> s)
                || !(s.m_6262_() instanceof AbstractFurnaceMenu) || s.m_6262_().f_38840_ != menu) {
            return;
        }
        GuiGraphics g = e.getGuiGraphics();
        g.m_280168_().m_85836_();
        // The z offset of 450 keeps the squares in front of the slot contents.
        g.m_280168_().m_252880_(0.0f, 0.0f, 450.0f);
        // Bits 1 and 2 of the mask select the slots that puff smoke.
        for (int index = 1; index <= 2; ++index) {
            // A mask of 6 lights slots 1 and 2; a mask of 2 lights only slot 1.
            if ((mask & 1 << index) == 0) continue;
            Slot slot = s.m_6262_().m_38853_(index);
            for (int i = 0; i < 16; ++i) {
                float t = age / 24.0f;
                // Golden-angle spread of the puffs around the slot centre.
                double a = i * 2.39996;
                // Puffs spread horizontally from radius 2 to 14 as t goes 0 to 1, and rise 0.8
                // pixels per unit of age.
                int x = s.getGuiLeft() + slot.f_40220_ + 8 + (int) (Math.cos(a) * (2.0f + 12.0f * t));
                int y = s.getGuiTop() + slot.f_40221_ + 8 + (int) (Math.sin(a) * 5.0 - age * 0.8);
                // Puff sizes cycle over 2..4 by index and grow up to 2 more; for i = 5, size is 4
                // plus growth and shade is 75 + 18 = 93.
                int size = 2 + i % 3 + (int) (t * 3.0f);
                // Alpha fades linearly from 150 to 0 over the burst.
                int alpha = (int) (150.0f * (1.0f - t));
                int shade = 75 + i % 4 * 18;
                int color = alpha << 24 | shade << 16 | shade << 8 | shade;
                g.m_280509_(x - size, y - size, x + size, y + size, color);
            }
        }
        g.m_280168_().m_85849_();
    }

    private FurnaceSmoke() {
    }
}
