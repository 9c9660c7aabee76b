// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) toward a wanted point, limited per tick. */
public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private float yMax, xMax;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity e, float yMax, float xMax) {
        x = e.m_20185_(); y = e.m_20188_(); z = e.m_20189_();
        this.yMax = yMax; this.xMax = xMax; lookAtCooldown = 2;
    }

    public void m_8128_() {
        // Unlike the game, pitch and head stay where they are once the look ends.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = x - mob.m_20185_(), dy = y - mob.m_20188_(), dz = z - mob.m_20189_();
        mob.m_5616_(turn(mob.m_6080_(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, yMax));
        mob.m_146926_(turn(mob.m_146909_(), (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), xMax));
    }

    /** Turns from current toward target by at most limit degrees. */
    static float turn(float current, float target, float limit) {
        float d = ((target - current) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return current + Math.max(-limit, Math.min(limit, d));
    }
}
