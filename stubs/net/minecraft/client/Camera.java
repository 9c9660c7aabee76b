// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** The view: a position and yaw/pitch, with the rotation quaternion built from them. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
    public float m_90590_() { return yRot; }
    public float m_90589_() { return xRot; }
    public void m_90581_(Vec3 pos) { position = pos; }

    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot; this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
    }

    /** Plumbing: puts the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity) { m_90581_(entity.m_146892_()); m_90572_(entity.m_146908_(), entity.m_146909_()); }
}
