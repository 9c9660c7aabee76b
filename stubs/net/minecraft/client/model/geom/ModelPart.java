// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix4f;

/** Boxes around a pivot (in pixels, 16 to a block), turned by xRot, with named children. */
public class ModelPart {
    private final float x, y, z;
    public float f_104203_;
    private final List<float[]> boxes = new ArrayList<>();
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public ModelPart box(float x, float y, float z, float w, float h, float d) {
        boxes.add(new float[] {x, y, z, x + w, y + h, z + d});
        return this;
    }

    public ModelPart child(String name, ModelPart part) { children.put(name, part); return this; }

    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("no child " + name);
        return part;
    }

    /** Corners of each face (bit 1 = max x, bit 2 = max y, bit 4 = max z) and its normal. */
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {1, 0, 2, 3}, {4, 5, 7, 6}, {0, 4, 6, 2}, {5, 1, 3, 7}};
    private static final int[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        pose.m_85836_();
        pose.m_252880_(x / 16, y / 16, z / 16);
        // The game turns by z, y and x rotation; this stub only by xRot.
        if (f_104203_ != 0) pose.m_252781_(Axis.f_252529_.m_252961_(f_104203_));
        Matrix4f m = pose.m_85850_().m_252922_();
        for (float[] box : boxes)
            for (int f = 0; f < 6; f++)
                for (int corner : FACES[f])
                    out.m_252986_(m, box[(corner & 1) * 3] / 16, box[1 + (corner >> 1 & 1) * 3] / 16, box[2 + (corner >> 2 & 1) * 3] / 16)
                            .m_85950_(r, g, b, a).m_7421_(corner & 1, corner >> 1 & 1).m_86008_(overlay).m_85969_(light)
                            .m_252939_(pose.m_85850_().m_252943_(), NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]).m_5752_();
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
}
