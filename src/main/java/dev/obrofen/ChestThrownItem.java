/*
 * A projectile carrying one item thrown by the jealous chest. Hitting the entity whose UUID
 * matches target deals ChestDamage with 1.0. Any entity hit, any block hit or reaching an age of
 * 100 ticks drops the carried item as an ItemEntity and removes the projectile. landed stops a
 * second drop, and target, age and landed are saved so a reloaded projectile keeps its state.
 */
package dev.obrofen;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.NetworkHooks;

public final class ChestThrownItem extends ThrowableItemProjectile {
    /**
     * Only the entity with this UUID takes damage. When it is null, hits only land the item.
     */
    private UUID target;
    private boolean landed;
    private int age;

    public ChestThrownItem(EntityType<? extends ChestThrownItem> type, Level level) {
        super(type, level);
    }

    public void target(UUID id) {
        target = id;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42594_;
    }

    @Override
    protected float m_7139_() {
        // Per-tick value for this override. The 0.006 factor in ChestTantrums.throwOne is half of
        // it.
        return 0.012f;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        if (
                !m_9236_().f_46443_
                        && target != null
                        && target.equals(hit.m_82443_().m_20148_())
                        && hit.m_82443_() instanceof LivingEntity living
        ) {
            ChestDamage.hit(
                    living,
                    m_9236_().m_269111_().m_269390_(this, m_19749_()),
                    1.0f
            );
        }
        land();
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        land();
    }

    /**
     * Runs on the server side only, at most once. An empty stack simply removes the projectile. If
     * the drop cannot be added, landed stays false and the projectile remains, so a later hit or
     * the age check tries again.
     */
    public void land() {
        if (!(m_9236_() instanceof ServerLevel level) || landed || m_213877_()) {
            return;
        }
        ItemStack stack = m_7846_().m_41777_();
        if (stack.m_41619_()) {
            m_146870_();
            return;
        }
        ItemEntity drop = new ItemEntity(level, m_20185_(), m_20186_() + 0.1, m_20189_(), stack);
        // Gives the drop a small upward motion and a pickup delay value of 10.
        drop.m_20334_(0, 0.06, 0);
        drop.m_32010_(10);
        if (level.m_7967_(drop)) {
            landed = true;
            m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Age counts only on the server. From 100 onward, land is called each tick until it
        // succeeds.
        if (!m_9236_().f_46443_ && ++age >= 100) {
            land();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (target != null) {
            tag.m_128362_("Target", target);
        }
        tag.m_128405_("Age", age);
        tag.m_128379_("Landed", landed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        target = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        age = tag.m_128451_("Age");
        landed = tag.m_128471_("Landed");
        // A landed projectile has already dropped its item, so it is removed rather than dropping
        // again.
        if (landed) {
            m_146870_();
        }
    }
}
