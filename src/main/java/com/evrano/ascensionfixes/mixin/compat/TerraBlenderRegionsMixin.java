/*
 * Wraps both region registration methods and the three lookups in one Regions.class lock. A plain
 * registration sets a dirty flag, and a registration at an explicit index sets a flag that stays
 * set. The first lookup after a dirty mark clears that flag. Unless the explicit-index flag is set
 * or the terrablenderOrder switch is off, that lookup also rebuilds every region map and its index
 * map in the new order. The sort therefore runs at most once per batch of registrations, before
 * the lookup reads the shared maps.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.evrano.ascensionfixes.AscensionFixes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

/**
 * TerraBlender keeps regions in registration order, which can differ between launches. The first
 * lookup after a registration re-sorts the regions, vanilla first and the rest by resource location,
 * and rebuilds the indices to match. Once any region is registered at an explicit index, the
 * re-sort is skipped.
 */
@Mixin(value = Regions.class, remap = false)
public abstract class TerraBlenderRegionsMixin {
    /**
     * Region maps per type; their LinkedHashMap iteration order is what the re-sort rewrites.
     */
    @Shadow
    private static Map<RegionType, LinkedHashMap<ResourceLocation, Region>> regions;

    /**
     * Per-type map from region name to position, rebuilt to match the new iteration order.
     */
    @Shadow
    private static Map<RegionType, Map<ResourceLocation, Integer>> indices;

    /**
     * Set by each plain registration and cleared by the next lookup.
     */
    @Unique
    private static boolean ascensionfixes$dirty;

    /**
     * Never reset once set, so a single explicit-index registration turns the re-sort off for the
     * rest of the run.
     */
    @Unique
    private static boolean ascensionfixes$explicitIndex;

    @WrapMethod(method = "register(Lnet/minecraft/resources/ResourceLocation;Lterrablender/api/Region;)V")
    private static void ascensionfixes$register(ResourceLocation rl, Region region, Operation<Void> original) {
        synchronized (Regions.class) { // registration may come from several threads
            original.call(rl, region);
            // Set after the original call, so a registration that throws leaves the flag
            // untouched.
            ascensionfixes$dirty = true;
        }
    }

    @WrapMethod(method = "register(Lnet/minecraft/resources/ResourceLocation;ILterrablender/api/Region;)V")
    private static void ascensionfixes$registerAt(ResourceLocation rl, int index, Region region, Operation<Void> original) {
        synchronized (Regions.class) {
            original.call(rl, index, region);
            ascensionfixes$explicitIndex = true;
        }
    }

    /**
     * Injected at the HEAD of every lookup, so get, getIndex and getCount never read the old order
     * while a registration is pending.
     */
    @Inject(method = { "get", "getIndex", "getCount" }, at = @At("HEAD"))
    private static void ascensionfixes$fixedOrder(CallbackInfoReturnable<?> cir) {
        synchronized (Regions.class) {
            if (!ascensionfixes$dirty) {
                return;
            }
            // Cleared before the other checks, so with the switch off or an explicit index
            // present, later lookups return at once.
            ascensionfixes$dirty = false;
            if (ascensionfixes$explicitIndex || !AscensionFixes.terrablenderOrder()) {
                return;
            }
            StringBuilder summary = new StringBuilder();
            for (Map.Entry<RegionType, LinkedHashMap<ResourceLocation, Region>> entry : regions.entrySet()) {
                LinkedHashMap<ResourceLocation, Region> map = entry.getValue();
                List<Map.Entry<ResourceLocation, Region>> sorted = new ArrayList<>(map.entrySet());
                // false sorts before true, so the minecraft namespace comes first, and ties break
                // on the full string; for example, minecraft:b, a:x, minecraft:a become
                // minecraft:a, minecraft:b, a:x.
                sorted.sort(Comparator.comparing((Map.Entry<ResourceLocation, Region> e) -> !"minecraft".equals(e.getKey().getNamespace()))
                        .thenComparing(e -> e.getKey().toString()));
                // sorted already holds the entries, so the map can be emptied and refilled in
                // sorted order.
                map.clear();
                Map<ResourceLocation, Integer> idx = indices.get(entry.getKey());
                idx.clear();
                // Indices run from 0 to size − 1 in sorted order, so getIndex agrees with
                // iteration order.
                int i = 0;
                for (Map.Entry<ResourceLocation, Region> e : sorted) {
                    map.put(e.getKey(), e.getValue());
                    idx.put(e.getKey(), i++);
                }
                // The log summary lists each region type followed by its region count.
                summary.append(entry.getKey()).append(' ').append(sorted.size()).append(' ');
            }
            AscensionFixes.LOGGER.info("TerraBlender regions put in a fixed order (vanilla first, then by name): {}",
                    summary.toString().trim());
        }
    }
}
