/*
 * Defines a small mob tied to one owning player and a token. It carries a block state that is kept
 * in synced entity data and saved under OreBlock. Each update first confirms that the
 * OreCompanions registry still owns it, then calls advance on a staggered schedule. advance places
 * the pet at a fanned-out slot around the owner or the owner's target, paths toward that slot, and
 * strikes the target. A direct hit from the owner, or death, routes through harvest, which
 * releases the pet from the registry, drops the ore's loot and experience, and removes the entity.
 */
package dev.obrofen;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class OrePet extends PathfinderMob {
    /**
     * Synced so that the ore state set on the server by configure or by loading also reaches
     * clients.
     */
    private static final EntityDataAccessor<BlockState> ORE =
            SynchedEntityData.m_135353_(OrePet.class, EntityDataSerializers.f_135034_);

    private UUID owner;
    private UUID token;
    /**
     * nextAttack and nextPath are compared against the level's game time and act as cooldown
     * deadlines.
     */
    private long nextAttack;
    private long nextPath;
    private Vec3 lastPosition = Vec3.f_82478_;
    private Vec3 lastGoal = Vec3.f_82478_;
    /**
     * Grows by 3 on each advance call that makes no progress toward a distant slot, and resets to
     * 0 once the pet moves.
     */
    private int stuck;

    public OrePet(EntityType<? extends OrePet> type, Level level) {
        super(type, level);
        m_274367_(1.0F);
        m_21530_();
        m_21153_(3.0F);
    }

    @Override
    protected void m_8099_() {
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Default ore state until configure or loading replaces it.
        f_19804_.m_135372_(ORE, Blocks.f_49997_.m_49966_());
    }

    /**
     * Must be called once after spawning; the per-update check discards any pet whose owner or
     * token is still null.
     */
    public void configure(UUID owner, UUID token, BlockState ore) {
        this.owner = owner;
        this.token = token;
        f_19804_.m_135381_(ORE, ore);
    }

    public UUID ownerId() {
        return owner;
    }

    public UUID token() {
        return token;
    }

    public BlockState ore() {
        return f_19804_.m_135370_(ORE);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel server)) return;
        OreCompanions registry = OreCompanions.get(server);
        // A pet with no identity, or one the registry no longer owns, is discarded rather than
        // left idle.
        if (owner == null || token == null || !registry.owns(this)) {
            m_146870_();
            return;
        }
        ServerPlayer player = server.m_7654_().m_6846_().m_11259_(owner);
        // While the owner is missing or fails any of these checks, the pet just stops in place and
        // stays alive until the owner returns.
        if (player == null || !player.m_6084_() || player.m_5833_() || player.m_9236_() != m_9236_()) {
            m_21573_().m_26573_();
            m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0D);
            return;
        }
        // Spread pathing work across ticks per entity
        if (f_19797_ % 3 == Math.floorMod(m_19879_(), 3)) advance(player);
        if (m_20069_()) m_20256_(m_20184_().m_82520_(0.0D, 0.04D, 0.0D));
    }

    public void advance(ServerPlayer player) {
        if (!(m_9236_() instanceof ServerLevel server) || !player.m_20148_().equals(owner)) return;
        OreCompanions registry = OreCompanions.get(server);
        if (!registry.owns(this)) {
            return;
        }
        // The pet's position in the member list picks its slot. An unknown token falls back to
        // index 0, so that pet behaves as the leader.
        List<OreCompanions.Member> members = registry.members(owner);
        int index = 0;
        for (int i = 0; i < members.size(); ++i) {
            if (members.get(i).token.equals(token)) {
                index = i;
                break;
            }
        }
        OrePet leader = members.isEmpty() ? null : registry.loaded(server, members.get(0));
        LivingEntity target = OreCompanions.target(player);
        // Targets are kept only if they are enemies, in the same level, and within 24 blocks of
        // the player (24 squared is 576).
        if (!OreCompanions.enemy(player, target)
                || target.m_9236_() != server
                || player.m_20280_(target) > 576.0D) target = null;
        Vec3 anchor = target == null ? player.m_20182_() : target.m_20182_();
        // Golden-angle offsets keep members spread around the anchor
        double angle = index * 2.399D;
        Vec3 position = anchor.m_82520_(
                Math.cos(angle) * (target == null ? 2.2D : 1.0D), 0.0D,
                Math.sin(angle) * (target == null ? 2.2D : 1.0D));
        // When the leader has drifted more than 4 blocks from the player (16 squared), followers
        // regroup around the leader at radius 1.3 instead.
        if (index > 0 && target == null && leader != null && leader.m_20280_(player) > 16.0D) {
            position = leader.m_20182_().m_82520_(Math.cos(angle) * 1.3D, 0.0D, Math.sin(angle) * 1.3D);
        }
        boolean broken = m_20280_(player) > 576.0D;
        // The pet counts as stuck when it moved less than about 0.19 blocks since the last call
        // while its slot is over 3 blocks away. Ten such calls reach 30, roughly thirty ticks at
        // one call per three ticks.
        if (m_20182_().m_82557_(lastPosition) < 0.035D && m_20182_().m_82557_(position) > 9.0D) {
            stuck += 3;
        } else stuck = 0;
        lastPosition = m_20182_();
        // Teleporting happens only if safePosition finds a spot; otherwise the pet keeps its
        // normal movement below.
        if (broken || stuck >= 30) {
            Vec3 safe = OreCompanions.safePosition(server, player, index);
            if (safe != null) {
                m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                m_21573_().m_26573_();
                m_20256_(Vec3.f_82478_);
                stuck = 0;
                return;
            }
        }
        long now = server.m_46467_();
        // The leader repaths at most every 10 time units, and only when its path is done, its slot
        // moved more than about 1.41 blocks, or the f_19862_ flag is set.
        if (index == 0) {
            if (now >= nextPath
                    && (m_21573_().m_26571_() || lastGoal.m_82557_(position) > 2.0D || f_19862_)) {
                nextPath = now + 10L;
                lastGoal = position;
                m_21573_().m_26519_(position.f_82479_, position.f_82480_, position.f_82481_, 1.55D);
            }
        } else {
            // Followers repath only on that flag, every 20 time units. Otherwise they steer
            // straight at the slot and hold still within about 0.71 blocks.
            if (f_19862_ && now >= nextPath) {
                nextPath = now + 20L;
                m_21573_().m_26519_(position.f_82479_, position.f_82480_, position.f_82481_, 1.55D);
            }
            if (m_21573_().m_26571_()) {
                if (m_20182_().m_82557_(position) > 0.5D) {
                    m_21566_().m_6849_(position.f_82479_, position.f_82480_, position.f_82481_, 1.55D);
                } else {
                    m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0D);
                }
            }
            if (f_19862_ && m_20096_()) {
                m_21569_().m_24901_();
            }
        }
        m_21563_().m_24960_(target == null ? player : target, 30.0F, 30.0F);
        // Melee strikes are spaced 20 time units apart and need a squared distance under 2.5 plus
        // the m_142582_ check; each deals 2.0.
        if (target != null && now >= nextAttack && m_20280_(target) < 2.5D && m_142582_(target)) {
            nextAttack = now + 20L;
            target.m_6469_(m_269291_().m_269333_(this), 2.0F);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!(m_9236_() instanceof ServerLevel server) || !m_6084_() || !OreCompanions.get(server).owns(this)) {
            return false;
        }
        // These two damage types are ignored entirely.
        if (source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_)) return false;
        // A direct hit from the owner mines the pet
        if (source.m_7639_() instanceof ServerPlayer player
                && player.m_20148_().equals(owner)
                && source.m_7640_() == player) {
            harvest(source);
            return true;
        }
        // After ordinary damage, the registry is told about the pet's health unless the hit
        // removed the entity.
        boolean hurt = super.m_6469_(source, amount);
        if (!m_213877_()) OreCompanions.get(server).health(this);
        return hurt;
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (m_9236_() instanceof ServerLevel) harvest(source);
    }

    private void harvest(DamageSource source) {
        ServerLevel server = (ServerLevel) m_9236_();
        // Drops and effects happen only when release reports true, so a pet the registry no longer
        // holds yields nothing.
        if (!OreCompanions.get(server).release(this)) return;
        Voices.orePet(server, m_20182_(), true);
        ItemStack tool = new ItemStack(Items.f_42395_);
        ServerPlayer player = source.m_7639_() instanceof ServerPlayer value ? value : null;
        // The player's held item is used only if it matches the tag; otherwise loot and experience
        // are rolled with a fresh default stack.
        if (player != null && player.m_21205_().m_204117_(ItemTags.f_271360_))
            tool = player.m_21205_();
        if (server.m_46469_().m_46207_(GameRules.f_46136_)) {
            for (ItemStack stack : Block.m_49874_(ore(), server, m_20183_(), null, player, tool))
                Block.m_49840_(server, m_20183_(), stack);
            // Experience comes from the ore itself, and the tool's levels of the two enchantments
            // are passed in.
            int experience = ore().getExpDrop(server, f_19796_, m_20183_(),
                    EnchantmentHelper.m_44843_(Enchantments.f_44987_, tool),
                    EnchantmentHelper.m_44843_(Enchantments.f_44985_, tool));
            if (experience > 0) ExperienceOrb.m_147082_(server, m_20182_(), experience);
        }
        // Durability is charged only when the held stack was the tool, never the default one; the
        // callback runs if the stack breaks.
        if (player != null && !player.m_7500_() && tool == player.m_21205_()) {
            tool.m_41622_(1, player, value -> value.m_21190_(InteractionHand.MAIN_HAND));
        }
        server.m_46796_(2001, m_20183_(), Block.m_49956_(ore()));
        m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only removal reasons passing m_146965_ release the registry entry, and only for a pet
        // with an identity.
        if (m_9236_() instanceof ServerLevel server && reason.m_146965_() && owner != null && token != null) {
            OreCompanions.get(server).release(this);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("OreOwner", owner);
        if (token != null) tag.m_128362_("OreToken", token);
        tag.m_128365_("OreBlock", NbtUtils.m_129202_(ore()));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key loads as null, which makes the next update discard the pet.
        owner = tag.m_128403_("OreOwner") ? tag.m_128342_("OreOwner") : null;
        token = tag.m_128403_("OreToken") ? tag.m_128342_("OreToken") : null;
        f_19804_.m_135381_(ORE, NbtUtils.m_247651_(
                BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("OreBlock")));
    }
}
