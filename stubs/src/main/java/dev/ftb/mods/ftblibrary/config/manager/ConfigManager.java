package dev.ftb.mods.ftblibrary.config.manager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for FTB Library's config manager: the configs it tracks once loaded, each saved to <id>.snbt. */
public class ConfigManager {
    private final Map<String, String> trackedConfigs = new HashMap<>();
    private final Path configDir;

    public ConfigManager(Path configDir) {
        this.configDir = configDir;
    }

    public void registerConfig(String id, String contents) {
        trackedConfigs.put(id, contents);
    }

    public void save(String teamId) {
        try {
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve(teamId + ".snbt"), String.valueOf(trackedConfigs.get(teamId)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
