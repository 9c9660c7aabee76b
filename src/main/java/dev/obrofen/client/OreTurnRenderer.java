/*
 * Draws an ore block's faces as tinted, textured panels with cheeks and eyes, and swings one panel
 * from ore.from() to a target face over ten ticks. draw() redraws each face enabled in ore.mask()
 * whose neighbour fails the m_60804_ test, then adds the moving panel; surface() places each
 * panel.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrofen.Rules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class OreTurnRenderer {
    /**
     * Turns a panel built on the +z side (SOUTH, the identity) onto the given face.
     */
    private static Quaternionf rotation(Direction face) {
        return switch (face) {
            case NORTH -> new Quaternionf().rotationY(3.1415927f);
            case EAST -> new Quaternionf().rotationY(1.5707964f);
            case WEST -> new Quaternionf().rotationY(-1.5707964f);
            case UP -> new Quaternionf().rotationX(-1.5707964f);
            case DOWN -> new Quaternionf().rotationX(1.5707964f);
            default -> new Quaternionf();
        };
    }

    public static void draw(PoseStack pose, MultiBufferSource buffers, BlockPos pos, ClientReactions.OreTurn ore, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Ticks since ore.start(), clamped so t runs from 0 to 1 over ten ticks; a negative age
        // keeps t at 0.
        float age = (float) (ClientReactions.now() - ore.start()) + partial;
        float t = Rules.ease(Math.max(0.0f, Math.min(1.0f, age / 10.0f)));
        Direction target = ore.face().m_122424_();
        float shake = ClientReactions.shake(pos, partial);
        TextureAtlasSprite sprite = mc.m_91289_().m_110910_(ore.state()).getParticleIcon(ModelData.EMPTY);
        for (Direction face : Direction.values()) {
            // Bit n of the mask enables a face, with n from face.m_122411_(); for n = 2 the test
            // is mask & 4.
            if ((ore.mask() & (1 << face.m_122411_())) == 0 || mc.f_91073_.m_8055_(pos.m_121945_(face)).m_60804_(mc.f_91073_, pos.m_121945_(face))) continue;
            surface(pose, buffers, rotation(face), 0.5f, sprite, LevelRenderer.m_109541_(mc.f_91073_, pos.m_121945_(face)), shake);
        }
        if (age >= 0.0f && age < 10.0f && ore.from() != target) {
            // Halfway from SOUTH to EAST the normal is about (0.71, 0, 0.71), so support is 0.5 ×
            // 1.41 ≈ 0.71. That is the cube's extent along the normal, which keeps the swinging
            // panel outside the block's edges.
            Quaternionf q = rotation(ore.from()).slerp(rotation(target), t);
            Vector3f normal = q.transform(new Vector3f(0.0f, 0.0f, 1.0f));
            float support = 0.5f * (Math.abs(normal.x) + Math.abs(normal.y) + Math.abs(normal.z));
            // Light comes from whichever face the panel is nearer: from() for the first half,
            // target after.
            int light = LevelRenderer.m_109541_(mc.f_91073_, pos.m_121945_(t < 0.5f ? ore.from() : target));
            // The extra 0.004 puts the moving panel just in front of a still panel on the same
            // face.
            surface(pose, buffers, q, support + 0.004f, sprite, light, shake);
        }
    }

    private static void surface(PoseStack pose, MultiBufferSource buffers, Quaternionf q, float support, TextureAtlasSprite sprite, int light, float shake) {
        pose.m_85836_();
        pose.m_85837_(0.5 + shake, 0.5 + Math.abs(shake) * 0.4, 0.5);
        pose.m_252781_(q);
        // After rotating about the centre, the panel plane sits at support − 1, so vertices at z
        // 1.003 with support 0.5 land 0.503 from the centre, just outside the face.
        pose.m_85837_(-0.5, -0.5, support - 1.0f);
        VertexConsumer v = buffers.m_6299_(RenderType.m_110463_());
        vertex(v, pose, 0.0f, 0.0f, sprite.m_118409_(), sprite.m_118412_(), light);
        vertex(v, pose, 1.0f, 0.0f, sprite.m_118410_(), sprite.m_118412_(), light);
        vertex(v, pose, 1.0f, 1.0f, sprite.m_118410_(), sprite.m_118411_(), light);
        vertex(v, pose, 0.0f, 1.0f, sprite.m_118409_(), sprite.m_118411_(), light);
        Cheeks.draw(pose, buffers, light, net.minecraft.core.Direction.SOUTH, 0.5f, 1.011f, 0.65f);
        HeartRenderer.eyes(pose, buffers, net.minecraft.core.Direction.SOUTH, 0.0f, true);
        pose.m_85849_();
    }

    private static void vertex(VertexConsumer v, PoseStack p, float x, float y, float u, float vv, int light) {
        // Every corner gets the fixed colour 255, 224, 217 and a +z normal taken through the pose.
        v.m_252986_(p.m_85850_().m_252922_(), x, y, 1.003f)
                .m_6122_(255, 224, 217, 255)
                .m_7421_(u, vv)
                .m_85969_(light)
                .m_252939_(p.m_85850_().m_252943_(), 0.0f, 0.0f, 1.0f)
                .m_5752_();
    }
}
