package dev.obrofen;

/** Pure, Minecraft-independent rules. */
public final class Rules {
    public static final int REFUSALS = 3;
    public static final int LIGHTER_ROLL_TICKS = 2400;
    public static final float LIGHTER_ROLL_CHANCE = 0.10f;

    public static final int ORE_TURN_TICKS = 10;
    public static final int ORE_HOLD_TICKS = 120;
    public static final int GRACE_TICKS = 160;
    public static final int MAX_ORES = 96;
    public static final int SCAN_RADIUS = 5;

    public enum ChestOpening { OPEN, PUSH, SLAM }

    private Rules() {}

    public static ChestOpening chestOpening(int roll) {
        // The roll is a percentage in 0..99.
        if (roll < 0 || roll >= 100) throw new IllegalArgumentException("Chest roll out of range");
        // Split is 30% open, 20% push, 50% slam.
        return roll < 30 ? ChestOpening.OPEN : roll < 50 ? ChestOpening.PUSH : ChestOpening.SLAM;
    }

    /** Yaw facing away from the given player offset. */
    public static float awayYaw(double playerDx, double playerDz) {
        // Negating the offset points the yaw away from the player; atan2(x, z) is the turn about
        // the vertical axis that the chest renderer applies, the game's entity yaw negated.
        return (float) Math.toDegrees(Math.atan2(-playerDx, -playerDz));
    }

    /**
     * Chest lid animation: rises to half open over the first unit of age,
     * then eases closed until age 3.
     */
    public static float lidSnap(float age) {
        // Outside 0..3 the lid is shut.
        if (age < 0 || age >= 3) return 0;
        if (age < 1) return .5f * age;
        // Age 1 to 3 maps to t 0 to 1, so the lid falls from 0.5 to 0.
        return .5f * (1 - ease((age - 1) / 2));
    }

    public static float ease(float t) {
        // Clamped so the smoothstep curve stays within 0..1.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    public static String host(String id) {
        return switch (id) {
            case "minecraft:coal_ore", "minecraft:iron_ore", "minecraft:copper_ore",
                 "minecraft:gold_ore", "minecraft:redstone_ore", "minecraft:emerald_ore",
                 "minecraft:lapis_ore", "minecraft:diamond_ore" -> "stone";
            case "minecraft:nether_gold_ore", "minecraft:nether_quartz_ore" -> "netherrack";
            // Unknown ids give an empty string, not null.
            default -> id.startsWith("minecraft:deepslate_") && id.endsWith("_ore") ? "deepslate" : "";
        };
    }

    /** Side along the dominant axis of the offset: west, east, down, up, north, south. */
    public static int away(double dx, double dy, double dz) {
        // Ties between axes fall through to the horizontal checks, and an x-z tie picks the z
        // side.
        if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > Math.abs(dz)) return dy > 0 ? 3 : 2;
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? 1 : 0;
        return dz > 0 ? 5 : 4;
    }
}
