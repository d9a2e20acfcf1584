package com.infiniterailways.placement;

/** Stand-in for Infinite Railways' direction of a segment's ends. */
public final class WaypointDirectionResolver {
    private WaypointDirectionResolver() {}

    public record SegmentDirection(double dx, double dz) {}
}
