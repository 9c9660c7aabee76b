/*
 * Renders a MommyBed by drawing an ItemStack of its bedState block, with a sine hop while it moves
 * and a short tilt after slapAt. BedAura and the base renderer then draw on top. When m_20145_ is
 * true, only BedAura draws.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.MommyBed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws the bed entity as its block item, hopping while it moves and tilting on a slap. */
public final class MommyBedRenderer extends EntityRenderer<MommyBed> {
    public MommyBedRenderer(EntityRendererProvider.Context ctx) { super(ctx); f_114477_ = 0.65F; }

    @Override public ResourceLocation m_5478_(MommyBed entity) {
        return new ResourceLocation("minecraft", "textures/entity/bed/red.png");
    }

    @Override public void m_7392_(MommyBed entity, float yaw, float partialTick, PoseStack pose,
                                 MultiBufferSource buffer, int light) {
        if (entity.m_20145_()) { BedAura.draw(entity, partialTick, pose, buffer); return; }
        pose.m_85836_();
        // partialTick is added so the hop and the slap move smoothly between ticks.
        float time = entity.f_19797_ + partialTick;
        float angle = time * 1.15F;
        // The bed hops only when m_165925_ of the motion vector is above 1.0E-4.
        boolean hopping = entity.m_20184_().m_165925_() > 1.0E-4D;
        float slap = time - entity.slapAt(); // sine-shaped slap over 7 ticks
        // The slap weight follows one half sine over 7 ticks. At 3.5 ticks it reaches 1, giving a
        // 20-degree roll and a -13-degree pitch. Outside the 0 to 7 window it is 0.
        float slapWeight = slap >= 0 && slap < 7 ? (float) Math.sin(slap / 7 * Math.PI) : 0;
        // The bed is lifted 0.28 plus up to 0.08 of bob while hopping, so it peaks at 0.36.
        pose.m_85837_(0, 0.28 + (hopping ? Math.abs(Math.sin(angle)) * 0.08 : 0), 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_((hopping ? (float) Math.sin(angle) * 5 : 0) + slapWeight * 20));
        pose.m_252781_(Axis.f_252529_.m_252977_(-slapWeight * 13));
        Minecraft.m_91087_().m_91291_().m_269128_(
                new ItemStack(entity.bedState().m_60734_()), ItemDisplayContext.NONE, light,
                OverlayTexture.f_118083_, pose, buffer, entity.m_9236_(), entity.m_19879_());
        // The pose is popped first, so BedAura and super draw without the hop and tilt transforms.
        pose.m_85849_();
        BedAura.draw(entity, partialTick, pose, buffer);
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }
}
