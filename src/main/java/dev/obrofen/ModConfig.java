/*
 * Declares every tunable value of the mod in one Forge config spec, built once in a static
 * initializer. Each public static field is a handle, read at run time wherever a feature checks
 * its toggle, chance or range. SPEC, built last, is the object that gets registered so the values
 * load from the config file.
 */
package dev.obrofen;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ModConfig {
  public static final ForgeConfigSpec SPEC;
  public static final ForgeConfigSpec.BooleanValue PRANK_RHYTHM;
  /**
   * Quiet bounds in seconds, each checked alone against 5..3600; the defaults 120 and 180 give the
   * usual gap range.
   */
  public static final ForgeConfigSpec.IntValue QUIET_MIN, QUIET_MAX;

  public static final ForgeConfigSpec.DoubleValue SHY_CHANCE;
  public static final ForgeConfigSpec.BooleanValue BURN_SMALL_BATCH;
  public static final ForgeConfigSpec.BooleanValue SPOIL_FOOD;
  public static final ForgeConfigSpec.BooleanValue CRAFTING_MISHAPS;
public static final ForgeConfigSpec.BooleanValue JEALOUSY;
public static final ForgeConfigSpec.BooleanValue SHY_TNT;
public static final ForgeConfigSpec.DoubleValue JEALOUS_CHANCE;
  public static final ForgeConfigSpec.DoubleValue CRAFT_CHAT, DOOR_CHAT, DOOR_SHORT;
  public static final ForgeConfigSpec.DoubleValue BED_VISIT, BED_NETHER, BED_SPEED;

  static {
    // The builder attaches each comment() to the next define only, so the order of calls below is
    // what pairs comments with keys.
    ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
    // The key name and the field name differ; code reads SHY_CHANCE while the file stores
    // shyVeinChance.
    SHY_CHANCE       = b.comment("Chance after the first discovered vein. The first new vein per player is shy.").defineInRange("shyVeinChance", 0.17, 0.0, 1.0);
    BURN_SMALL_BATCH = b.comment("On close, burn 1-2 remaining fuel items and briefly ignite the player nonlethally.").define("burnSmallBatch", true);
    SPOIL_FOOD        = b.comment("On closing a cooking furnace, rarely burn ONE edible output. First eligible event guaranteed; 6% afterwards, 6000-tick cooldown per furnace. No ore/material loss.").define("furnaceFoodSpoiling", true);
    CRAFTING_MISHAPS  = b.comment("Workbench mischief including ingredient moves and result games. Shift also triggers events.").define("craftingMishaps", true);
    JEALOUSY          = b.comment("Home chest cameo can break another single chest, spilling vanilla drops. Respects ownership, BreakEvent and mobGriefing. Dedicated: only own tracked targets.").define("jealousChestAmbush", true);
    // Defined with no comment of its own; the text just above it belongs to jealousChestAmbush.
    JEALOUS_CHANCE   = b.defineInRange("jealousAmbushChance", 0.18, 0.0, 1.0);
    SHY_TNT          = b.comment("Primed vanilla TNT is shy: watched TNT holds its blast, ready after 80 ticks. Observers: living awake non-spectators within 32 blocks, front view and clear line of sight.").define("shyTnt", true);
    PRANK_RHYTHM     = b.comment("Soft per-player pacing: low phases lengthen gaps, never mute reactions. Explicit rhythm quiet still pauses random pranks.").define("prankRhythmEnabled", true);
    QUIET_MIN        = b.defineInRange("prankQuietMinSeconds", 120, 5, 3600);
    QUIET_MAX        = b.defineInRange("prankQuietMaxSeconds", 180, 5, 3600);
    // All these chances are clamped to 0..1. The bed speed multiplier is limited to 0.8..2.0 with
    // default 1.4, so its floor matches the chase's 0.8 start.
    CRAFT_CHAT=b.comment("Probability for routine workbench return/empty-visit dialogue. 0 disables, 1 always permits after normal cooldowns. Mishap reactions unchanged.").defineInRange("workbenchRoutineSpeechChance",0.5,0,1); DOOR_CHAT=b.comment("Probability of ordinary door passage speech. Slaps/grabs are independent.").defineInRange("doorPassageSpeechChance",0.5,0,1); DOOR_SHORT=b.comment("Share of short lines when both short and long situational lines exist.").defineInRange("doorShortLineChance",0.7,0,1); BED_VISIT=b.comment("Distant visit probability once per eligible world night. 0 disables distant Overworld visits.").defineInRange("bedDistantVisitChance",0.4,0,1); BED_NETHER=b.comment("Nether visit probability per Overworld night. 0 disables Nether visits.").defineInRange("bedNetherVisitChance",0.2,0,1); BED_SPEED=b.comment("Maximum chase speed relative to player sprint; starts at 0.8 and accelerates over 2 seconds.").defineInRange("bedMaxSprintMultiplier",1.4,0.8,2.0);
    // build must come after every define, since values defined later would not be in SPEC.
    SPEC = b.build();
  }
  /**
   * Holder for static handles only; it has no instances.
   */
  private ModConfig() {}
}
