package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Stand-in for NeoForge's config spec, handing the rules on to night-config's ConfigSpec. */
public class ModConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    /** Each option's path and comment, in definition order. */
    private final Map<String, String> comments = new LinkedHashMap<>();
    private CommentedConfig config;

    public boolean isLoaded() {
        return config != null;
    }

    /** Corrects the loaded values against the spec, orders and comments them, and reads from them from now on. */
    public void acceptConfig(CommentedConfig loaded) {
        spec.correct(loaded);
        comments.forEach((path, comment) -> {
            loaded.set(path, loaded.remove(path));
            loaded.setComment(path, comment);
        });
        config = loaded;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            spec.spec.define(path, defaultValue);
            return commented(new BooleanValue(spec, path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            spec.spec.defineInRange(path, defaultValue, min, max);
            return commented(new IntValue(spec, path, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // newElementSupplier is ignored here, while NeoForge uses it to create new list
            // elements.
            spec.spec.defineList(path, defaultValue, elementValidator);
            return commented(new ConfigValue<>(spec, path, defaultValue));
        }

        public ModConfigSpec build() {
            return spec;
        }

        /** Every option is listed, in definition order, with the comment given just before it. */
        private <V extends ConfigValue<?>> V commented(V value) {
            spec.comments.put(((ConfigValue<?>) value).path, comment);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final ModConfigSpec spec;
        private final String path;
        private final T defaultValue;

        ConfigValue(ModConfigSpec spec, String path, T defaultValue) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return spec.config.get(path);
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec spec, String path, Boolean defaultValue) {
            super(spec, path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec spec, String path, Integer defaultValue) {
            super(spec, path, defaultValue);
        }
    }
}
