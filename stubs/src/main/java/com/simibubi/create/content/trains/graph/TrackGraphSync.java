package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Create's track graph sync: each push queues a packet naming its graph, and the server
 * tick encodes and sends the queue.
 */
public class TrackGraphSync {
    /** The packets sent, in order, as encoded. */
    public final List<String> sent = new ArrayList<>();
    private final List<Packet> queue = new ArrayList<>();

    private record Packet(UUID graph, String change) {}

    /**
     * Create sends these queued changes to players as network packets, while this stub only turns
     * each one into a line of text in sent.
     */
    public void serverTick() {
        for (Packet packet : queue) {
            sent.add(packet.change + " " + packet.graph.toString());
        }
        queue.clear();
    }

    public void nodeAdded(TrackGraph graph, TrackNode node) {
        push(graph, "node added");
    }

    public void edgeAdded(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge) {
        push(graph, "edge added");
    }

    public void pointAdded(TrackGraph graph, TrackEdgePoint point) {
        push(graph, "point added");
    }

    public void pointRemoved(TrackGraph graph, TrackEdgePoint point) {
        push(graph, "point removed");
    }

    public void nodeRemoved(TrackGraph graph, TrackNode node) {
        push(graph, "node removed");
    }

    public void graphSplit(TrackGraph graph, Set<TrackGraph> additional) {
        push(graph, "graph split");
    }

    public void graphRemoved(TrackGraph graph) {
        push(graph, "graph removed");
    }

    public void edgeDataChanged(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge) {
        push(graph, "edge data");
    }

    public void edgeDataChanged(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge, TrackEdge oppositeEdge) {
        push(graph, "edge data");
    }

    private void push(TrackGraph graph, String change) {
        queue.add(new Packet(graph.id, change));
    }
}
