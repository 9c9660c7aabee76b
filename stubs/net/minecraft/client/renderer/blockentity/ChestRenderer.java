// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;

/** Draws a chest as its three boxes, turned to its facing, the lid raised by its openness. */
public class ChestRenderer<T extends BlockEntity & LidBlockEntity> implements BlockEntityRenderer<T> {
    private static final ResourceLocation CHEST_ATLAS = new ResourceLocation("minecraft", "textures/atlas/chest.png");
    private final ModelPart lid, bottom, lock;

    public ChestRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = context.m_173582_(ModelLayers.f_171275_);
        lid = root.m_171324_("lid");
        bottom = root.m_171324_("bottom");
        lock = root.m_171324_("lock");
    }

    /**
     * Every chest gets the normal texture here, whatever its kind, and one set of boxes serves all
     * types; the game's renderer also picks trapped, ender and Christmas textures and draws each
     * half of a double chest with its own left or right model.
     */
    protected Material getMaterial(T blockEntity, ChestType type) {
        return new Material(CHEST_ATLAS, new ResourceLocation("minecraft",
                "entity/chest/normal" + (type == ChestType.SINGLE ? "" : "_" + type.name().toLowerCase())));
    }

    @Override
    public void m_6922_(T chest, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        BlockState state = chest.m_58900_();
        ChestType type = state.m_61138_(ChestBlock.f_51479_) ? state.m_61143_(ChestBlock.f_51479_) : ChestType.SINGLE;
        pose.m_85836_();
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            pose.m_85837_(0.5, 0.5, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(-state.m_61143_(BlockStateProperties.f_61374_).m_122435_()));
            pose.m_85837_(-0.5, -0.5, -0.5);
        }
        float open = chest.m_6683_(partialTick);
        open = 1 - (1 - open) * (1 - open) * (1 - open);
        lid.f_104203_ = -open * (float) (Math.PI / 2);
        lock.f_104203_ = lid.f_104203_;
        var out = getMaterial(chest, type).m_119194_(buffers, RenderType::m_110452_);
        for (ModelPart part : new ModelPart[] {bottom, lid, lock}) part.m_104306_(pose, out, light, overlay, 1, 1, 1, 1);
        pose.m_85849_();
    }
}
