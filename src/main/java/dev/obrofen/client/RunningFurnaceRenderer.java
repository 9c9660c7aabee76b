/*
 * Renders the running furnace as its furnace block state, set to face SOUTH in model space so the
 * cheeks drawn on that side sit on its front, and rotated by the entity's yaw. Both its motion and
 * one boolean block property depend on furnace.stage().
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrofen.RunningFurnace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class RunningFurnaceRenderer extends EntityRenderer<RunningFurnace> {
    public RunningFurnaceRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.45f;
    }

    @Override
    public ResourceLocation m_5478_(RunningFurnace furnace) {
        return new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    }

    @Override
    public void m_7392_(RunningFurnace furnace, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float t = furnace.f_19797_ + partial;
        // Stages 0 and 5 animate as moving even when standing still, as does any motion value
        // above 0.001.
        boolean moving = furnace.stage() == 0 || furnace.stage() == 5 || furnace.m_20184_().m_165925_() > 0.001;
        // Moving hops up to 0.13 and sways up to 7 degrees at rate 0.85. When still it only
        // wobbles up to 2 degrees at the faster rate 1.8.
        pose.m_85837_(0.0, moving ? Math.abs(Math.sin(t * 0.85)) * 0.13 : 0.0, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_(moving ? (float) Math.sin(t * 0.85) * 7.0f : (float) Math.sin(t * 1.8) * 2.0f));
        pose.m_85837_(-0.5, 0.0, -0.5);
        // The second property is true only for stages 1 to 4, so stage 3 gives true and stages 0
        // and 5 give false.
        BlockState state = furnace.furnaceState()
                .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.SOUTH)
                .m_61124_(AbstractFurnaceBlock.f_48684_, furnace.stage() >= 1 && furnace.stage() < 5);
        Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffers, light, OverlayTexture.f_118083_);
        Cheeks.draw(pose, buffers, light, Direction.SOUTH, 0.5f, 1.003f, 1.0f);
        pose.m_85849_();
        super.m_7392_(furnace, yaw, partial, pose, buffers, light);
    }
}
