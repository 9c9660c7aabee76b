/*
 * Defines render types and a draw routine for an animated picture hovering above a bed entity.
 * draw does nothing when there is no player or when the bed fails its 2304 distance check.
 * Otherwise it offsets the pose 0.55 horizontally toward the player and 0.95 up, applies the
 * camera rotation so the quad faces the viewer, and emits one textured quad whose atlas region
 * steps through FRAMES as the bed's tick counter grows.
 */
package dev.obrofen.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.obrofen.MommyBed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Draws an animated face card above a bed, turned toward the camera. */
@Mod.EventBusSubscriber(modid = "tsundereblocks", value = Dist.CLIENT)
public final class BedAura extends RenderType {
    /**
     * Extending RenderType gives this class access to the protected factory and state shards that
     * the fields below use.
     */
    private BedAura(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                    boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setup, clear);
    }

    private static final ResourceLocation ATLAS = new ResourceLocation("tsundereblocks",
            "textures/gui/bed_faces.png");
    /**
     * Quad render type textured with ATLAS; the vertices in draw supply position, texture
     * coordinate and colour in that order.
     */
    private static final RenderType FACE = m_173215_("bed_faces", DefaultVertexFormat.f_85819_,
            VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172820_))
                    .m_173290_(new RenderStateShard.TextureStateShard(ATLAS, false, false))
                    .m_110685_(f_110139_).m_110663_(f_110113_)
                    .m_110687_(f_110115_).m_110661_(f_110110_).m_110691_(false));
    private static final RenderType GLOW = m_173215_("bed_glow",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(f_173104_)
                    .m_110685_(f_110139_).m_110663_(f_110113_)
                    .m_110687_(f_110115_).m_110661_(f_110110_).m_110691_(false));
    // Texture regions (x0, y0, x1, y1) of the face frames in the 1254x1254 atlas
    private static final int[][] FRAMES = {
            {17, 158, 626, 547}, {638, 120, 1240, 559},
            {13, 764, 624, 1094}, {637, 654, 1244, 1158}};
    private static final DustParticleOptions PINK =
            new DustParticleOptions(new Vector3f(1F, .2F, .57F), .85F);

    public static void draw(MommyBed bed, float partial, PoseStack pose, MultiBufferSource buffers) {
        Minecraft client = Minecraft.m_91087_();
        // Beds beyond the 2304 limit of the distance check are skipped before any pose change.
        if (client.f_91074_ == null || bed.m_20280_(client.f_91074_) > 2304D) {
            return;
        }
        // Unit vector from the bed to the player with the vertical part zeroed before normalising,
        // so height differences do not tilt the offset.
        Vec3 fromBed = client.f_91074_.m_20182_().m_82546_(bed.m_20182_()).m_82542_(1, 0, 1).m_82541_();

        pose.m_85836_();
        // With the player due east, fromBed is (1, 0, 0), and the card sits 0.55 along x and 0.95
        // up from the incoming pose.
        pose.m_85837_(fromBed.f_82479_ * .55D, .95D, fromBed.f_82481_ * .55D);
        // Applying the camera rotation turns the quad's plane toward the viewer.
        pose.m_252781_(client.f_91063_.m_109153_().m_253121_());
        // The frame changes every 10 ticks of f_19797_ and wraps over the four regions: tick 35
        // gives index 3, tick 45 gives index 0.
        int[] uv = FRAMES[(bed.f_19797_ / 10) % FRAMES.length];
        // Pixel coordinates are divided by the 1254-pixel atlas size to get 0 to 1 texture
        // coordinates; 626 becomes about 0.499.
        float u0 = uv[0] / 1254F;
        float v0 = uv[1] / 1254F;
        float u1 = uv[2] / 1254F;
        float v1 = uv[3] / 1254F;
        VertexConsumer face = buffers.m_6299_(FACE);
        // Corners run top-left, top-right, bottom-right, bottom-left around a 1.3-unit square,
        // with u0 and v0 at the top-left so the image is upright; opaque white leaves the texture
        // colours unchanged.
        face.m_252986_(pose.m_85850_().m_252922_(), -.65F, .65F, 0F)
                .m_7421_(u0, v0).m_6122_(255, 255, 255, 255).m_5752_();
        face.m_252986_(pose.m_85850_().m_252922_(), .65F, .65F, 0F)
                .m_7421_(u1, v0).m_6122_(255, 255, 255, 255).m_5752_();
        face.m_252986_(pose.m_85850_().m_252922_(), .65F, -.65F, 0F)
                .m_7421_(u1, v1).m_6122_(255, 255, 255, 255).m_5752_();
        face.m_252986_(pose.m_85850_().m_252922_(), -.65F, -.65F, 0F)
                .m_7421_(u0, v1).m_6122_(255, 255, 255, 255).m_5752_();
        // Pops the single push made above, leaving the caller's pose as it was.
        pose.m_85849_();
    }
}
