// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * A blast: blocks within reach whose resistance it overcomes are removed (unless NONE), entities within
 * twice the radius and in sight of the centre are hurt and pushed. ExplosionEvent.Detonate may edit both lists.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final DamageSource damage;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.interaction = interaction;
        this.damage = level.m_269111_().m_269036_(source, source instanceof net.minecraft.world.entity.item.PrimedTnt t ? t.m_19749_() : source instanceof LivingEntity ? source : null);
    }

    public Vec3 getPosition() { return new Vec3(x, y, z); }

    /** Chooses blocks and entities, lets Forge listeners edit them, then hurts the entities. */
    public void m_46061_() {
        Vec3 c = getPosition();
        if (interaction != Level.ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            BlockPos o = BlockPos.m_274446_(c);
            for (BlockPos p : BlockPos.m_121940_(o.m_7918_(-r, -r, -r), o.m_7918_(r, r, r))) {
                BlockState s = level.m_8055_(p);
                if (s.m_60795_() && s.m_60819_().m_76178_()) continue;
                double d = Math.sqrt(p.m_203193_(c));
                // Reach is one fixed test of distance against resistance here, with no randomness;
                // the game casts many rays from the centre and wears each one down by the
                // resistance of the blocks it passes.
                if (radius * 0.85 - d - s.m_60734_().resistance() * 0.3 > 0) toBlow.add(p.m_7949_());
            }
        }
        double reach = radius * 2;
        List<Entity> hit = level.m_6249_(source, new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit, toBlow));
        for (Entity e : hit) {
            double d = Math.sqrt(e.m_20238_(c)) / reach;
            if (d > 1) continue;
            Vec3 to = e.m_20191_().m_82399_();
            // Sight is one ray from the centre to the middle of the box, all or nothing; the game
            // samples many points over the entity's box and scales damage by the fraction it can
            // see.
            boolean seen = level.m_45547_(new ClipContext(c, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS;
            double impact = (1 - d) * (seen ? 1 : 0);
            if (impact <= 0) continue;
            e.m_6469_(damage, (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            Vec3 push = e.m_20182_().m_82546_(c);
            // The push is not reduced by blast protection here, as the game does for living
            // entities.
            if (push.m_82553_() > 1e-4) e.m_20256_(e.m_20184_().m_82549_(push.m_82541_().m_82490_(impact)));
        }
    }

    /** Removes the chosen blocks (dropping some of them) and plays the blast. */
    public void m_46075_(boolean effects) {
        if (effects) {
            level.record("sound minecraft:entity.generic.explode" + Level.at(x, y, z));
            level.record("particle minecraft:" + (radius >= 2 && interaction != Level.ExplosionInteraction.NONE ? "explosion_emitter" : "explosion") + Level.at(x, y, z));
        }
        for (BlockPos p : toBlow) {
            BlockState s = level.m_8055_(p);
            if (s.m_60795_()) continue;
            if (s.m_60734_() instanceof TntBlock t) { t.onCaughtFire(level, p, null); level.m_7731_(p, Block.m_49803_(0), 3); continue; }
            boolean drop = interaction == Level.ExplosionInteraction.BLOCK || level.f_46441_.m_188501_() < 1 / radius;
            if (drop && level instanceof ServerLevel sl)
                for (ItemStack st : Block.m_49874_(s, sl, p, level.m_7702_(p), source, ItemStack.f_41583_)) Block.m_49840_(level, p, st);
            level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
