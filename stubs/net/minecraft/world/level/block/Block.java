// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block kind. Plain blocks are full opaque cubes that drop themselves; Blocks configures the rest. */
public class Block implements ItemLike {
    public static final double[] CUBE = {0, 0, 0, 1, 1, 1};
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();
    /** Host plumbing: global loot modifiers applied to every block's drops. */
    public static BiFunction<List<ItemStack>, LootContext, List<ItemStack>> lootModifiers = (drops, context) -> drops;

    private final StateDefinition definition;
    private BlockState defaultState;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private List<double[]> shape = List.of(CUBE);
    private boolean air, opaque = true, collides = true;
    private float resistance = 3;
    private Fluid fluid = Fluids.f_76191_;
    private String drop;
    private int dropMin = 1, dropMax = 1, xpMin, xpMax;

    public Block(Property<?>... properties) {
        definition = new StateDefinition(this, properties);
        defaultState = definition.m_61056_().get(0);
        for (BlockState s : definition.m_61056_()) { IDS.put(s, BY_ID.size()); BY_ID.add(s); }
    }

    // Configuration used by Blocks.
    public Block shape(double... pixels) { List<double[]> l = new ArrayList<>(); for (int i = 0; i + 5 < pixels.length; i += 6) l.add(box(pixels, i)); shape = l; return this; }
    public Block air() { air = true; opaque = false; collides = false; shape = List.of(); drop = ""; resistance = 0; return this; }
    public Block transparent() { opaque = false; return this; }
    public Block noCollision() { collides = false; opaque = false; return this; }
    public Block resistance(float r) { resistance = r; return this; }
    public Block fluid(Fluid f) { fluid = f; return noCollision().drops(""); }
    public Block drops(String id) { drop = id; return this; }
    public Block drops(String id, int min, int max) { dropMin = min; dropMax = max; return drops(id); }
    public Block xp(int min, int max) { xpMin = min; xpMax = max; return this; }
    @SafeVarargs public final Block tag(TagKey<Block>... keys) { tags.addAll(Arrays.asList(keys)); return this; }
    protected void registerDefault(BlockState s) { defaultState = s; }
    static double[] box(double[] px, int i) { double[] b = new double[6]; for (int k = 0; k < 6; k++) b[k] = px[i + k] / 16; return b; }

    public BlockState m_49966_() { return defaultState; }
    public StateDefinition m_49965_() { return definition; }
    public Set<TagKey<Block>> tags() { return tags; }
    public boolean isAir() { return air; }
    public boolean opaque() { return opaque; }
    public float resistance() { return resistance; }
    public FluidState fluidState(BlockState s) { return fluid.m_76145_(); }
    /** The boxes of this state's outline, in block units (0..1). */
    public List<double[]> boxes(BlockState s) { return shape; }
    public List<double[]> collisionBoxes(BlockState s) { return collides ? boxes(s) : List.of(); }
    public int experience(RandomSource r) { return xpMax <= 0 ? 0 : xpMin + r.m_188503_(xpMax - xpMin + 1); }

    public boolean hasEntity() { return false; }
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    /** Called on a block when its neighbour in direction dir changed; returns its new state. */
    public BlockState updateShape(BlockState self, Direction dir, BlockState neighbour) { return self; }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public void onCaughtFire(Level level, BlockPos pos, LivingEntity igniter) {}
    /** A right click on the block; PASS lets the held item act. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    protected static InteractionResult open(Level level, Player player, MenuProvider menu) {
        if (menu != null && player instanceof ServerPlayer sp) sp.m_5893_(menu);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    protected boolean dropsFrom(BlockState s) { return true; }

    public static int m_49956_(BlockState s) { return s == null ? 0 : IDS.getOrDefault(s, 0); }
    public static BlockState m_49803_(int id) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.f_50016_.m_49966_(); }

    /**
     * Looks up the item registered under the block's own id, or air if there is none, whereas the
     * game maps blocks to items through the block items, so there a block can share an item
     * registered under another id.
     */
    @Override public Item m_5456_() { return item(BuiltInRegistries.BLOCK.m_7981_(this)); }
    private static Item item(ResourceLocation id) { Item air = net.minecraft.world.item.Items.f_41852_, i = id == null ? null : BuiltInRegistries.ITEM.m_7745_(id); return i == null ? air : i; }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        Block b = state.m_60734_();
        List<ItemStack> drops = new ArrayList<>();
        // The stub's own drop ignores the tool. Silk touch and fortune have no effect, and a block
        // that needs a tool still drops, unlike the game's loot tables.
        if (b.dropsFrom(state) && !"".equals(b.drop)) {
            Item item = b.drop == null ? b.m_5456_() : item(new ResourceLocation(b.drop));
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_()) { stack.m_41764_(b.dropMin + level.f_46441_.m_188503_(b.dropMax - b.dropMin + 1)); drops.add(stack); }
        }
        LootContext context = new LootContext(level).with(LootContextParams.f_81460_, Vec3.m_82512_(pos)).with(LootContextParams.f_81461_, state)
                .with(LootContextParams.f_81462_, be).with(LootContextParams.THIS_ENTITY, breaker).with(LootContextParams.TOOL, tool);
        return lootModifiers.apply(drops, context);
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Unlike the game, this does not check the doTileDrops game rule, so items spawn even when
        // block drops are turned off.
        if (level.f_46443_ || stack.m_41619_()) return;
        RandomSource r = level.f_46441_;
        ItemEntity e = new ItemEntity(level, pos.m_123341_() + 0.25 + r.m_188500_() * 0.5, pos.m_123342_() + 0.25 + r.m_188500_() * 0.5,
                pos.m_123343_() + 0.25 + r.m_188500_() * 0.5, stack);
        e.m_32010_(10);
        level.m_7967_(e);
    }

    /** Host plumbing: the state named like minecraft:chest[facing=east,type=left] (namespace optional). */
    public static BlockState parse(String text) {
        int b = text.indexOf('[');
        ResourceLocation id = new ResourceLocation(b < 0 ? text : text.substring(0, b));
        if (!BuiltInRegistries.BLOCK.m_6566_().contains(id)) throw new IllegalArgumentException("Unknown block " + id);
        BlockState s = BuiltInRegistries.BLOCK.m_7745_(id).m_49966_();
        if (b >= 0) for (String kv : text.substring(b + 1, text.lastIndexOf(']')).split(",")) {
            if (kv.isBlank()) continue;
            String[] p = kv.split("=", 2);
            s = s.with(p[0].trim(), p.length > 1 ? p[1].trim() : "");
        }
        return s;
    }

    public static VoxelShape toShape(List<double[]> boxes) { return new VoxelShape(boxes.stream().map(b -> new net.minecraft.world.phys.AABB(b[0], b[1], b[2], b[3], b[4], b[5])).toList()); }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this); return id == null ? "Block" : id.toString(); }
}
