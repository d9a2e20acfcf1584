package com.infiniterailways.network;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Infinite Railways' saved routes of a level: what was built, and what is done and never retried. */
public final class RouteNetwork {
    private static final Map<ServerLevel, RouteNetwork> SAVED = new WeakHashMap<>();
    public final Set<String> builtSegments = new HashSet<>();
    public final Set<String> doneSegments = new HashSet<>();
    public final Set<Long> builtStations = new HashSet<>();
    public final Set<Long> doneStations = new HashSet<>();

    public static synchronized RouteNetwork savedRoutes(ServerLevel level) {
        return SAVED.computeIfAbsent(level, l -> new RouteNetwork());
    }

    public void markSegmentDone(String segKey) {
        doneSegments.add(segKey);
    }

    public void markStationDone(long nodeKey) {
        doneStations.add(nodeKey);
    }
}
