package com.infiniterailways.graph;

/** Stand-in for Infinite Railways' route graph. */
public final class NodeGraph {
    private NodeGraph() {}

    /** A station's node, in block coordinates. */
    public record StationNode(double wx, double wz) {}
}
