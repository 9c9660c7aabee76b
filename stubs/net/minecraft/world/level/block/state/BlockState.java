// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with fixed property values; one canonical instance per combination. */
public class BlockState {
    private final Block block;
    private final StateDefinition definition;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, StateDefinition definition, Map<Property<?>, Comparable<?>> values) {
        this.block = block; this.definition = definition; this.values = values;
    }

    public Block m_60734_() { return block; }
    public Map<Property<?>, Comparable<?>> values() { return values; }
    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.values().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + this);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return definition.find(m);
    }

    /** Sets a property from its text form (for typed block states such as chest[type=left]). */
    public BlockState with(String name, String value) {
        for (Property<?> p : values.keySet()) if (p.name().equals(name)) return withParsed(p, value);
        throw new IllegalArgumentException("No property " + name + " in " + this);
    }

    private <T extends Comparable<T>> BlockState withParsed(Property<T> p, String value) {
        return m_61124_(p, p.parse(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + p)));
    }

    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_204336_(TagKey<Block> tag) { return block.tags().contains(tag); }
    public boolean m_60795_() { return block.isAir(); }
    public FluidState m_60819_() { return block.fluidState(this); }
    public List<double[]> boxes() { return block.boxes(this); }
    public boolean fullCube() { List<double[]> b = boxes(); return b.size() == 1 && Arrays.equals(b.get(0), Block.CUBE); }
    /**
     * Level and position are ignored here; the shape comes from the state's boxes alone.
     */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return Block.toShape(boxes()); }
    /**
     * Ignores the face: a full cube counts as sturdy on every side and any other shape on none,
     * whereas the game tests the shape on that face.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return fullCube(); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return fullCube() && block.opaque(); }
    public boolean hasBlockEntity() { return block.hasEntity(); }
    public int getExpDrop(Level level, net.minecraft.util.RandomSource random, BlockPos pos, int fortune, int silkTouch) {
        return silkTouch > 0 ? 0 : block.experience(random);
    }
    public net.minecraft.world.InteractionResult m_60664_(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    /**
     * The face is dropped and the state is not passed on here, while Forge hands both to the
     * block.
     */
    public void onCaughtFire(Level level, BlockPos pos, Direction face, LivingEntity igniter) { block.onCaughtFire(level, pos, igniter); }

    @Override public String toString() {
        StringBuilder s = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            values.forEach((p, v) -> j.add(p.name() + "=" + name(p, v)));
            s.append(j);
        }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.valueName((T) v); }
}
