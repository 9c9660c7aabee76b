// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** Health, attributes, hurt with Forge's events, death, effects, hands, sleeping and walking physics. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final List<ItemStack> armor = List.of(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
    private float health, absorption, lastHurt, speed;
    public int f_19802_, f_20916_, f_20919_;
    protected boolean f_20890_, f_20899_;
    public float f_20902_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    private int swingTime, noJumpDelay, lastHurtByMobTime, lastHurtMobTime;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        AttributeSupplier s = type == null ? null : DefaultAttributes.m_22297_(type);
        attributes = (s != null ? s : m_21183_().m_22265_()).createInstances();
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Only these three attributes are added. The game's base list also has armor, armor
        // toughness and Forge's own attributes.
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_);
    }

    @Override protected void m_8097_() {}

    // ---- attributes and health
    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    public double m_21133_(Attribute a) {
        AttributeInstance i = attributes.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a.m_22087_());
        return i.m_22135_();
    }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float v) { health = Math.max(0, Math.min(m_21233_(), v)); }
    public void m_7911_(float v) { absorption = Math.max(0, v); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    // ---- hurt and death
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && (m_5825_() || m_21023_(MobEffects.f_19607_))) return false;
        if (m_5803_()) m_5796_();
        boolean fresh = f_19802_ <= 10;
        if (!fresh) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
        } else {
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        lastHurt = amount;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker; lastHurtByMobTime = f_19797_;
            attacker.lastHurtMob = this; attacker.lastHurtMobTime = attacker.f_19797_;
        }
        Entity direct = source.m_7640_();
        if (fresh) {
            f_19864_ = true;
            if (direct != null && !source.m_269533_(DamageTypeTags.f_268415_))
                m_147240_(0.4, direct.m_20185_() - m_20185_(), direct.m_20189_() - m_20189_());
        }
        if (m_21224_() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) m_6667_(source);
        return true;
    }

    /** Applies the damage after LivingDamageEvent's listeners had their say; absorption goes first. */
    protected void m_6475_(DamageSource source, float amount) {
        // Armor and effect reductions and LivingHurtEvent are absent here. This event also sees
        // the amount before absorption, while the game posts it with what is left after
        // absorption.
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        m_21153_(health - (amount - absorbed));
    }

    public void m_6667_(DamageSource source) {
        // Only sets the flag, with no drops, experience or kill credit. LivingDeathEvent is posted
        // in m_6469_, not here, as the game does.
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
    }

    public void m_147240_(double strength, double dx, double dz) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        Vec3 d = m_20184_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Here a near-zero direction leaves motion untouched, while the game still halves
        // horizontal motion. Forge's knockback event is not posted.
        if (len < 1.0E-4) return;
        double kx = dx / len * strength, kz = dz / len * strength;
        m_20334_(d.f_82479_ / 2 - kx, m_20096_() ? Math.min(0.4, d.f_82480_ / 2 + strength) : d.f_82480_, d.f_82481_ / 2 - kz);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        return damage > 0 && m_6469_(source, damage);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTime; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTime; }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || other.m_20280_(this) > 128.0 * 128.0) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- effects
    public boolean m_7292_(MobEffectInstance e) {
        MobEffectInstance old = effects.get(e.m_19544_());
        if (old != null && old.m_19564_() > e.m_19564_()) return false;
        if (old != null && old.m_19564_() == e.m_19564_() && old.m_19557_() >= e.m_19557_()) return false;
        effects.put(e.m_19544_(), e);
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    // ---- hands
    /** Nothing here hands items to mobs, so only players (who override this) hold any. */
    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public Iterable<ItemStack> m_6168_() { return armor; }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean sendToSwingingEntity) {
        // The half-duration is fixed at 3 and no packet is sent. The game derives the duration
        // from effects and broadcasts the swing.
        if (!f_20911_ || swingTime >= 3 || swingTime < 0) { swingTime = -1; f_20911_ = true; f_20912_ = hand; }
    }
    /** Only clients show the break; there is nothing to change on the server. */
    public void m_21190_(InteractionHand hand) {}
    public boolean m_21255_() { return false; }

    // ---- sleeping
    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5802_(BlockPos pos) {
        BlockState st = m_9236_().m_8055_(pos);
        if (st.m_60734_() instanceof BedBlock) m_9236_().m_7731_(pos, st.m_61124_(BedBlock.f_49441_, true), 3);
        sleepingPos = pos;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20256_(Vec3.f_82478_);
    }
    public void m_5796_() {
        if (sleepingPos == null) return;
        BlockState st = m_9236_().m_8055_(sleepingPos);
        if (st.m_60734_() instanceof BedBlock) m_9236_().m_7731_(sleepingPos, st.m_61124_(BedBlock.f_49441_, false), 3);
        // The entity always stays on the bed; the game looks for a stand-up spot beside it.
        m_6034_(sleepingPos.m_123341_() + 0.5, sleepingPos.m_123342_() + 0.5625, sleepingPos.m_123343_() + 0.5);
        sleepingPos = null;
    }

    // ---- ticking
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_()) m_8107_();
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (f_19802_ > 0) f_19802_--;
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
        if (!m_9236_().f_46443_) effects.values().removeIf(e -> !e.m_19552_(this, null));
        if (m_21224_() && ++f_20919_ >= 20 && !m_9236_().f_46443_ && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    public void m_6862_(boolean jumping) { f_20899_ = jumping; }
    public void m_7910_(float v) { speed = v; }
    public void m_21564_(float v) { f_20902_ = v; }

    /** Swing, jumping, the mob's AI on the server, then walking with gravity and friction. */
    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (f_20911_ && ++swingTime >= 6) { swingTime = 0; f_20911_ = false; }
        if (m_21224_() || m_5803_()) { f_20902_ = 0; f_20899_ = false; }
        else if (!m_9236_().f_46443_) m_6140_();
        if (m_5803_()) return;
        boolean water = m_20069_();
        if (f_20899_) {
            if (water || m_20077_()) m_5997_(0, 0.04, 0);
            else if (m_20096_() && noJumpDelay == 0) { Vec3 d = m_20184_(); m_20334_(d.f_82479_, 0.42, d.f_82481_); noJumpDelay = 10; }
        }
        double f = water ? 0.8 : m_20096_() ? 0.546 : 0.91;
        if (f_20902_ != 0 && speed > 0) {
            // Pushes only along the yaw, by speed × input × (1 − f), for example 0.1 × 1 × 0.454 =
            // 0.0454 on ground. The game scales by block friction cubed.
            double a = speed * f_20902_ * (1 - f), yaw = Math.toRadians(m_146908_());
            m_5997_(-Math.sin(yaw) * a, 0, Math.cos(yaw) * a);
        }
        hostMove(m_20184_());
        Vec3 d = m_20184_();
        double g = m_20068_() ? 0 : water ? 0.02 : 0.08;
        m_20334_(d.f_82479_ * f, water ? d.f_82480_ * 0.8 - g : (d.f_82480_ - g) * 0.98, d.f_82481_ * f);
    }

    /** The server-side AI step; mobs run goals, navigation and controls here. */
    protected void m_6140_() {}

    // ---- saving
    public void m_7380_(CompoundTag tag) {
        // Effects and attributes are not saved, unlike the game.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128376_("DeathTime", (short) f_20919_);
    }

    public void m_7378_(CompoundTag tag) {
        // The game clamps health through its setter; here it is read unclamped.
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        absorption = tag.m_128457_("AbsorptionAmount");
        f_20919_ = tag.m_128448_("DeathTime");
    }
}
