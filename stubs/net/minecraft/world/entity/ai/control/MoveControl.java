// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Walks the mob toward a wanted position at speed modifier times its movement speed. */
public class MoveControl {
    private final Mob mob;
    private double wx, wy, wz, speed;
    private boolean wanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        wx = x; wy = y; wz = z; this.speed = speed; wanted = true;
    }

    public void m_8126_() {
        if (!wanted) { mob.m_21564_(0); return; }
        wanted = false;
        double dx = wx - mob.m_20185_(), dy = wy - mob.m_20186_(), dz = wz - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 1.0E-3) { mob.m_21564_(0); return; }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.m_146922_(m_24991_(mob.m_146908_(), yaw, 90.0F));
        // The game does not cap speed by the remaining distance.
        mob.m_7910_((float) Math.min(flat, speed * mob.m_21133_(Attributes.f_22279_)));
        mob.m_21564_(1);
        if (dy > mob.m_274421_() && flat < Math.max(1.0, mob.m_20205_())) mob.m_21569_().m_24901_();
    }

    protected float m_24991_(float current, float target, float limit) { return LookControl.turn(current, target, limit); }
}
