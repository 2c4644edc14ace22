// Stand-in for Forge's ForgeConfigSpec: a list of typed, commented keys that a config file is
// checked against. Loading and saving the file is night-config's work (see ModLoadingContext).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Host side: takes every value from the config, writing back in its place the default for a
     * missing or mistyped value and the nearest bound for an out-of-range one, and each comment.
     * Returns whether the config was changed.
     */
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object corrected = value.load(raw);
            if (!corrected.equals(raw)) {
                config.set(value.path, corrected);
                changed = true;
            }
            if (value.comment != null && !Objects.equals(value.comment, config.getComment(value.path))) {
                config.setComment(value.path, value.comment);
                changed = true;
            }
        }
        return changed;
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        /** The comment of the next key defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), comment, defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), comment, defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), comment, defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), comment, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private String path(String name) {
            List<String> parts = new ArrayList<>(sections);
            parts.add(name);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        final String comment;
        final T defaultValue;
        private volatile T value;

        ConfigValue(String path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /** The value loaded from the file, or the default before loading. */
        public T get() {
            return value;
        }

        /** Host side: replaces the loaded value until the file is loaded again. */
        public void set(T value) {
            this.value = value;
        }

        /** The valid value for what the file holds; the default for a missing or mistyped one. */
        @SuppressWarnings("unchecked")
        T correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }

        private T load(Object raw) {
            value = correct(raw);
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }
    }

    /** A number kept within its range: an out-of-range value is put back to the nearest bound. */
    abstract static class RangedValue<T extends Number> extends ConfigValue<T> {
        private final double min;
        private final double max;

        RangedValue(String path, String comment, T defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        T correct(Object raw) {
            return raw instanceof Number number ? of(Math.max(min, Math.min(max, number.doubleValue()))) : defaultValue;
        }

        abstract T of(double value);
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Double of(double value) {
            return value;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, min, max);
        }

        @Override
        Integer of(double value) {
            return (int) value;
        }
    }
}
