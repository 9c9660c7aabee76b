package dev.obrofen;

/** Constants and rules for the living bed. */
public final class BedRules {
  public static final int SLAP_TICKS = 30; // 1.50 seconds
  public static final int SCENE_TICKS = 80; // 4 seconds
  public static final int RECAPTURE_TICKS = 20;
  public static final int RECOVERY_TICKS = 4;
  public static final float CLICK_GAIN = 0.24f;
  public static final float DECAY = 0.005f;

  public static float decay(float value) {
    // Clamped at 0, so 200 decay steps empty a full value of 1.
    return Math.max(0f, value - DECAY);
  }

  public static float click(float value) {
    // Clamped at 1; five clicks from 0 already reach the cap.
    return Math.min(1f, value + CLICK_GAIN);
  }

  /** Ramps linearly from 0.8 to the configured bed speed over the first 40 chase ticks. */
  public static double acceleration(int chaseTicks) {
    // Negative ticks clamp to 0; at tick 20 the ramp is 0.5, halfway between 0.8 and the
    // configured speed.
    double ramp = Math.min(1.0, Math.max(0, chaseTicks) / 40.0);
    return 0.80 + ramp * (ModConfig.BED_SPEED.get() - 0.80);
  }

  private BedRules() {}
}
