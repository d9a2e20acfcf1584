package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for FML's config tracker: the registered configs by type, each kept in <modid>-<type>.toml. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final Map<ModConfig.Type, Map<String, ModConfigSpec>> configs = new EnumMap<>(ModConfig.Type.class);

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, ModContainer container) {
        configs.computeIfAbsent(type, t -> new LinkedHashMap<>())
                .put(container.getModId() + "-" + type.extension() + ".toml", spec);
    }

    /**
     * Loads each config of the type from its file, or writes its defaults and comments when there is
     * none; a value that the spec rejects is replaced by its default and the file saved again.
     */
    public void loadConfigs(ModConfig.Type type, Path configDir) throws IOException {
        Files.createDirectories(configDir);
        for (Map.Entry<String, ModConfigSpec> config : configs.getOrDefault(type, Map.of()).entrySet()) {
            CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(config.getKey()))
                    .sync().preserveInsertionOrder().build();
            file.load();
            config.getValue().acceptConfig(file);
            file.save();
        }
    }
}
