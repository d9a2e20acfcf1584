package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.List;

/** Stand-in for FML's mod file info: where a mod file lies, its mod ids and its mixin configs. */
public record ModFileInfo(Path root, List<String> modIds, List<String> mixinConfigs) {}
