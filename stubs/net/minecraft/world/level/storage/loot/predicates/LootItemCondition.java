// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.storage.loot.predicates;

/** A loot condition; the ones that can be checked also implement Predicate of LootContext. */
public interface LootItemCondition {
}
