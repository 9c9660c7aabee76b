// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BedBlockEntity;

/** Draws each bed half as one box, textured after the bed's colour ("red_bed" uses entity/bed/red). */
public class BedRenderer implements BlockEntityRenderer<BedBlockEntity> {
    private final ModelPart half;

    public BedRenderer(BlockEntityRendererProvider.Context context) {
        half = context.m_173582_(new ModelLayerLocation(new ResourceLocation("minecraft", "bed"), "main")).m_171324_("main");
    }

    @Override
    public void m_6922_(BedBlockEntity bed, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        String block = BuiltInRegistries.f_256975_.m_7981_(bed.m_58900_().m_60734_()).m_135815_();
        ResourceLocation texture = new ResourceLocation("minecraft", "textures/entity/bed/" + block.replace("_bed", "") + ".png");
        // No turn to the bed's facing and no head or foot choice in this stub, unlike the game's
        // renderer.
        half.m_104306_(pose, buffers.m_6299_(RenderType.m_110452_(texture)), light, overlay, 1, 1, 1, 1);
    }
}
