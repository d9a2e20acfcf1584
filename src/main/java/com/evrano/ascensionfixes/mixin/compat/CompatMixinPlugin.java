/*
 * Mixin config plugin that decides, from each mixin's class name, whether the mod it targets is
 * loaded. Each known class-name suffix maps to one mod id. Any other mixin in the config is
 * applied only when infiniterailways is present. The remaining plugin hooks are empty or return
 * null.
 */
package com.evrano.ascensionfixes.mixin.compat;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Gates each optional-integration Mixin on the presence of its mod. */
public final class CompatMixinPlugin implements IMixinConfigPlugin {
    /**
     * LoadingModList.get() can be null when asked too early; that counts as absent, so the mixin
     * is skipped.
     */
    private static boolean present(String modId) {
        LoadingModList mods = LoadingModList.get();
        return mods != null && mods.getModFileById(modId) != null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Suffix checks come first, and a name matching none of them falls through to the last
        // line; a mixin that does not target infiniterailways therefore needs its own check here.
        if (mixinClassName.endsWith("TrackGraphSyncMixin"))
            return present("create");
        if (mixinClassName.endsWith("FtbConfigManagerMixin"))
            return present("ftblibrary");
        if (mixinClassName.endsWith("TerraBlenderRegionsMixin"))
            return present("terrablender");
        if (mixinClassName.endsWith("G3DoorPulseMixin"))
            return present("g3project_doors_reborn");
        return present("infiniterailways"); // the Infinite Railways Mixins
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // null keeps Mixin's default refmap handling.
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // null adds no mixins beyond the config's own list.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
