/*
 * Stores the NPC's server-wide state as SavedData on the overworld: the active NPC and its place,
 * spawn timing, favor, tuning values, per-player intro steps, gifts received and the gift unlock
 * flag. get loads the single instance or creates it with defaults. load clamps each number to its
 * range and migrates older tags by their version fields, which save writes so each migration
 * applies once. The intro, favor and unlockGifts setters mark the data dirty, but callers writing
 * public fields directly do not.
 */
package dev.nightfall.npc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class NightNpcState extends SavedData {
  public static final int INTRO_LENGTH = 6;
  public UUID active; public boolean initialized, enabled = true; public long expires, nextRoll;
  public String activeDimension = ""; public long activePosition; public int favor;
  /**
   * True once any player has heard at least the first introduction line.
   */
  public boolean acquainted() { return introductions.values().stream().anyMatch(step -> step > 0); }
  /**
   * Defaults apply when a saved tag lacks the key.
   */
  public int rollSeconds = 30, idleSeconds = 120, followFavor = 100; public double spawnChance = 0.15, sleepChance = 1.0, repeatSleepChance = 0.25;
  public final Map<UUID,Integer> introductions = new HashMap<>();
  public final Set<String> gifts = new HashSet<>();
  public boolean giftUnlocked;

  public boolean giftsUnlocked() { return giftUnlocked; }

  public void unlockGifts() {
    if (!giftUnlocked) { giftUnlocked = true; setDirty(); }
  }
  public static NightNpcState get(MinecraftServer server) {
    return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(NightNpcState::new, NightNpcState::load), "nightfall_night_npc");
  }

  public int intro(UUID id) { return introductions.getOrDefault(id, 0); }
  /**
   * Steps are clamped to 0..6, so six means finished.
   */
  public void intro(UUID id, int step) { introductions.put(id, Math.clamp(step, 0, INTRO_LENGTH)); setDirty(); }
  /**
   * Lifetime in ticks: idleSeconds 120 and favor 50 give (120 + 150) * 20 = 5400.
   */
  public long lifetime() { return (idleSeconds + Math.min(100, favor) * 3) * 20L; }
  /**
   * Spawn chance grows with favor and is capped at 0.9: 0.15 at favor 0, 0.15 * 3 = 0.45 at favor
   * 100.
   */
  public double chance() { return Math.min(0.9, spawnChance * (1 + Math.max(0, favor) / 50.0)); }
  public void favor(int value) { favor = Math.clamp(value, 0, 100); setDirty(); }

  public static NightNpcState load(CompoundTag tag, HolderLookup.Provider registries) {
    NightNpcState data = new NightNpcState();
    data.initialized = tag.getBoolean("Initialized");
    if (tag.hasUUID("Active")) data.active = tag.getUUID("Active");
    data.expires = tag.getLong("Expires");
    data.nextRoll = tag.getLong("NextRoll");
    // A missing Enabled key counts as enabled.
    data.enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
    data.favor = Math.clamp(tag.getInt("Favor"), 0, 100);
    data.activeDimension = tag.getString("ActiveDimension");
    data.activePosition = tag.getLong("ActivePosition");
    if (tag.contains("RollSeconds")) data.rollSeconds = Math.clamp(tag.getInt("RollSeconds"), 1, 3600);
    if (tag.contains("IdleSeconds")) data.idleSeconds = Math.clamp(tag.getInt("IdleSeconds"), 10, 3600);
    if (tag.contains("FollowFavor")) data.followFavor = Math.clamp(tag.getInt("FollowFavor"), 0, 100);
    // Tags without FollowPolicyVersion 1 that hold followFavor 50 are raised to 100, and marking
    // dirty makes save record the version.
    if (tag.getInt("FollowPolicyVersion") < 1 && data.followFavor == 50) { data.followFavor = 100; data.setDirty(); }
    if (tag.contains("SpawnChance")) data.spawnChance = Math.clamp(tag.getDouble("SpawnChance"), 0, 1);
    // SleepChance is read only from tags with SleepPolicyVersion 1 or higher; older tags keep the
    // default 1.0.
    if (tag.getInt("SleepPolicyVersion") >= 1 && tag.contains("SleepChance")) data.sleepChance = Math.clamp(tag.getDouble("SleepChance"), 0, 1);
    if (tag.contains("RepeatSleepChance")) data.repeatSleepChance = Math.clamp(tag.getDouble("RepeatSleepChance"), 0, 1);
    ListTag list = tag.getList("Introductions", Tag.TAG_COMPOUND);
    // Rows without a Player UUID are skipped; steps pass through migrateIntro using the tag's
    // IntroVersion.
    for (int i = 0; i < list.size(); i++) { CompoundTag row = list.getCompound(i); if (row.hasUUID("Player")) data.introductions.put(row.getUUID("Player"), migrateIntro(row.getInt("Step"),tag.getInt("IntroVersion"))); }
    // Either a true GiftsUnlocked flag or a non-empty GiftUnlocked list unlocks gifts.
    data.giftUnlocked = tag.getBoolean("GiftsUnlocked") || !tag.getList("GiftUnlocked", Tag.TAG_COMPOUND).isEmpty();
    ListTag gifts = tag.getList("Gifts", Tag.TAG_STRING); for (int i = 0; i < gifts.size(); i++) data.gifts.add(gifts.getString(i));
    return data;
  }


  /**
   * For versions below 2, step 3 becomes 5, 4 or more becomes 6, and lower steps stay; then the
   * result is clamped to 0..6.
   */
  private static int migrateIntro(int step, int version) {
    return Math.clamp(version < 2 ? (step >= 4 ? INTRO_LENGTH : step == 3 ? 5 : step) : step, 0, INTRO_LENGTH);
  }

  @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
    // IntroVersion 2 makes the next load keep the steps unchanged.
    tag.putString("ActiveDimension", activeDimension); tag.putLong("ActivePosition", activePosition); tag.putInt("IntroVersion", 2);
    tag.putBoolean("Initialized", initialized); tag.putBoolean("Enabled", enabled); if (active != null) tag.putUUID("Active", active);
    tag.putLong("Expires", expires); tag.putLong("NextRoll", nextRoll); tag.putInt("Favor", favor);
    tag.putInt("RollSeconds", rollSeconds); tag.putInt("IdleSeconds", idleSeconds); tag.putInt("FollowFavor", followFavor);
    tag.putInt("FollowPolicyVersion", 1);
    tag.putDouble("SpawnChance", spawnChance); tag.putDouble("SleepChance", sleepChance);
    tag.putDouble("RepeatSleepChance", repeatSleepChance); tag.putInt("SleepPolicyVersion", 1);
    ListTag list = new ListTag(); introductions.forEach((id,step) -> { CompoundTag row = new CompoundTag(); row.putUUID("Player", id); row.putInt("Step", step); list.add(row); });
    tag.put("Introductions", list);
    tag.putBoolean("GiftsUnlocked", giftUnlocked);
    // Gifts are sorted so the saved list has a stable order.
    ListTag values = new ListTag(); gifts.stream().sorted().forEach(gift -> values.add(StringTag.valueOf(gift))); tag.put("Gifts", values);
    return tag;
  }
}
