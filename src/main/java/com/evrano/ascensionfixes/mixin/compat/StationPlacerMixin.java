/*
 * Runs before StationPlacer.placeStationInternal. It takes the task's required and border chunks
 * and asks ExistingWorldGuard whether they are blocked. If so, it marks the station done in the
 * saved route network under the node's key and cancels the original. Otherwise placement goes on
 * unchanged.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.infiniterailways.graph.NodeGraph;
import com.infiniterailways.network.RouteNetwork;
import com.infiniterailways.placement.StationPlacer;
import com.evrano.ascensionfixes.ExistingWorldGuard;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips placing a station when ExistingWorldGuard blocks any of its required or border chunks; the
 * station is then marked done so it is not retried.
 */
@Mixin(value = StationPlacer.class, remap = false)
public abstract class StationPlacerMixin {
    /**
     * Shadow of the target's private key method, so the done mark uses the key StationPlacer
     * itself computes for the node.
     */
    @Shadow
    private static long nodeKey(NodeGraph.StationNode node) {
        throw new AssertionError();
    }

    @Inject(method = "placeStationInternal", at = @At("HEAD"), cancellable = true)
    private static void ascensionFixes$guard(StationPlacer.StationPlacementTask task, CallbackInfo ci) {
        // A new set, so addAll does not change the task's own required-chunk set.
        Set<ChunkPos> chunks = new HashSet<>(task.requiredChunks());
        chunks.addAll(task.borderChunks());
        // The node coordinates are truncated toward zero by the int casts.
        String where = "(" + (int) task.node().wx() + ", " + (int) task.node().wz() + ")";
        if (ExistingWorldGuard.blocks(task.level(), chunks, "a station", where)) {
            RouteNetwork.savedRoutes(task.level())
                    .markStationDone(nodeKey(task.node()));
            // The method is void, so cancel() alone ends it before placement.
            ci.cancel();
        }
    }
}
