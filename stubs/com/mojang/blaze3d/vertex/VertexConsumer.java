// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Receives vertices element by element; m_5752_ ends each vertex. */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_86008_(int overlay);

    VertexConsumer m_85969_(int light);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
        Vector4f v = m.transform(new Vector4f(x, y, z, 1));
        return m_5483_(v.x, v.y, v.z);
    }

    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) {
        Vector3f n = m.transform(new Vector3f(x, y, z));
        // Normalises here; the game passes the transformed normal on as it is.
        if (n.lengthSquared() > 0) n.normalize();
        return m_5601_(n.x, n.y, n.z);
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    /** Writes a baked quad (8 ints per vertex: x y z colour(ABGR) u v light normal) through the pose. */
    default void putQuad(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
        int[] v = quad.m_111303_();
        Direction d = quad.m_111306_();
        int stride = v.length / 4;
        for (int i = 0; i < 4; i++) {
            int at = i * stride, c = v[at + 3];
            m_252986_(pose.m_252922_(), Float.intBitsToFloat(v[at]), Float.intBitsToFloat(v[at + 1]), Float.intBitsToFloat(v[at + 2]))
                    .m_6122_((int) ((c & 255) * r), (int) ((c >>> 8 & 255) * g), (int) ((c >>> 16 & 255) * b), (int) ((c >>> 24) * a))
                    .m_7421_(Float.intBitsToFloat(v[at + 4]), Float.intBitsToFloat(v[at + 5]))
                    .m_86008_(overlay).m_85969_(light)
                    .m_252939_(pose.m_252943_(), d == null ? 0 : d.m_122429_(), d == null ? 1 : d.m_122430_(), d == null ? 0 : d.m_122431_())
                    .m_5752_();
        }
    }
}
