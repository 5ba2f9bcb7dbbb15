// Stand-in for Forge's ForgeConfigSpec: values with defaults, ranges and validators, read from and
// written to a TOML file through night-config. Not the real class.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Reads the file, writing it with the defaults when absent; a missing value, one out of range or
     * one failing its validator takes its default (a list keeps its valid elements), and the file is
     * written back corrected.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            config.load();
            boolean corrected = !Files.exists(file);
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                if (!value.isValid(raw)) {
                    raw = value.correct(raw);
                    config.set(value.path, raw);
                    corrected = true;
                }
                value.set(raw);
            }
            comments.forEach(config::setComment);
            if (corrected) config.save();
        }
        loaded = true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(List.copyOf(path));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private void takeComment(List<String> at) {
            if (comment != null) comments.put(at, comment);
            comment = null;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.path.addAll(path);
            value.path.add(name);
            takeComment(value.path);
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(defaultValue)); }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<>(defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)) {
                // A list keeps its valid elements; the default only when none is left
                @Override
                Object correct(Object raw) {
                    List<?> kept = raw instanceof List<?> list ? list.stream().filter(elementValidator).toList() : List.of();
                    return kept.isEmpty() ? defaultValue : kept;
                }
            });
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, comments);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path = new ArrayList<>();
        final T defaultValue;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        boolean isValid(Object raw) { return raw != null && validator.test(raw); }

        Object correct(Object raw) { return defaultValue; }

        @SuppressWarnings("unchecked")
        void set(Object raw) { value = (T) raw; }

        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, raw -> raw instanceof Boolean); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            // Accepts any Number within [min, max], and a failed value falls back to the default.
            // Forge's range values clamp an out-of-range number to the nearer bound instead.
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        void set(Object raw) { super.set(((Number) raw).doubleValue()); }
    }
}
