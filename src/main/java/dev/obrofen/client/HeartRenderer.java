/*
 * Draws a pixel-art heart, a chain of links across it, expanding translucent rings and a pair of
 * eyes as coloured quads in block space. Every shape is built from quad, which emits four vertices
 * through the pose's current matrix, and goes into one of two render types, SURFACE or WAVES.
 * surface and eyes place their art on a chosen block face, while waves draws around the block
 * centre. Each public draw method brackets its pose changes in a matching m_85836_/m_85849_ pair.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;

public final class HeartRenderer extends RenderType
{
    private HeartRenderer(String name, com.mojang.blaze3d.vertex.VertexFormat format, VertexFormat.Mode mode, int size,
                          boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear)
    {
        super(name, format, mode, size, affectsCrumbling, sortOnUpload, setup, clear);
    }

    /**
     * Both types share the vertex format and quad mode. They differ only in the third state call
     * (f_110113_ here, f_110111_ for WAVES) and in buffer size, 1024 against 4096.
     */
    private static final RenderType SURFACE = m_173215_("tsundere_heart_surface", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 1024, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(f_173104_).m_110685_(f_110139_)
                    .m_110663_(f_110113_).m_110687_(f_110115_).m_110661_(f_110110_).m_110691_(false));
    private static final RenderType WAVES = m_173215_("tsundere_heart_waves", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(f_173104_).m_110685_(f_110139_)
                    .m_110663_(f_110111_).m_110687_(f_110115_).m_110661_(f_110110_).m_110691_(false));

    /**
     * Bitmaps are read row by row, seven columns each; every '1' becomes one square cell and any
     * other character leaves a gap. Each chain link is drawn from LINK's 9 rows, and the heart
     * from PIXELS' 6 rows.
     */
    private static final String[] LINK = {
            "0011100", "0110110", "1100011", "1000001", "1000001", "1000001", "1100011", "0110110", "0011100"};
    private static final String[] PIXELS = {
            "0110110", "1111111", "1111111", "0111110", "0011100", "0001000"};

    /**
     * Emits the corners (x0,y0), (x1,y0), (x1,y1), (x0,y1) in that order at depth z, all in one
     * colour, each through the pose's current matrix, so the rectangle follows every transform
     * applied before the call.
     */
    private static void quad(VertexConsumer builder, PoseStack pose, float x0, float y0, float x1, float y1, float z,
                             int r, int g, int b, int a)
    {
        builder.m_252986_(pose.m_85850_().m_252922_(), x0, y0, z).m_6122_(r, g, b, a).m_5752_();
        builder.m_252986_(pose.m_85850_().m_252922_(), x1, y0, z).m_6122_(r, g, b, a).m_5752_();
        builder.m_252986_(pose.m_85850_().m_252922_(), x1, y1, z).m_6122_(r, g, b, a).m_5752_();
        builder.m_252986_(pose.m_85850_().m_252922_(), x0, y1, z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Cell (x, y) covers (x-3.5)..(x-2.5) times pixel across and (2-y)..(3-y) vertically, so the
     * seven columns are centred on zero and row 0 is the top. With pixel 0.078 the heart is 0.546
     * wide and 0.468 tall. Cell (1,1) gets green 155 instead of 45.
     */
    private static void heart(VertexConsumer builder, PoseStack pose, float pixel, int alpha)
    {
        for (int y = 0; y < PIXELS.length; y++)
        {
            for (int x = 0; x < 7; x++)
            {
                if (PIXELS[y].charAt(x) != '1')
                {
                    continue;
                }

                quad(builder, pose, (x - 3.5F) * pixel, (2 - y) * pixel, (x - 2.5F) * pixel,
                        (3 - y) * pixel, 0.0F, 255, y == 1 && x == 1 ? 155 : 45, 55, alpha);
            }
        }
    }

    /**
     * A negative melt draws the intact heart; otherwise melt counts upward and fades the heart
     * over 12 units. While the heart is intact and tick is below 10, the chain is drawn; it splits
     * once tick reaches 0, and mining makes unsplit links shake.
     */
    public static void surface(PoseStack pose, MultiBufferSource buffers, Direction face, float tick,
                               float melt, boolean mining)
    {
        pose.m_85836_();
        // Centres on the block and turns per face, with SOUTH falling to the empty default. It
        // then moves 0.51 along local z, just beyond the half-block, so the art sits off the face.
        pose.m_85837_(0.5D, 0.5D, 0.5D);

        switch (face)
        {
            case NORTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            default -> {
            }
        }
        pose.m_85837_(0.0D, 0.0D, 0.51D);

        VertexConsumer builder = buffers.m_6299_(SURFACE);
        if (melt < 0.0F)
        {
            heart(builder, pose, 0.078F, 250);
        }
        else
        {
            // progress runs from 0 to 1: melt 6 gives 0.5, and anything from 12 upward gives 1.
            // Layers go from 4 down to 1, so the widest glow is drawn first. At progress 0.5,
            // layer 4 scales by 1 + 0.88 + 0.25 = 2.13 with alpha 9; at progress 1 the glow alpha
            // is 0.
            float progress = Math.min(1.0F, melt / 12.0F);
            for (int layer = 4; layer >= 1; layer--)
            {
                pose.m_85836_();
                float scale = 1.0F + layer * 0.22F + progress * 0.50F;
                pose.m_85841_(scale, scale, 1.0F);
                heart(builder, pose, 0.078F, (int) (18.0F * (1.0F - progress)));
                pose.m_85849_();
            }

            for (int y = 0; y < PIXELS.length; y++)
            {
                for (int x = 0; x < 7; x++)
                {
                    if (PIXELS[y].charAt(x) != '1')
                    {
                        continue;
                    }

                    // Each cell gets a start delay between 0 and 10/22 from its coordinates; cell
                    // (1,0) gives (13 % 11)/22 ≈ 0.091. Its alpha stays 1 until progress passes
                    // the delay, then falls linearly to exactly 0 at progress 1. The divisor is
                    // never below 12/22.
                    float offset = ((x * 13 + y * 7) % 11) / 22.0F;
                    float alpha = Math.max(0.0F, 1.0F - Math.max(0.0F, progress - offset) / (1.0F - offset));
                    // Cells drift sideways in proportion to their column's distance from column 3
                    // and rise by progress squared times 0.12. Meanwhile green climbs from 100 to
                    // 200 and blue from 155 to 230. A z of 0.001 keeps these cells in front of the
                    // glow layers.
                    float driftX = (x - 3) * progress * 0.027F;
                    float driftY = progress * progress * 0.12F;
                    quad(builder, pose, (x - 3.5F) * 0.078F + driftX, (2 - y) * 0.078F + driftY,
                            (x - 2.5F) * 0.078F + driftX, (3 - y) * 0.078F + driftY, 0.001F,
                            255, 100 + (int) (100.0F * progress), 155 + (int) (75.0F * progress),
                            (int) (250.0F * alpha));
                }
            }
        }

        // With an intact heart, the chain shows only while tick is below 10; a negative tick keeps
        // every link unsplit.
        if (melt < 0.0F && (tick < 0.0F || tick < 10.0F))
        {
            // Two pieces of five links each are laid at (segment·0.112, piece·segment·0.083),
            // forming two diagonals that cross at the centre.
            for (int piece : new int[]{-1, 1})
            {
                for (int segment = -2; segment <= 2; segment++)
                {
                    // Piece 1 starts splitting 5 ticks after piece -1, and each piece takes 5
                    // ticks. At tick 7, piece -1 has split 1 and piece 1 has split 0.4.
                    float pieceTick = tick - (piece == 1 ? 5 : 0);
                    float split = tick < 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, pieceTick / 5.0F));
                    pose.m_85836_();
                    pose.m_85837_(segment * 0.112D, piece * segment * 0.083D, 0.006D);
                    if (pieceTick >= 0.0F)
                    {
                        // A splitting link moves outward (the centre link by its piece sign),
                        // drops by 0.28·split², pushes 0.035·split forward and spins
                        // (segment+piece)·45·split degrees.
                        pose.m_85837_((segment == 0 ? piece : segment) * 0.070D * split,
                                -0.28D * split * split, 0.035D * split);
                        pose.m_252781_(Axis.f_252403_.m_252977_((segment + piece) * 45 * split));
                    }
                    else if (mining)
                    {
                        // Unsplit links jitter by at most 0.003, phased per segment by a long time
                        // value read through Minecraft.m_91087_().
                        pose.m_85837_(Math.sin(segment * 3 + Minecraft.m_91087_().f_91073_.m_46467_() * 2L) *
                                0.003D, 0.0D, 0.0D);
                    }
                    pose.m_252781_(Axis.f_252403_.m_252977_(-piece * 53));

                    for (int y = 0; y < LINK.length; y++)
                    {
                        for (int x = 0; x < 7; x++)
                        {
                            if (LINK[y].charAt(x) != '1')
                            {
                                continue;
                            }
                            // Cells in column 2 of the top three rows get shade 44, and the rest
                            // get 8. Alpha 255·(1-split) makes fully split links invisible.
                            int shade = x == 2 && y < 3 ? 44 : 8;
                            quad(builder, pose, (x - 3.5F) * 0.015F, (y - 4.5F) * 0.015F,
                                    (x - 2.5F) * 0.015F, (y - 3.5F) * 0.015F, 0.0F,
                                    shade, shade, shade + 2, (int) (255.0F * (1.0F - split)));
                        }
                    }
                    pose.m_85849_();
                }
            }
        }

        pose.m_85849_();
    }

    public static void waves(PoseStack pose, MultiBufferSource buffers, double time)
    {
        pose.m_85836_();
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        VertexConsumer builder = buffers.m_6299_(WAVES);

        for (int wave = 0; wave < 2; wave++)
        {
            // The two waves sit half a 30-unit cycle apart. At time 5, wave 0 has phase 1/6,
            // radius ≈ 1.058 and alpha 21. At phase 0 the alpha is 0 and the wave is skipped; so
            // is any negative time, since % keeps the sign and the sine turns negative.
            double phase = ((time + wave * 15) % 30.0D) / 30.0D;
            double radius = 0.35D + 4.25D * phase;
            int alpha = (int) (42.0D * Math.sin(Math.PI * phase));
            if (alpha <= 0)
            {
                continue;
            }

            // Three rings of radius r lie on perpendicular planes. Two more on the first plane sit
            // at heights ±0.5r with radius 0.866r, so all five lie on a sphere of radius r, since
            // 0.866² + 0.5² ≈ 1.
            for (int axis = 0; axis < 3; axis++)
            {
                ring(builder, pose, radius, 0.0D, axis, alpha);
            }
            ring(builder, pose, radius * 0.866D, radius * 0.5D, 0, alpha);
            ring(builder, pose, radius * 0.866D, -radius * 0.5D, 0, alpha);
        }

        pose.m_85849_();
    }

    private static void ring(VertexConsumer builder, PoseStack pose, double radius, double offsetY, int axis, int alpha)
    {
        // 32 steps of π/16 close the circle. Each step is a band 0.054 wide, between radius-0.027
        // and radius+0.027, at height offsetY.
        for (int i = 0; i < 32; i++)
        {
            double startAngle = Math.PI * i / 16.0D;
            double endAngle = Math.PI * (i + 1) / 16.0D;
            double breadth = 0.027D;

            point(builder, pose, (radius - breadth) * Math.cos(startAngle), offsetY,
                    (radius - breadth) * Math.sin(startAngle), axis, alpha);
            point(builder, pose, (radius + breadth) * Math.cos(startAngle), offsetY,
                    (radius + breadth) * Math.sin(startAngle), axis, alpha);
            point(builder, pose, (radius + breadth) * Math.cos(endAngle), offsetY,
                    (radius + breadth) * Math.sin(endAngle), axis, alpha);
            point(builder, pose, (radius - breadth) * Math.cos(endAngle), offsetY,
                    (radius - breadth) * Math.sin(endAngle), axis, alpha);
        }
    }

    private static void point(VertexConsumer builder, PoseStack pose, double x, double y, double z,
                              int axis, int alpha)
    {
        // axis 0 keeps the ring in the x-z plane, 1 swaps x and y to put it in y-z, and 2 swaps y
        // and z to put it in x-y. The colour is fixed, and only alpha varies.
        if (axis == 1)
        {
            double temp = x;
            x = y;
            y = temp;
        }
        else if (axis == 2)
        {
            double temp = y;
            y = z;
            z = temp;
        }
        builder.m_252986_(pose.m_85850_().m_252922_(), (float) x, (float) y, (float) z)
                .m_6122_(255, 125, 170, alpha).m_5752_();
    }

    /**
     * Uses the same per-face turn as surface, but shifts back half a block on x and y so local
     * 0..1 spans the face, and moves 0.506 out along z.
     */
    private static void orient(PoseStack pose, Direction face)
    {
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        switch (face)
        {
            case NORTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            default -> {
            }
        }
        pose.m_85837_(-0.5D, -0.5D, 0.506D);
    }

    /**
     * Each eye is a 0.04 by 0.05 cell at x 0.31 or 0.65 plus moved, spanning y 0.61..0.66. When
     * shy is set, a 0.04 by 0.025 quad is added just above each eye, shifted 0.025 left.
     */
    public static void eyes(PoseStack pose, MultiBufferSource buffers, Direction face, float moved,
                            boolean shy)
    {
        pose.m_85836_();
        orient(pose, face);
        VertexConsumer builder = buffers.m_6299_(SURFACE);

        for (float centerX : new float[]{0.31F, 0.65F})
        {
            float x = centerX + moved;
            quad(builder, pose, x, 0.61F, x + 0.04F, 0.66F, 0.0F, 36, 24, 27, 230);
            if (shy)
            {
                quad(builder, pose, x - 0.025F, 0.655F, x + 0.015F, 0.68F, 0.0F, 36, 24, 27, 230);
            }
        }

        pose.m_85849_();
    }

    /**
     * Passes SURFACE and then WAVES to m_109912_ on the given buffer source.
     */
    public static void flush(MultiBufferSource.BufferSource buffers)
    {
        buffers.m_109912_(SURFACE);
        buffers.m_109912_(WAVES);
    }
}
