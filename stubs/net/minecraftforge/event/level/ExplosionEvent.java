// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) { this.level = level; this.explosion = explosion; }

    public Level getLevel() { return level; }

    /** After the explosion chose what it hits: the lists are the explosion's own, so changes to them count. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        /**
         * Unlike Forge, this stub gives no getter for the entity list.
         */
        private final List<Entity> entities;

        public Detonate(Level level, Explosion explosion, List<Entity> entities, List<BlockPos> blocks) {
            super(level, explosion); this.entities = entities; this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }
    }
}
