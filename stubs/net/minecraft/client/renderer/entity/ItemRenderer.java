// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.model.data.ModelData;

public class ItemRenderer {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private final ModelManager models;

    public ItemRenderer(ModelManager models) { this.models = models; }

    /**
     * The level, entity and seed are ignored here; the game uses them to resolve the model's item
     * overrides.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.m_119422_(new ModelResourceLocation(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()), "inventory"));
    }

    /** Draws the item's model centred on the origin (a unit model spans -0.5..0.5). */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        // The display context and left-hand flag are ignored here; the game applies the model's
        // transform for that context, mirrored for the left hand, and adds enchantment glint.
        if (stack.m_41619_()) return;
        FrameLog.object("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        pose.m_85836_();
        pose.m_85837_(-0.5, -0.5, -0.5);
        RenderType type = RenderType.m_110452_(BLOCK_ATLAS);
        BlockRenderDispatcher.draw(model, null, ModelData.EMPTY, type, pose.m_85850_(), buffers.m_6299_(type), light, overlay);
        pose.m_85849_();
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        m_115143_(stack, context, false, pose, buffers, light, overlay, m_174264_(stack, level, null, seed));
    }
}
