/*
 * Emits a 17x17 pixel flower as coloured quads drawn with a plain white texture, so each quad
 * shows only its vertex colour. draw walks PIXELS row by row, maps each letter to a colour, skips
 * '.' and unknown letters, and passes four corners per pixel to vertex.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Small pixel flower drawn as flat coloured quads. */
public final class ChestFlower {
    private static final RenderType TYPE = RenderType.m_110458_(new ResourceLocation("minecraft", "textures/misc/white.png"));
    private static final String[] PIXELS = {
        ".......www.......",
        "......wWWWw......",
        "...ww.wWWWw.ww...",
        "..wWWwwWWWwwWWw..",
        "..wWWWWWWWWWWWw..",
        "...wWWWwwwWWWw...",
        ".wwWWWwGGGwWWWww.",
        "wWWWWwGgggGwWWWWw",
        "wWWWWwGgggGwWWWWw",
        "wWWWWwGgggGwWWWWw",
        ".wwWWWwGGGwWWWww.",
        "...wWWWwwwWWWw...",
        "..wWWWWWWWWWWWw..",
        "..wWWwwWWWwwWWw..",
        "...ww.wWWWw.ww...",
        "......wWWWw......",
        ".......www......."
    };

    public static void draw(PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer v = buffers.m_6299_(TYPE);
        // Each pixel is 1/68 unit, so the 17-pixel grid spans a quarter unit starting at x 0.66, y
        // 0.625, on the plane z 0.95.
        float p = 1f / 68f;
        for (int y = 0; y < PIXELS.length; y++) for (int x = 0; x < PIXELS[y].length(); x++) {
            int c = switch (PIXELS[y].charAt(x)) {
                case 'w' -> 0xdedcd0; case 'W' -> 0xfffdf4; case 'g' -> 0x4f943f; case 'G' -> 0x8bcc68; default -> 0;
            };
            if (c == 0) continue;
            // Rows run downward in PIXELS while y rises, hence 16 - y: row 0 sits highest, at
            // 0.625 + 16/68 ≈ 0.86.
            float x0 = 0.66f + x * p, y0 = 0.625f + (16 - y) * p, z = 0.95f;
            // The corners go around the square in order: (x0,y0), (x0+p,y0), (x0+p,y0+p),
            // (x0,y0+p).
            vertex(v, pose, x0, y0, z, c, light); vertex(v, pose, x0 + p, y0, z, c, light);
            vertex(v, pose, x0 + p, y0 + p, z, c, light); vertex(v, pose, x0, y0 + p, z, c, light);
        }
    }

    private static void vertex(VertexConsumer v, PoseStack p, float x, float y, float z, int c, int light) {
        // The colour is split from 0xRRGGBB into three 0–255 bytes with alpha fixed at 255. The
        // 0.5,0.5 pair and the 0,0,1 vector are the same for every vertex, and light passes
        // through unchanged.
        v.m_252986_(p.m_85850_().m_252922_(), x, y, z).m_6122_(c >> 16 & 255, c >> 8 & 255, c & 255, 255)
                .m_7421_(.5f, .5f).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(p.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
    }

    private ChestFlower() {}
}
