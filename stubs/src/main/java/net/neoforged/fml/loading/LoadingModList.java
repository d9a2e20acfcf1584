package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/** Stand-in for FML's list of mod files: each META-INF/neoforge.mods.toml on the class path is one. */
public class LoadingModList {
    private static LoadingModList instance;
    private final List<ModFileInfo> modFiles;

    private LoadingModList(List<ModFileInfo> modFiles) {
        this.modFiles = modFiles;
    }

    public static LoadingModList get() {
        return instance;
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public ModFileInfo getModFileById(String modId) {
        return modFiles.stream().filter(file -> file.modIds().contains(modId)).findFirst().orElse(null);
    }

    /**
     * FML builds this list from its own mod discovery. Here every neoforge.mods.toml visible to
     * the loader counts as a mod file instead. A jar's zip file system is opened first so that
     * Path.of can resolve the jar URI.
     */
    static void discover(ClassLoader loader) throws IOException, URISyntaxException {
        List<ModFileInfo> files = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Config toml;
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = TomlFormat.instance().createParser().parse(in);
            }
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException alreadyOpen) {
                    // Another mods.toml of the same jar opened it.
                }
            }
            List<String> modIds = toml.<List<Config>>getOrElse("mods", List.of()).stream()
                    .map(mod -> mod.<String>get("modId")).toList();
            // The agent's jar is on the class path a second time; a mod is loaded once.
            if (files.stream().noneMatch(file -> file.modIds().equals(modIds))) {
                files.add(new ModFileInfo(Path.of(uri).getParent().getParent(), modIds,
                        toml.<List<Config>>getOrElse("mixins", List.of()).stream()
                                .map(mixin -> mixin.<String>get("config")).toList()));
            }
        }
        instance = new LoadingModList(files);
    }
}
