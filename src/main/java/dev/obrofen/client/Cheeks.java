/*
 * Draws a tinted cheeks texture as one quad on a chosen face of a block. draw turns the pose about
 * the block centre so that a quad built on the +Z side lands on that face. It then lays a 0.8 by
 * 0.24 rectangle centred at the given height and depth, drawn redder as strength rises. flush ends
 * the batch for this render type, for callers that hold a BufferSource.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public final class Cheeks {
    private static final RenderType TYPE = RenderType.m_234338_(new ResourceLocation("tsundereblocks", "textures/effect/cheeks.png"));

    public static void flush(MultiBufferSource.BufferSource buffers) {
        buffers.m_109912_(TYPE);
    }

    /**
     * Shorthand for full strength 1.0.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, Direction face, float height, float depth) {
        draw(pose, buffers, light, face, height, depth, 1.0f);
    }

    public static void draw(PoseStack pose, MultiBufferSource buffers, int light,
                            Direction face, float height, float depth, float strength) {
        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        // SOUTH takes the default branch with no rotation because the quad is built on the +Z
        // side; the other cases turn that side onto the requested face about the block centre.
        switch (face) {
            case NORTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(90.0f));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(90.0f));
            default -> {
            }
        }
        pose.m_85837_(-0.5, -0.5, -0.5);
        VertexConsumer consumer = buffers.m_6299_(TYPE);
        // Spans x 0.10 to 0.90 and height plus or minus 0.12 at z = depth, counter-clockwise as
        // seen from +Z, with v = 1 on the lower edge so the texture stands upright.
        vertex(consumer, pose, 0.10f, height - 0.12f, depth, 0.0f, 1.0f, light, strength);
        vertex(consumer, pose, 0.90f, height - 0.12f, depth, 1.0f, 1.0f, light, strength);
        vertex(consumer, pose, 0.90f, height + 0.12f, depth, 1.0f, 0.0f, light, strength);
        vertex(consumer, pose, 0.10f, height + 0.12f, depth, 0.0f, 0.0f, light, strength);
        pose.m_85849_();
    }

    /**
     * Elements go in the order position, colour, UV, overlay, light, normal; red stays 255 while
     * green drops by 65 and blue by 35 times strength, so strength 1 gives (255, 190, 220) and 0.4
     * gives (255, 229, 241), and the normal (0, 0, 1) matches the +Z side the quad is built on.
     */
    private static void vertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z,
                               float u, float v, int light, float strength) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_6122_(255, (int) (255.0f - 65.0f * strength), (int) (255.0f - 35.0f * strength), 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), 0.0f, 0.0f, 1.0f)
                .m_5752_();
    }
}
