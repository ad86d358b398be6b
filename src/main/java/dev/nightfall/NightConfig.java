/*
 * Declares the mod's server configuration as one spec that is built once, in a static initializer.
 * Each public handle is bound to a key inside a named section (darkness, moss, hell, centipede,
 * rearghost, slotPollution, nightMusic, story). Ranged entries carry a default plus inclusive
 * bounds. Other code reads settings through these handles. SPEC is created only after every
 * section is defined, and the mod entry point registers it as a SERVER config.
 */
package dev.nightfall;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class NightConfig {
    /**
     * Assigned last in the static block, so it contains every entry defined before it; the handle
     * fields below are only meaningful through this spec once it is registered and loaded.
     */
    public static final ModConfigSpec SPEC;
    /**
     * ENABLED and DARKNESS_ACTIVE share the darkness section, as keys enabled and active, so their
     * config paths are darkness.enabled and darkness.active.
     */
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue DARKNESS_ACTIVE;
    public static final ModConfigSpec.BooleanValue MOSS_ACTIVE;
    public static final ModConfigSpec.BooleanValue CENTIPEDE_ACTIVE;
    public static final ModConfigSpec.BooleanValue CENTIPEDE_DEBUG;
    public static final ModConfigSpec.BooleanValue CENTIPEDE_SPAWNING;
    public static final ModConfigSpec.BooleanValue CENTIPEDE_SOUND_ENABLED;
    public static final ModConfigSpec.DoubleValue CENTIPEDE_SOUND_VOLUME;
    public static final ModConfigSpec.BooleanValue NIGHT_MUSIC_ACTIVE;
    public static final ModConfigSpec.IntValue INTERVAL;
    public static final ModConfigSpec.IntValue ATTEMPTS;
    public static final ModConfigSpec.IntValue RADIUS;
    public static final ModConfigSpec.IntValue CAP;
    public static final ModConfigSpec.BooleanValue MOSS_ENABLED;
    public static final ModConfigSpec.IntValue MOSS_INTERVAL;
    public static final ModConfigSpec.BooleanValue STORY_TRAVEL;
    public static final ModConfigSpec.BooleanValue STORY_EVENTS;
    public static final ModConfigSpec.BooleanValue HELL_ANIMALS;
    public static final ModConfigSpec.IntValue STORY_EVENT_INTERVAL;
    public static final ModConfigSpec.DoubleValue STORY_EVENT_CHANCE;
    public static final ModConfigSpec.BooleanValue REARGHOST_ACTIVE;
    public static final ModConfigSpec.BooleanValue REARGHOST_SPAWNING;
    public static final ModConfigSpec.DoubleValue REARGHOST_CHANCE;
    public static final ModConfigSpec.DoubleValue REARGHOST_TORCH_CHANCE;
    public static final ModConfigSpec.BooleanValue SLOT_POLLUTION_ACTIVE;
    public static final ModConfigSpec.IntValue SLOT_POLLUTION_EPOCH;

    static {
        // The builder tracks a current path: push opens a section, so the next define becomes
        // darkness.active, and so on. Each push needs its pop before the next section opens;
        // without it, later sections would nest inside the earlier one and their keys would move.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("darkness");
        DARKNESS_ACTIVE = b.comment("Master switch: disable all Darkness spawning, existence and attacks.").define("active", true);
        ENABLED = b.comment("Enable natural Darkness spawning; daylight cleanup always remains active.").define("enabled", true);
        // Inclusive range 1 to 1200 ticks, at 20 ticks per second: the default of 20 is one batch
        // per second, and the maximum is one per minute.
        INTERVAL = b.comment("Ticks between bounded spawn batches (20 ticks = 1 second).").defineInRange("intervalTicks", 20, 1, 1200);
        ATTEMPTS = b.comment("Attempts per eligible player per batch: first exact player position, remaining attempts use bounded random columns.").defineInRange("attemptsPerPlayer", 8, 1, 64);
        // The accepted range is 8 to 128 blocks, default 96.
        RADIUS = b.comment("Maximum 3D distance from an eligible player; minimum is zero.").defineInRange("maxDistance", 96, 8, 128);
        CAP = b.comment("Hard per-dimension cap for loaded Darkness entities, including manual summons.").defineInRange("dimensionCap", 32, 1, 256);
        b.pop();
        b.push("moss");
        MOSS_ACTIVE = b.comment("Master switch: disable all moss infection and clear existing infections.").define("active", true);
        MOSS_ENABLED = b.comment("Enable random nighttime moss infection; existing growth and dawn cleanup remain active.").define("enabled", true);
        // Inclusive range of 1 to 3600 seconds, so the slowest setting is one attempt per player
        // per hour.
        MOSS_INTERVAL = b.comment("Seconds between infection attempts per survival/adventure player. No spreading between blocks.").defineInRange("intervalSeconds", 4, 1, 3600);
        b.pop();
        b.push("hell");
        HELL_ANIMALS = b.comment("Sparse cattle, sheep, chickens and pigs on Hell grassland; does not remove existing animals.").define("animals", true);
        b.pop();
        b.push("centipede");
        CENTIPEDE_ACTIVE = b.comment("Master switch for the command-spawned surface crawler prototype.").define("active", true);
        CENTIPEDE_DEBUG = b.comment("Report centipede natural spawns and removal to operators and server log.").define("debug", false);
        CENTIPEDE_SPAWNING = b.comment("Enable bounded underground natural spawning.").define("spawning", true);
        CENTIPEDE_SOUND_ENABLED = b.comment("Enable layered centipede movement foley.").define("soundEnabled", true);
        // A multiplier from 0.0 to 2.0, so 0.0 silences the foley and 2.0 doubles the default
        // level of 1.0.
        CENTIPEDE_SOUND_VOLUME = b.comment("Centipede movement volume multiplier, synchronized to tracking clients.")
                .defineInRange("soundVolume", 1.0, 0.0, 2.0);
        b.pop();
        b.push("rearghost");
        REARGHOST_ACTIVE = b.comment("Master switch for rear ghost attachment.").define("active", true);
        REARGHOST_SPAWNING = b.comment("Check natural attachment every second at night.").define("spawning", true);
        // At the default 0.02 checked once a second, an eligible player averages one attachment in
        // about 50 seconds of eligibility.
        REARGHOST_CHANCE = b.comment("Per eligible dark player probability each second.").defineInRange("chance", 0.02, 0.0, 1.0);
        REARGHOST_TORCH_CHANCE = b.comment("Chance to remove one unseen torch, fire or lantern within"
                + "32 blocks every five seconds.").defineInRange("torchChance", 0.5, 0.0, 1.0);
        b.pop();
        b.push("slotPollution");
        SLOT_POLLUTION_ACTIVE = b.comment("Enable player inventory slot pollution. No natural trigger yet.").define("active", true);
        // An int, bounded from 0 to Integer.MAX_VALUE, so it can never be set negative; it starts
        // at 0.
        SLOT_POLLUTION_EPOCH = b.comment("Clear generation, including offline players; managed by the enabled command.").defineInRange("epoch", 0, 0, Integer.MAX_VALUE);
        b.pop();
        b.push("nightMusic");
        NIGHT_MUSIC_ACTIVE = b.comment("Corrupt naturally playing vanilla background music at night; preserve original music schedule.")
                .define("active", true);
        b.pop();
        b.push("story");
        STORY_TRAVEL = b.comment("Legacy setting. Automatic nighttime entry is retired; ignored.").define("automaticTravel", false);
        STORY_EVENTS = b.comment("Legacy setting. Automatic random events are suspended; ignored.").define("randomEvents", false);
        // With the defaults of 60 seconds and 0.05, a player gets one roll a minute and about one
        // success in twenty rolls.
        STORY_EVENT_INTERVAL = b.comment("Seconds between personal event rolls.").defineInRange("eventIntervalSeconds", 60, 1, 3600);
        STORY_EVENT_CHANCE = b.comment("Probability per eligible event roll.").defineInRange("eventChance", 0.05, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Never instantiated; the class is only a holder for its static handles.
     */
    private NightConfig() {}
}
