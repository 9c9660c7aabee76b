/*
 * Applies damage that leaves the target with at least one health point. The amount is clamped
 * again in the damage event in case other handlers changed it. hit records the target in a
 * per-thread identity set for the length of the call, and damage clamps only entities found in
 * that set.
 */
package dev.obrofen;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class ChestDamage {
   private static final ThreadLocal<Set<LivingEntity>> ACTIVE = new ThreadLocal<>();

   private ChestDamage() {
   }

   // Deals damage that never takes the target below one health point
   public static void hit(LivingEntity target, DamageSource source, float amount) {
      // With 5 health and 10 damage, safe is min(10, 4) = 4. With 1 health or less it is 0 and
      // nothing is dealt.
      float safe = Math.min(amount, Math.max(0.0F, target.m_21223_() - 1.0F));
      if (safe > 0.0F) {
         Set<LivingEntity> active = ACTIVE.get();
         if (active == null) {
            active = Collections.newSetFromMap(new IdentityHashMap<>());
            ACTIVE.set(active);
         }

         // A nested hit on the same target gets false here, so only the outermost call removes it.
         boolean added = active.add(target);

         try {
            target.m_6469_(source, safe);
         } finally {
            if (added) {
               active.remove(target);
            }

            // Dropping the thread-local once the set is empty leaves no per-thread state between
            // hits.
            if (active.isEmpty()) {
               ACTIVE.remove();
            }
         }
      }
   }

   /**
    * Lowest priority runs after other listeners, so their changes to the amount are clamped again
    * against the health at that moment.
    */
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void damage(LivingDamageEvent event) {
      if (ACTIVE.get() != null && ACTIVE.get().contains(event.getEntity())) {
         event.setAmount(Math.min(event.getAmount(), Math.max(0.0F, event.getEntity().m_21223_() - 1.0F)));
      }
   }
}
