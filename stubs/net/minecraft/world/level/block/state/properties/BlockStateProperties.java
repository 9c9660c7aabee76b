// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing", true);
    public static final BooleanProperty LIT = new BooleanProperty("lit");
    public static final BooleanProperty OPEN = new BooleanProperty("open");
    public static final BooleanProperty POWERED = new BooleanProperty("powered");
    public static final BooleanProperty OCCUPIED = new BooleanProperty("occupied");
    public static final BooleanProperty WATERLOGGED = new BooleanProperty("waterlogged");
    public static final EnumProperty<BedPart> BED_PART = new EnumProperty<>("part", BedPart.class);
    public static final EnumProperty<ChestType> CHEST_TYPE = new EnumProperty<>("type", ChestType.class);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = new EnumProperty<>("half", DoubleBlockHalf.class);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = new EnumProperty<>("hinge", DoorHingeSide.class);
}
