// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /**
     * The "conditions" list of a loot modifier's data. The stand-in knows no loot conditions: a value
     * that already is a LootItemCondition is taken as it is, any other is refused.
     */
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = input -> {
        if (input instanceof LootItemCondition[] a) return a;
        if (!(input instanceof List<?> list)) throw new IllegalArgumentException("Conditions must be a list: " + input);
        return list.stream().map(o -> {
            if (o instanceof LootItemCondition c) return c;
            throw new IllegalArgumentException("Unknown loot condition " + o);
        }).toArray(LootItemCondition[]::new);
    };

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditionsIn) { conditions = conditionsIn; }

    protected static <T extends LootModifier> RecordCodecBuilder<T, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return RecordCodecBuilder.of(LOOT_CONDITIONS_CODEC, "conditions");
    }

    /** Changes the loot only when every condition holds for the context. */
    @SuppressWarnings("unchecked")
    @Override public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A condition that is no Predicate passes here; in the game every LootItemCondition is a
        // Predicate on the context.
        for (LootItemCondition c : conditions)
            if (c instanceof Predicate<?> p && !((Predicate<LootContext>) p).test(context)) return generatedLoot;
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
