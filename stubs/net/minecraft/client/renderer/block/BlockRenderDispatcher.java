// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private final BlockModelShaper shaper;

    public BlockRenderDispatcher(BlockModelShaper shaper) { this.shaper = shaper; }

    public BakedModel m_110910_(BlockState state) { return shaper.m_110893_(state); }

    /** Draws a block's model on its own (as entities and hands do), with empty model data. */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.m_60795_()) return;
        FrameLog.object("block " + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()));
        // This stub draws every block as entity_cutout on the block atlas, while the game chooses
        // by the block's render shape and model.
        RenderType type = RenderType.m_110452_(BLOCK_ATLAS);
        draw(m_110910_(state), state, ModelData.EMPTY, type, pose.m_85850_(), buffers.m_6299_(type), light, overlay);
    }

    /** Plumbing for the host: draws a block in the level, with the model data its model gives for that place. */
    public void renderInLevel(BlockAndTintGetter level, BlockPos pos, BlockState state, PoseStack pose, MultiBufferSource buffers) {
        BakedModel model = m_110910_(state);
        ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
        RenderType type = RenderType.m_110463_();
        draw(model, state, data, type, pose.m_85850_(), buffers.m_6299_(type), net.minecraft.client.renderer.LevelRenderer.m_109541_(level, pos), 0);
    }

    public static void draw(BakedModel model, BlockState state, ModelData data, RenderType type, PoseStack.Pose pose,
                            VertexConsumer out, int light, int overlay) {
        for (Direction side : Direction.values()) for (BakedQuad q : model.getQuads(state, side, null, data, type)) out.putQuad(pose, q, 1, 1, 1, 1, light, overlay);
        for (BakedQuad q : model.getQuads(state, null, null, data, type)) out.putQuad(pose, q, 1, 1, 1, 1, light, overlay);
    }
}
