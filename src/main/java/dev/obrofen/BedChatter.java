package dev.obrofen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/** Independent bag of bed voices. */
public final class BedChatter {
  public record Line(String caption, String sound, boolean compliment) {}

  private static final String[] SOUNDS = {
    "ara", "ara2", "yes", "iiyo", "play", "care", "hit", "waiting",
    "dont_blame", "question", "what", "try"
  };

  private final List<Integer> bag = new ArrayList<>();
  private final Map<Integer, Integer> variants = new HashMap<>();
  private String previous = "";

  private void fill(RandomSource random) {
    for (int i = 0; i < SOUNDS.length; i++) bag.add(i);
    // Fisher-Yates shuffle so each of the 12 ids is drawn once per bag.
    for (int i = bag.size() - 1; i > 0; i--) Collections.swap(bag, i, random.m_188503_(i + 1));
  }

  public Line next(RandomSource random) {
    if (bag.isEmpty()) fill(random);
    int index = 0;
    while (index < bag.size() - 1 && ("bed_" + SOUNDS[bag.get(index)]).equals(previous)) index++;
    int id = bag.remove(index);
    int last = variants.getOrDefault(id, 0);
    int variant = 1 + random.m_188503_(3);
    // Avoid repeating the previous variant of this line.
    if (variant == last) variant = variant % 3 + 1;
    variants.put(id, variant);
    previous = "bed_" + SOUNDS[id];
    // The first four sounds are flagged as compliments.
    return new Line("bed_talk_" + id + "_" + variant, previous, id < 4);
  }

  /** Records a sound that was just played so the next line does not repeat it; bed_ok counts as bed_iiyo. */
  public void heard(String sound) {
    previous = sound.equals("bed_ok") ? "bed_iiyo" : sound;
  }
}
