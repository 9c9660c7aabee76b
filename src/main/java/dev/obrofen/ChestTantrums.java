/*
 * Keeps, for each level, a saved table of chests that have been lifted out of the world and turned
 * into a JealousChest entity, keyed by that entity's UUID. start picks a bonded single chest owned
 * by the player, snapshots its block state and contents into a Cargo, spawns the actor beside the
 * player and clears the block. throwOne then takes the highest-scoring item from that snapshot and
 * launches it as a ChestThrownItem. restore writes the block and contents back, and a server tick
 * calls recover to restore any scene whose id no longer resolves to a JealousChest. The static
 * closing set marks players whose menus this code is closing, so forcedClose can tell those closes
 * apart.
 */
package dev.obrofen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class ChestTantrums extends SavedData {
    /**
     * Snapshot of a removed chest: its position, block state, saved contents, owning player and
     * dimension id. An empty dimension means the level the scene is handled in.
     */
    private record Cargo(BlockPos home, BlockState state, CompoundTag data, UUID owner, String dimension) {}

    /**
     * An empty dimension resolves to the given level; otherwise the level is looked up through the
     * server by that id. Callers treat a null result as an unreachable home.
     */
    private static ServerLevel homeLevel(ServerLevel level, String dimension) {
        return dimension.isEmpty() ? level : level.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
    }

    /**
     * Maps each actor's entity UUID to the chest it replaced. start caps it at 16 entries, and it
     * is written and read by the save and load methods below.
     */
    private final Map<UUID, Cargo> scenes = new HashMap<>();
    /**
     * Static and shared by every level. Each UUID is added only around a close call and removed in
     * a finally block, so the set is empty between calls.
     */
    private static final Set<UUID> closing = new HashSet<>();
    /**
     * Used both as the launch speed and to estimate flight time in throwOne.
     */
    public static final float THROW_SPEED = 0.731f;
    /**
     * Reason for the last rejection in start. It is reset to "no_home" on each call.
     */
    private String failure = "no_home";

    public String failureReason() {
        return failure;
    }

    /**
     * Records the reason and returns null, so start can reject in one statement.
     */
    private JealousChest reject(String reason) {
        failure = reason;
        return null;
    }

    /**
     * Stacks with this tag score 0 in value, so they are never thrown and never count as ammo.
     */
    public static final TagKey<Item> NEVER_THROW = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("tsundereblocks", "chest_never_throw")
    );

    /**
     * One instance per level, loaded or created in that level's data storage under this name.
     */
    public static ChestTantrums get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                ChestTantrums::load,
                ChestTantrums::new,
                "tsundere_chest_tantrums"
        );
    }

    /**
     * True only while start is closing that player's menu.
     */
    public static boolean forcedClose(ServerPlayer player) {
        return closing.contains(player.m_20148_());
    }

    public boolean owns(UUID id) {
        return scenes.containsKey(id);
    }

    /**
     * Linear scan over all scenes. Because start rejects players for whom this is true, each
     * player owns at most one scene.
     */
    public boolean active(UUID player) {
        return scenes.values().stream().anyMatch(cargo -> cargo.owner.equals(player));
    }

    /**
     * Scores a stack for throwing, where 0 means it is never chosen. Any stack that fails one of
     * the first four checks, including the NEVER_THROW tag, scores 0. Higher scores are thrown
     * first.
     */
    public static int value(ItemStack stack) {
        if (
                stack.m_41619_()
                        || stack.m_41782_()
                        || stack.m_41763_()
                        || stack.m_204117_(NEVER_THROW)
        ) {
            return 0;
        }
        if (stack.m_150930_(Items.f_42415_)) {
            return 100;
        }
        if (stack.m_150930_(Items.f_42616_)) {
            return 90;
        }
        if (stack.m_150930_(Items.f_42417_)) {
            return 70;
        }
        if (stack.m_150930_(Items.f_42416_)) {
            return 60;
        }
        if (stack.m_150930_(Items.f_42534_)) {
            return 40;
        }
        if (stack.m_150930_(Items.f_42451_)) {
            return 30;
        }
        if (stack.m_150930_(Items.f_151052_)) {
            return 20;
        }
        if (stack.m_150930_(Items.f_42413_) || stack.m_150930_(Items.f_42692_)) {
            return 10;
        }
        // Anything unlisted scores 5 if ChestInteractions counts it as food, otherwise 0.
        return ChestInteractions.food(stack) ? 5 : 0;
    }

    /**
     * Decodes the cargo's tag into a new 27-slot list. Edits to the list reach cargo.data only
     * when written back, as throwOne does.
     */
    private static NonNullList<ItemStack> items(Cargo cargo) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
        ContainerHelper.m_18980_(cargo.data, items);
        return items;
    }

    /**
     * Preview of what throwOne would throw, without changing the cargo. Returns an empty stack for
     * an unknown scene or when no slot scores above 0.
     */
    public ItemStack next(UUID id) {
        Cargo cargo = scenes.get(id);
        if (cargo == null) {
            return ItemStack.f_41583_;
        }
        NonNullList<ItemStack> items = items(cargo);
        int chosen = -1;
        int best = 0;
        for (int i = 0; i < 27; i++) {
            int score = value(items.get(i));
            // The strict comparison keeps the first slot among equal scores. For example, with 30
            // in slot 4 and in slot 9, slot 4 is chosen.
            if (score > best) {
                best = score;
                chosen = i;
            }
        }
        if (chosen < 0) {
            return ItemStack.f_41583_;
        }
        // A one-count copy, so the caller cannot alter the stored stack.
        ItemStack shown = items.get(chosen).m_41777_();
        shown.m_41764_(1);
        return shown;
    }

    /**
     * Throws only at the scene's owner and uses the same slot choice as next. The cargo loses an
     * item only after the projectile is added.
     */
    public boolean throwOne(JealousChest actor, ServerPlayer target) {
        ServerLevel level = (ServerLevel) actor.m_9236_();
        Cargo cargo = scenes.get(actor.m_20148_());
        if (cargo == null || !cargo.owner.equals(target.m_20148_())) {
            return false;
        }
        NonNullList<ItemStack> items = items(cargo);
        int chosen = -1;
        int best = 0;
        for (int i = 0; i < 27; i++) {
            int score = value(items.get(i));
            if (score > best) {
                best = score;
                chosen = i;
            }
        }
        if (chosen < 0) {
            return false;
        }
        ItemStack shown = items.get(chosen).m_41777_();
        shown.m_41764_(1);
        ChestThrownItem shot = TsundereBlocks.CHEST_THROWN_ITEM.get().m_20615_(level);
        if (shot == null) {
            return false;
        }
        shot.m_37446_(shown);
        shot.m_5602_(actor);
        shot.target(target.m_20148_());
        // Launches from 0.8 above the actor and aims at a point 0.9 above the target's position.
        shot.m_6034_(actor.m_20185_(), actor.m_20186_() + 0.8, actor.m_20189_());
        Vec3 path = target.m_20182_().m_82520_(0, 0.9, 0).m_82546_(shot.m_20182_());
        double distance = path.m_82553_();
        // Example: at a distance of 7.31 the flight is 10, so 0.006 × 100 = 0.6 is added to the
        // vertical component.
        double flight = distance / THROW_SPEED;
        // aim higher the longer the flight, to offset gravity
        shot.m_6686_(path.f_82479_, path.f_82480_ + 0.006 * flight * flight, path.f_82481_, THROW_SPEED, 0);
        // A failed spawn returns before the decrement, so no item is lost.
        if (!level.m_7967_(shot)) {
            return false;
        }
        // Removes one item from the slot and re-encodes the list into cargo.data, which is the
        // stored copy of the chest.
        items.get(chosen).m_41774_(1);
        ContainerHelper.m_18973_(cargo.data, items);
        m_77762_();
        return true;
    }

    /**
     * Same as the two-argument form with flower false.
     */
    public JealousChest start(ServerPlayer p) {
        return start(p, false);
    }

    /**
     * Returns the new actor, or null with failureReason set to "player", "active", "no_home",
     * "open", "ammo" or "space".
     */
    public JealousChest start(ServerPlayer p, boolean flower) {
        ServerLevel level = p.m_284548_();
        failure = "no_home";
        if (p.m_5833_() || !p.m_6084_()) {
            return reject("player");
        }
        // Since there is one instance per level, a level holds at most 16 scenes at once.
        if (scenes.size() >= 16 || active(p.m_20148_())) {
            return reject("active");
        }
        Bonds bonds = Bonds.get(level);
        Bonds.Home home = null;
        ChestBlockEntity chest = null;
        ServerLevel source = null;
        List<Bonds.Home> homes = bonds.sceneHomes(level, p.m_20148_());
        if (homes.isEmpty()) {
            return reject("no_home");
        }
        // first scan only loaded homes, then load at most one unloaded home
        for (int scan = 0; scan < 2 && home == null; scan++) {
            for (Bonds.Home option : homes) {
                ServerLevel found = homeLevel(level, option.dimension());
                if (found == null) {
                    continue;
                }
                boolean loaded = found.m_46805_(option.pos());
                // Pass 0 skips unloaded homes and pass 1 skips loaded ones. Both passes skip homes
                // whose bond owner is not this player or that fail the level check for this player
                // at that position.
                if ((scan == 0 && !loaded) || (scan == 1 && loaded)
                        || !p.m_20148_().equals(bonds.owner(option.id()))
                        || !found.m_7966_(p, option.pos())) {
                    continue;
                }
                if (scan == 1) found.m_46745_(option.pos());
                // Not a chest, a bond id that does not match, or half of a double chest all count
                // as "no_home".
                if (!(found.m_7702_(option.pos()) instanceof ChestBlockEntity candidate)
                        || !option.id().equals(bonds.object(found, option.pos()))
                        || found.m_8055_(option.pos()).m_61143_(ChestBlock.f_51479_)
                        != ChestType.SINGLE) {
                    failure = "no_home";
                } else if (ChestBlockEntity.m_59086_(found, option.pos()) > 0
                        || !candidate.m_187482_().m_128461_("Lock").isEmpty()) {
                    failure = "open";
                } else {
                    // The chest needs at least one slot that scores above 0 to have something to
                    // throw.
                    boolean enough = false;
                    for (int slot = 0; slot < 27; slot++) {
                        if (value(candidate.m_8020_(slot)) > 0) {
                            enough = true;
                            break;
                        }
                    }
                    if (enough) {
                        home = option;
                        chest = candidate;
                        source = found;
                        break;
                    }
                    // Later homes overwrite failure, so the reason reflects the last home
                    // examined.
                    failure = "ammo";
                }
                // In the second pass the loop stops after the first eligible unloaded home,
                // whatever its outcome.
                if (scan == 1) break;
            }
        }
        // failure already holds the reason from the last home examined.
        if (home == null) return null;
        JealousChest actor = TsundereBlocks.JEALOUS_CHEST.get().m_20615_(level);
        if (actor == null) return reject("space");
        Vec3 landing = spawnPoint(p, actor);
        // No standing spot was found, so the unspawned actor is discarded.
        if (landing == null) {
            actor.m_146870_();
            return reject("space");
        }
        BlockState state = source.m_8055_(home.pos());
        // The snapshot is taken before the block is cleared, while the chest's data still exists.
        Cargo cargo = new Cargo(home.pos(), state, chest.m_187480_(), p.m_20148_(), home.dimension());
        actor.begin(p.m_20148_(), state);
        actor.flower(flower);
        actor.m_146884_(landing);
        if (!level.m_7967_(actor)) return reject("space");
        // Every player viewing this chest has their menu closed first. closing makes forcedClose
        // true during that close.
        for (ServerPlayer viewer : source.m_6907_()) {
            if (viewer.f_36096_ instanceof ChestMenu menu
                    && menu.m_39261_() == chest) {
                closing.add(viewer.m_20148_());
                try {
                    viewer.m_6915_();
                } finally {
                    closing.remove(viewer.m_20148_());
                }
            }
        }
        source.m_46747_(home.pos());
        // If the block cannot be replaced, the actor is discarded and no scene is recorded.
        if (!source.m_7731_(home.pos(), Blocks.f_50016_.m_49966_(), 3)) {
            source.m_151523_(chest);
            actor.m_146870_();
            return reject("space");
        }
        // The scene is recorded only after the block is gone, so each entry matches a removed
        // chest.
        scenes.put(actor.m_20148_(), cargo);
        m_77762_();
        AwakeChests.forget(source, home.pos());
        // The starting player's own menu is closed the same way.
        closing.add(p.m_20148_());
        try {
            p.m_6915_();
        } finally {
            closing.remove(p.m_20148_());
        }
        actor.announce(p, "chest_throw_start");
        return actor;
    }

    /**
     * Tries 5 radii × 8 turns × 5 height offsets, which gives 200 candidates, and returns the
     * first spot that passes every check, or null. The first candidate is 3 blocks out, turned π/2
     * from the flattened facing, at the player's height.
     */
    private static Vec3 spawnPoint(ServerPlayer p, JealousChest actor) {
        ServerLevel level = p.m_284548_();
        Vec3 base = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // A facing with near-zero horizontal length, such as looking straight up or down, falls
        // back to +Z.
        if (base.m_82556_() < 0.1) {
            base = new Vec3(0, 0, 1);
        }
        int[] heights = {0, -1, 1, -2, 2};
        double[] radii = {3.0, 4.0, 5.0, 2.0, 1.5};
        double[] turns = {
                Math.PI / 2,
                -Math.PI / 2,
                3 * Math.PI / 4,
                -3 * Math.PI / 4,
                Math.PI,
                Math.PI / 4,
                -Math.PI / 4,
                0
        };
        for (double radius : radii) {
            for (double turn : turns) {
                for (int drop : heights) {
                    Vec3 offset = base.m_82524_((float) turn).m_82490_(radius);
                    BlockPos foot = BlockPos.m_274446_(p.m_20182_().m_82549_(offset).m_82520_(0, drop, 0));
                    // The foot block must be loaded and inside the border, the block below must
                    // have a sturdy upward face, and the foot block must hold no fluid.
                    if (
                            level.m_46805_(foot)
                                    && level.m_6857_().m_61937_(foot)
                                    && level.m_8055_(foot.m_7495_()).m_60783_(level, foot.m_7495_(), Direction.UP)
                                    && level.m_6425_(foot).m_76178_()
                    ) {
                        // Centres the actor on the block before the box checks, which read its
                        // position.
                        actor.m_6034_(foot.m_123341_() + 0.5, foot.m_123342_(), foot.m_123343_() + 0.5);
                        // The actor's box must not overlap the player's, and both the level check
                        // on the actor and the player's check on the actor must pass.
                        if (!actor.m_20191_().m_82381_(p.m_20191_())
                                && level.m_45786_(actor)
                                && p.m_142582_(actor)) {
                            actor.m_6853_(true);
                            return actor.m_20182_();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns false and keeps the scene unless the home level exists, the home position is loaded,
     * the block state check there passes and no other living entity stands in the home block.
     */
    public boolean restore(ServerLevel level, UUID id) {
        Cargo cargo = scenes.get(id);
        if (cargo == null) return false;
        ServerLevel source = homeLevel(level, cargo.dimension);
        if (source == null || !source.m_46805_(cargo.home) || !source.m_8055_(cargo.home).m_60795_()) {
            return false;
        }
        if (!source.m_6443_(LivingEntity.class, new AABB(cargo.home), entity ->
                entity.m_6084_() && !entity.m_20148_().equals(id)).isEmpty()) {
            return false;
        }
        if (!source.m_7731_(cargo.home, cargo.state, 3)) return false;
        // If no chest block entity appears after placing, the block is removed again and the scene
        // is kept for a later retry.
        if (!(source.m_7702_(cargo.home) instanceof ChestBlockEntity chest)) {
            source.m_7471_(cargo.home, false);
            return false;
        }
        // A copy is loaded, so the stored tag stays separate from the chest.
        chest.m_142466_(cargo.data.m_6426_());
        chest.m_6596_();
        source.m_7260_(cargo.home, cargo.state, cargo.state, 3);
        CommonEvents.pacify(source, cargo.home, cargo.owner);
        // The scene is dropped only after the chest is fully back, and then the actor entity is
        // discarded.
        scenes.remove(id);
        m_77762_();
        Entity actor = level.m_8791_(id);
        if (actor != null) actor.m_146870_();
        return true;
    }

    /**
     * Calls on the home level for an unloaded home position, then tries restore. On failure the
     * actor is still discarded but the scene stays, so recover retries it on a later pass.
     */
    public void finish(ServerLevel level, UUID id) {
        Cargo cargo = scenes.get(id);
        ServerLevel source = cargo == null ? null : homeLevel(level, cargo.dimension);
        if (source != null && !source.m_46805_(cargo.home)) source.m_46745_(cargo.home);
        if (!restore(level, id)) {
            Entity actor = level.m_8791_(id);
            if (actor != null) actor.m_146870_();
        }
    }

    public void recover(ServerLevel level) {
        // Iterates over a copy because restore removes entries.
        for (UUID id : List.copyOf(scenes.keySet())) {
            if (!(level.m_8791_(id) instanceof JealousChest)) {
                restore(level, id);
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Acts once per tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs recover for every level whenever the server counter is a multiple of 20.
        if (server != null && server.m_129921_() % 20 == 0) {
            for (ServerLevel level : server.m_129785_()) {
                get(level).recover(level);
            }
        }
    }

    public static ChestTantrums load(CompoundTag tag) {
        ChestTantrums tantrums = new ChestTantrums();
        ListTag list = tag.m_128437_("Scenes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries missing either UUID are skipped, as are those whose decoded state is not a
            // ChestBlock.
            if (!entry.m_128403_("Actor") || !entry.m_128403_("Owner")) {
                continue;
            }
            BlockState state = NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(),
                    entry.m_128469_("State")
            );
            if (state.m_60734_() instanceof ChestBlock) {
                // A missing HomeDimension reads as an empty string, which homeLevel maps to the
                // level being handled.
                tantrums.scenes.put(entry.m_128342_("Actor"), new Cargo(
                        BlockPos.m_122022_(entry.m_128454_("Home")),
                        state,
                        entry.m_128469_("Cargo").m_6426_(),
                        entry.m_128342_("Owner"),
                        entry.m_128461_("HomeDimension")
                ));
            }
        }
        return tantrums;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        scenes.forEach((id, cargo) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Actor", id);
            entry.m_128362_("Owner", cargo.owner);
            entry.m_128356_("Home", cargo.home.m_121878_());
            entry.m_128359_("HomeDimension", cargo.dimension);
            entry.m_128365_("State", NbtUtils.m_129202_(cargo.state));
            entry.m_128365_("Cargo", cargo.data.m_6426_());
            list.add(entry);
        });
        tag.m_128365_("Scenes", list);
        return tag;
    }
}
