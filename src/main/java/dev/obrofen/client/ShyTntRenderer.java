package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.ShyTnt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;

public final class ShyTntRenderer extends EntityRenderer<ShyTnt> {
    public ShyTntRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of the TNT.
        this.f_114477_ = 0.5f;
    }

    @Override
    public ResourceLocation m_5478_(ShyTnt tnt) {
        // The TNT is drawn from its block model, so the block atlas is its texture.
        return InventoryMenu.f_39692_;
    }

    @Override
    public void m_7392_(ShyTnt tnt, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Lifetime plus the partial tick keeps the wobble smooth between ticks.
        float t = tnt.lifetime() + partial;
        // Charge as a fraction of READY_TICKS; half charge gives scale 1.03, or 0.97 for a dud.
        float charge = tnt.charge() / (float) ShyTnt.READY_TICKS;
        // Charging swells the block by up to 6%; a dud droops by as much instead.
        float scale = tnt.willFizzle() ? 1.0f - charge * 0.06f : 1.0f + charge * 0.06f;
        // An armed countdown (20 down to 0) pulses harder as it nears the blast.
        if (tnt.countdown() >= 0) scale += (float) Math.abs(Math.sin(t * 1.3)) * 0.12f * (1.0f - tnt.countdown() / 20.0f);
        // Scaling and trembling pivot on the block's centre; the later translate moves back to the
        // corner the block model starts from.
        pose.m_85837_(0.0, 0.5, 0.0);
        // Watched, it trembles on the spot instead of going off.
        if (tnt.watched()) {
            pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.sin(t * 2.1) * 4.0f));
            pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t * 3.7) * 2.5f));
        }
        pose.m_85841_(scale, scale, scale);
        pose.m_85837_(-0.5, -0.5, -0.5);
        Minecraft.m_91087_().m_91289_().m_110912_(Blocks.f_50077_.m_49966_(), pose, buffers, light, OverlayTexture.f_118083_);
        // Cheeks below the label on every side; they redden with charge and fully while watched.
        for (Direction face : Direction.Plane.HORIZONTAL) {
            // Cheek intensity runs from 0.3 uncharged to 1.0 fully charged.
            Cheeks.draw(pose, buffers, light, face, 0.22f, 1.004f, tnt.watched() ? 1.0f : 0.3f + 0.7f * charge);
        }
        // Popped before super, so the shared entity extras are not scaled or shaken.
        pose.m_85849_();
        super.m_7392_(tnt, yaw, partial, pose, buffers, light);
    }
}
