package com.infiniterailways.placement;

import com.infiniterailways.graph.NodeGraph;
import com.infiniterailways.network.RouteNetwork;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** Stand-in for Infinite Railways' station builder. */
public final class StationPlacer {
    private StationPlacer() {}

    /** A station to build: the chunks it stands in and the ring of chunks around them. */
    public record StationPlacementTask(ServerLevel level, NodeGraph.StationNode node, Set<ChunkPos> requiredChunks,
            Set<ChunkPos> borderChunks) {}

    /** Builds the task's station unless it is done already. */
    public static void placeStation(StationPlacementTask task) {
        if (!RouteNetwork.savedRoutes(task.level()).doneStations.contains(nodeKey(task.node()))) {
            placeStationInternal(task);
        }
    }

    private static void placeStationInternal(StationPlacementTask task) {
        RouteNetwork routes = RouteNetwork.savedRoutes(task.level());
        routes.builtStations.add(nodeKey(task.node()));
        routes.markStationDone(nodeKey(task.node()));
    }

    private static long nodeKey(NodeGraph.StationNode node) {
        return (long) Math.floor(node.wx()) << 32 | (long) Math.floor(node.wz()) & 0xFFFFFFFFL;
    }
}
