// Stand-in for NeoForge's ModConfigSpec: config values with defaults and ranges, loaded from and saved to a plain toml file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;
    private Path file;

    ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Host step: reads the values from the file ({@code [section]} headers, {@code key = value} lines) and makes them readable. */
    public void load(Path file) {
        this.file = file;
        Map<String, String> read = new HashMap<>();
        try {
            String section = "";
            // A missing file leaves every value at its default and nothing is written here,
            // whereas NeoForge creates the file filled with default values.
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                line = line.strip();
                if (line.startsWith("[") && line.endsWith("]")) section = line.substring(1, line.length() - 1).strip() + ".";
                else if (line.contains("=") && !line.startsWith("#"))
                    read.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        values.forEach((key, value) -> value.load(read.get(key)));
        loaded = true;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** Writes every value to the loaded file, each under the {@code [section]} its push path gives. */
    public void save() {
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        String section = "";
        for (ConfigValue<?> value : values.values()) {
            String owner = String.join(".", value.path.subList(0, value.path.size() - 1));
            if (!owner.equals(section)) text.append(text.isEmpty() ? "" : "\n").append('[').append(section = owner).append("]\n");
            text.append(value.path.getLast()).append(" = ").append(value.value).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<ConfigValue<?>> pending = new ArrayList<>();

        /**
         * The comment is ignored and never reaches the saved file, whereas NeoForge writes builder
         * comments into the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = full;
            values.put(String.join(".", full), value);
            pending.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values));
            for (ConfigValue<?> value : pending) value.spec = spec;
            pending.clear();
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        ModConfigSpec spec;
        List<String> path = List.of();
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded())
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T newValue) {
            if (newValue == null || validator != null && !validator.test(newValue))
                throw new IllegalArgumentException("Invalid value " + newValue + " for config " + String.join(".", path));
            value = newValue;
        }

        public void save() {
            if (spec != null) spec.save();
        }

        /** The file's text when it parses to a value in range, else the default, as NeoForge corrects a config. */
        @SuppressWarnings("unchecked")
        void load(String text) {
            Object parsed;
            try {
                // Only Boolean, Integer and Double defaults are parsed here; any other type, such
                // as an EnumValue, falls to the default branch and always loads its default,
                // unlike NeoForge, which reads enum values from the file.
                parsed = text == null ? null : switch (defaultValue) {
                    case Boolean b -> text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null;
                    case Integer i -> Integer.valueOf(text);
                    case Double d -> Double.valueOf(text);
                    default -> null;
                };
            } catch (NumberFormatException e) {
                parsed = null;
            }
            value = parsed != null && (validator == null || validator.test(parsed)) ? (T) parsed : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements java.util.function.BooleanSupplier {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, null);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return get();
        }

        public boolean isFalse() {
            return !get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements java.util.function.IntSupplier {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements java.util.function.DoubleSupplier {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue, null);
        }
    }
}
