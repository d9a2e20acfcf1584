package net.neoforged.fml.config;

import java.util.Locale;

/** Stand-in for FML's mod config types. */
public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
