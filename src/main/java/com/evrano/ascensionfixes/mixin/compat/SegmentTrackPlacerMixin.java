/*
 * Runs before SegmentTrackPlacer.place. It gathers every chunk of the segment and its border
 * through the invoker and asks ExistingWorldGuard whether placement there is blocked. When
 * blocked, it records the segment as done in the saved route network and returns FAILURE without
 * running the original. Otherwise the original place runs as usual.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.infiniterailways.network.RouteNetwork;
import com.infiniterailways.placement.ChunkTrackPlacer;
import com.infiniterailways.placement.SegmentTrackPlacer;
import com.infiniterailways.placement.WaypointDirectionResolver;
import com.infiniterailways.terrain.RoutePathfinder;
import com.evrano.ascensionfixes.ExistingWorldGuard;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips placing a track segment when ExistingWorldGuard blocks any of its chunks, border chunks
 * included; the segment is then marked done so it is not retried.
 */
@Mixin(value = SegmentTrackPlacer.class, remap = false)
public abstract class SegmentTrackPlacerMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private static void ascensionFixes$guard(ServerLevel level, UUID teamId, RoutePathfinder.Waypoint fromWp,
            RoutePathfinder.Waypoint toWp, WaypointDirectionResolver.SegmentDirection dd,
            WaypointDirectionResolver.SegmentDirection da,
            CallbackInfoReturnable<SegmentTrackPlacer.Result> cir) {
        // Copied into a new HashSet so that adding the border chunks leaves the looked-up set
        // unchanged and duplicate chunks collapse.
        Set<ChunkPos> chunks = new HashSet<>(ChunkTrackPlacerInvoker.ascensionFixes$chunks(fromWp, toWp));
        chunks.addAll(ChunkTrackPlacerInvoker.ascensionFixes$border(fromWp, toWp));
        // The int casts truncate toward zero, so wx = -12.7 prints as -12; this text goes to the
        // guard along with the label.
        String where = "(" + (int) fromWp.wx() + ", " + (int) fromWp.wz() + ") -> ("
                + (int) toWp.wx() + ", " + (int) toWp.wz() + ")";
        if (ExistingWorldGuard.blocks(level, chunks, "a stretch of track", where)) {
            RouteNetwork.savedRoutes(level)
                    .markSegmentDone(ChunkTrackPlacer.segKey(fromWp, toWp));
            // Setting a return value on a cancellable injection ends the call here, so place's own
            // body does not run.
            cir.setReturnValue(SegmentTrackPlacer.Result.FAILURE);
        }
    }
}
