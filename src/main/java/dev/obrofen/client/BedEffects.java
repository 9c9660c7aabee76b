/*
 * Provides client entry points for bed signal packets and for drawing a caption at height y.
 */
package dev.obrofen.client;

import dev.obrofen.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;

public final class BedEffects {
    public static void signal(ModNetwork.BedSignal signal) {
    }

    public static void caption(GuiGraphics graphics, int y) {
    }
}
