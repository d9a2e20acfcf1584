/*
 * Wraps ConfigManager.save so that a save for an id not yet in trackedConfigs is logged and
 * dropped, provided the ftbConfigFix switch is on. Otherwise the original save runs unchanged.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.evrano.ascensionfixes.AscensionFixes;

import dev.ftb.mods.ftblibrary.config.manager.ConfigManager;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Skips FTB Library's ConfigManager.save() for a config that is not tracked yet, since saving it
 * that early would break the game's startup.
 */
@Mixin(value = ConfigManager.class, remap = false)
public abstract class FtbConfigManagerMixin {
    /**
     * Keyed by the id passed to save; only the presence of a key is checked, never its value.
     */
    @Shadow
    @Final
    private Map<String, ?> trackedConfigs;

    @WrapMethod(method = "save")
    private void ascensionFixes$save(String teamId, Operation<Void> original) {
        // With the switch off, every call goes straight to the original.
        if (AscensionFixes.ftbConfigFix() && !trackedConfigs.containsKey(teamId)) {
            AscensionFixes.LOGGER.warn(
                    "FTB Library: skipped saving config {} because it is not loaded yet (would have broken the game's startup)",
                    teamId);
            // Returns without calling the original, so nothing is saved for that id.
            return;
        }
        original.call(teamId);
    }
}
