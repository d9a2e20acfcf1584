/*
 * Exposes two static chunk lookups of ChunkTrackPlacer for the segment between two waypoints. The
 * segment guard uses them to collect every chunk a stretch of track and its border touch.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.infiniterailways.placement.ChunkTrackPlacer;
import com.infiniterailways.terrain.RoutePathfinder;

import java.util.Set;

import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to ChunkTrackPlacer's chunk lookups for a segment. */
@Mixin(value = ChunkTrackPlacer.class, remap = false)
public interface ChunkTrackPlacerInvoker {
    /**
     * Mixin replaces this body with a call to the target method; the AssertionError is thrown only
     * if the invoker was not applied.
     */
    @Invoker("getAllChunksForSegment")
    static Set<ChunkPos> ascensionFixes$chunks(RoutePathfinder.Waypoint from, RoutePathfinder.Waypoint to) {
        throw new AssertionError();
    }

    @Invoker("getBorderChunksForSegment")
    static Set<ChunkPos> ascensionFixes$border(RoutePathfinder.Waypoint from, RoutePathfinder.Waypoint to) {
        throw new AssertionError();
    }
}
