package com.infiniterailways.placement;

import com.infiniterailways.terrain.RoutePathfinder;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Stand-in for Infinite Railways' chunk lookups of a straight track segment. */
public final class ChunkTrackPlacer {
    private ChunkTrackPlacer() {}

    /** The chunks the straight line between the waypoints crosses, sampled every block. */
    private static Set<ChunkPos> getAllChunksForSegment(RoutePathfinder.Waypoint from, RoutePathfinder.Waypoint to) {
        Set<ChunkPos> chunks = new HashSet<>();
        int steps = (int) Math.ceil(Math.max(Math.abs(to.wx() - from.wx()), Math.abs(to.wz() - from.wz())));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            chunks.add(new ChunkPos((int) Math.floor(from.wx() + (to.wx() - from.wx()) * t) >> 4,
                    (int) Math.floor(from.wz() + (to.wz() - from.wz()) * t) >> 4));
        }
        return chunks;
    }

    /** The ring of chunks around the segment's chunks, where its embankments may reach. */
    private static Set<ChunkPos> getBorderChunksForSegment(RoutePathfinder.Waypoint from, RoutePathfinder.Waypoint to) {
        Set<ChunkPos> segment = getAllChunksForSegment(from, to);
        Set<ChunkPos> border = new HashSet<>();
        for (ChunkPos chunk : segment) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    ChunkPos next = new ChunkPos(chunk.x + dx, chunk.z + dz);
                    if (!segment.contains(next)) {
                        border.add(next);
                    }
                }
            }
        }
        return border;
    }

    public static String segKey(RoutePathfinder.Waypoint from, RoutePathfinder.Waypoint to) {
        return (int) from.wx() + "," + (int) from.wz() + ">" + (int) to.wx() + "," + (int) to.wz();
    }
}
