// Stand-in for Minecraft's GameRules: named boolean and integer rules with their values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOFIRETICK = bool("doFireTick", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = bool("doMobLoot", true);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = bool("doTileDrops", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
    }

    private static Key<BooleanValue> bool(String id, boolean value) {
        return new Key<>(id, () -> new BooleanValue(value));
    }

    private static Key<IntegerValue> integer(String id, int value) {
        return new Key<>(id, () -> new IntegerValue(value));
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Rules are made on first read from the key's default; Minecraft builds every registered
        // rule when GameRules is constructed.
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public GameRules copy() {
        GameRules out = new GameRules();
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) out.rules.put(e.getKey(), e.getValue().copy());
        return out;
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Supplier<T> factory;

        Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract T copy();

        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * Only stores the value; Minecraft's set also calls onChanged, which runs the rule's
         * change callback for the server.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        protected BooleanValue copy() {
            return new BooleanValue(value);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        /**
         * As with BooleanValue.set, no change callback runs here, unlike Minecraft.
         */
        public void set(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        protected IntegerValue copy() {
            return new IntegerValue(value);
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
