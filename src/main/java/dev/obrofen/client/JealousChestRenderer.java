/*
 * Renders a JealousChest entity as its chest block, drawn through the item renderer, bobbing and
 * wobbling according to its motion and phase. Cheeks and an optional flower are drawn on its south
 * side before the base entity rendering runs.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.JealousChest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class JealousChestRenderer extends EntityRenderer<JealousChest>
{
    public JealousChestRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0.45F;
    }

    @Override
    public ResourceLocation m_5478_(JealousChest entity)
    {
        // The texture location is fixed and does not depend on the entity.
        return new ResourceLocation("minecraft", "textures/entity/chest/normal.png");
    }

    @Override
    public void m_7392_(JealousChest entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light)
    {
        // A moving chest bounces by |sin(0.9·age)|·0.12 on top of 0.5, so it rises up to 0.62. In
        // phase 1 the chest wobbles ±5° at twice the rate; otherwise a moving chest wobbles ±9°
        // and a still one not at all. Any phase above 0 adds a fixed 12° tilt.
        float age = entity.f_19797_ + partialTick;
        boolean moving = entity.m_20184_().m_165925_() > 0.001D;
        pose.m_85836_();
        pose.m_85837_(0.0D, 0.5D + (moving ? Math.abs(Math.sin(age * 0.9D)) * 0.12D : 0.0D), 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(age * (entity.phase() == 1 ? 1.8D : 0.9D)) *
                (entity.phase() == 1 ? 5 : moving ? 9 : 0)));
        if (entity.phase() > 0)
        {
            pose.m_252781_(Axis.f_252529_.m_252977_(12.0F));
        }
        Minecraft.m_91087_().m_91291_().m_269128_(
                new ItemStack(entity.chestState().m_60734_()),
                ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffers,
                entity.m_9236_(), entity.m_19879_());
        // Shifts back half a block on every axis, so the following draws take the corner of a unit
        // box around the pivot as their origin.
        pose.m_85837_(-0.5D, -0.5D, -0.5D);
        Cheeks.draw(pose, buffers, light, Direction.SOUTH, 0.430F, 0.943F, 1.0F);
        if (entity.hasFlower())
        {
            ChestFlower.draw(pose, buffers, light);
        }
        pose.m_85849_();
        // The base call runs after m_85849_, outside the bracketed pose changes.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }
}
