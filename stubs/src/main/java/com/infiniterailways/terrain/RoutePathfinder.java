package com.infiniterailways.terrain;

/** Stand-in for Infinite Railways' route finder. */
public final class RoutePathfinder {
    private RoutePathfinder() {}

    /** A point of a route, in block coordinates. */
    public record Waypoint(double wx, double wz) {}
}
