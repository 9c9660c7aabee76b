/*
 * Renders the walking chest as the item form of its chest block, with a hop and sway while it
 * moves. Cheeks are then drawn on its SOUTH side in block-corner space.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.WalkingChest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class WalkingChestRenderer extends EntityRenderer<WalkingChest> {
    public WalkingChestRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.45f;
    }

    @Override
    public ResourceLocation m_5478_(WalkingChest chest) {
        return new ResourceLocation("minecraft", "textures/entity/chest/normal.png");
    }

    @Override
    public void m_7392_(WalkingChest chest, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float t = (chest.f_19797_ + partial) * 0.9f;
        // A 0 or 1 factor that switches off the hop and sway when the chest is still, instead of
        // branching.
        float moving = chest.m_20184_().m_165925_() > 0.001 ? 1.0f : 0.0f;
        // The item is drawn about its centre, so lifting by 0.5 puts its base at the entity's
        // feet; moving adds up to 0.12 more.
        pose.m_85837_(0.0, 0.5 + Math.abs(Math.sin(t)) * 0.12 * moving, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(t) * 9.0f * moving));
        Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(chest.chestState().m_60734_()), ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffers, chest.m_9236_(), chest.m_19879_());
        // Shifting back by half a block gives Cheeks the same corner-based space the block
        // renderers use.
        pose.m_85837_(-0.5, -0.5, -0.5);
        Cheeks.draw(pose, buffers, light, Direction.SOUTH, 0.43f, 0.943f, 1.0f);
        pose.m_85849_();
        super.m_7392_(chest, yaw, partial, pose, buffers, light);
    }
}
