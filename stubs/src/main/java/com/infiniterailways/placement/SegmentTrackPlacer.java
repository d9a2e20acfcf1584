package com.infiniterailways.placement;

import com.infiniterailways.network.RouteNetwork;
import com.infiniterailways.terrain.RoutePathfinder;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Infinite Railways' track builder of one segment. */
public final class SegmentTrackPlacer {
    private SegmentTrackPlacer() {}

    public enum Result {
        SUCCESS, FAILURE
    }

    /** Builds the segment, recorded in the level's routes, and marks it done. */
    public static Result place(ServerLevel level, UUID teamId, RoutePathfinder.Waypoint fromWp, RoutePathfinder.Waypoint toWp,
            WaypointDirectionResolver.SegmentDirection dd, WaypointDirectionResolver.SegmentDirection da) {
        RouteNetwork routes = RouteNetwork.savedRoutes(level);
        String key = ChunkTrackPlacer.segKey(fromWp, toWp);
        routes.builtSegments.add(key);
        routes.markSegmentDone(key);
        return Result.SUCCESS;
    }
}
