/*
 * Renders the ore pet as the block state from pet.ore(), scaled to 0.82 and centred on the entity.
 * It hops and tilts while moving and has cheeks on each of its four side faces.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.OrePet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class OrePetRenderer extends EntityRenderer<OrePet> {
    public OrePetRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.4F;
    }

    @Override
    public ResourceLocation m_5478_(OrePet pet) {
        return InventoryMenu.f_39692_;
    }

    @Override
    public void m_7392_(OrePet pet, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        boolean moving = pet.m_20184_().m_165925_() > 0.001;
        double t = pet.f_19797_ + partial;
        // While the motion value exceeds 0.001, hop height is |sin(0.6t)|·0.07, with t the tick
        // count plus partial; at t≈2.6 that is about 0.07. The tilt follows the same sine, up to 4
        // degrees.
        pose.m_85837_(0.0, moving ? Math.abs(Math.sin(t * 0.6)) * 0.07 : 0.0, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_(moving ? (float) Math.sin(t * 0.6) * 4.0f : 0.0f));
        pose.m_85841_(0.82f, 0.82f, 0.82f);
        // The block model spans 0 to 1 from its corner, so shifting by half a block after scaling
        // centres it on the entity.
        pose.m_85837_(-0.5, 0.0, -0.5);
        Minecraft.m_91087_().m_91289_().m_110912_(pet.ore(), pose, buffers, light, OverlayTexture.f_118083_);
        for (Direction face : Direction.Plane.HORIZONTAL) {
            Cheeks.draw(pose, buffers, light, face, 0.5f, 1.004f, 0.7f);
        }
        pose.m_85849_();
        super.m_7392_(pet, yaw, partial, pose, buffers, light);
    }
}
