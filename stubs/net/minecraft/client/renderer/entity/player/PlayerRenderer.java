// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Draws the player's arms on request (the body is not part of the stand-in). */
public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    private static final ResourceLocation SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private final ModelPart leftArm = new ModelPart(5, 2, 0).box(-1, -2, -2, 4, 12, 4);
    private final ModelPart rightArm = new ModelPart(-5, 2, 0).box(-3, -2, -2, 4, 12, 4);

    public PlayerRenderer(EntityRendererProvider.Context context) { super(context); }

    /**
     * Every player gets the same fixed wide skin here; the game uses the player's own skin.
     */
    @Override public ResourceLocation m_5478_(AbstractClientPlayer player) { return SKIN; }

    /**
     * The game also draws the sleeve layer over the arm and uses slim arms for slim skins.
     */
    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        leftArm.m_104306_(pose, buffers.m_6299_(RenderType.m_110452_(m_5478_(player))), light, OverlayTexture.f_118083_, 1, 1, 1, 1);
    }

    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        rightArm.m_104306_(pose, buffers.m_6299_(RenderType.m_110452_(m_5478_(player))), light, OverlayTexture.f_118083_, 1, 1, 1, 1);
    }
}
