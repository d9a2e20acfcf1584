/*
 * Wraps Create's track graph sync so that, while AscensionFixes.trackSyncFix() is on, the server
 * tick and each change notification run while holding the monitor of the sync instance. The
 * notifications cover nodes, edges, points, splits, removals and edge data. Because of the shared
 * monitor, a push from another thread waits until the tick finishes, and the tick waits for a push
 * in progress. Before calling Create's code, each notification wrapper asks ascensionFixes$skip,
 * which drops pushes whose graph is null or has no id. When the switch is off, each wrapper calls
 * the original straight through without locking.
 */
package com.evrano.ascensionfixes.mixin.compat;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackGraphSync;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;
import com.evrano.ascensionfixes.AscensionFixes;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;

// Wraps Create's track sync tick and pushes in the sync object's monitor so they never
// interleave, and drops pushes for graphs that are missing or have no id.
@Mixin(value = TrackGraphSync.class, remap = false)
public abstract class TrackGraphSyncMixin {
    /**
     * Returns true when the caller must drop the push. The label is only used for the note.
     */
    private boolean ascensionFixes$skip(TrackGraph graph, String what) {
        // Only graphs that exist and carry an id are pushed; anything else is noted and skipped.
        if (graph != null && graph.id != null) return false;
        // Only the label reaches noteTrackSyncSkip; the graph itself is not passed on.
        AscensionFixes.noteTrackSyncSkip(what);
        return true;
    }

    @WrapMethod(method = "serverTick")
    private void ascensionFixes$serverTick(Operation<Void> original) {
        // The switch is read on each call and outside the lock, so turning it off removes locking
        // from the next call on.
        if (!AscensionFixes.trackSyncFix()) {
            original.call();
            return;
        }
        // The tick holds the same monitor as every push below.
        synchronized (this) {
            // Java monitors are reentrant. If the tick calls these notification methods on this
            // same object from the same thread, they enter again without deadlock.
            original.call();
        }
    }

    @WrapMethod(method = "nodeAdded")
    private void ascensionFixes$nodeAdded(TrackGraph graph, TrackNode node, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, node);
            return;
        }
        synchronized (this) {
            // Returning here means the original never runs, so nothing is queued for this node.
            if (ascensionFixes$skip(graph, "a node")) return;
            original.call(graph, node);
        }
    }

    @WrapMethod(method = "edgeAdded")
    private void ascensionFixes$edgeAdded(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, node1, node2, edge);
            return;
        }
        synchronized (this) {
            // The graph check happens inside the lock, so it runs in the same order as the tick.
            if (ascensionFixes$skip(graph, "an edge")) return;
            original.call(graph, node1, node2, edge);
        }
    }

    @WrapMethod(method = "pointAdded")
    private void ascensionFixes$pointAdded(TrackGraph graph, TrackEdgePoint point, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, point);
            return;
        }
        synchronized (this) {
            // The label is shared with the other point wrapper only in part; removals use their
            // own label so the two cases can be told apart in the notes.
            if (ascensionFixes$skip(graph, "a track point")) return;
            original.call(graph, point);
        }
    }

    @WrapMethod(method = "pointRemoved")
    private void ascensionFixes$pointRemoved(TrackGraph graph, TrackEdgePoint point, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, point);
            return;
        }
        synchronized (this) {
            if (ascensionFixes$skip(graph, "a track point removal")) return;
            original.call(graph, point);
        }
    }

    @WrapMethod(method = "nodeRemoved")
    private void ascensionFixes$nodeRemoved(TrackGraph graph, TrackNode node, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, node);
            return;
        }
        synchronized (this) {
            // Node removals for a graph with no id are dropped as well, not only additions.
            if (ascensionFixes$skip(graph, "a node removal")) return;
            original.call(graph, node);
        }
    }

    @WrapMethod(method = "graphSplit")
    private void ascensionFixes$graphSplit(TrackGraph oldGraph, Set<TrackGraph> newGraphs, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(oldGraph, newGraphs);
            return;
        }
        synchronized (this) {
            // Only the old graph is checked. The graphs in newGraphs are passed on unchecked, and
            // a null or empty set is left to the original.
            if (ascensionFixes$skip(oldGraph, "a graph split")) return;
            original.call(oldGraph, newGraphs);
        }
    }

    @WrapMethod(method = "graphRemoved")
    private void ascensionFixes$graphRemoved(TrackGraph graph, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph);
            return;
        }
        synchronized (this) {
            // Removing a graph that has no id is skipped too, so Create's code never sees it.
            if (ascensionFixes$skip(graph, "a graph removal")) return;
            original.call(graph);
        }
    }

    /**
     * Both edgeDataChanged overloads share a name, so each is targeted by its full descriptor.
     * This one takes a single edge.
     */
    @WrapMethod(method = "edgeDataChanged(Lcom/simibubi/create/content/trains/graph/TrackGraph;Lcom/simibubi/create/content/trains/graph/TrackNode;Lcom/simibubi/create/content/trains/graph/TrackNode;Lcom/simibubi/create/content/trains/graph/TrackEdge;)V")
    private void ascensionFixes$edgeDataChanged(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, node1, node2, edge);
            return;
        }
        synchronized (this) {
            if (ascensionFixes$skip(graph, "edge data")) return;
            original.call(graph, node1, node2, edge);
        }
    }

    /**
     * This is the two-edge overload. It uses the same "edge data" label as the one-edge overload,
     * so skip notes cannot tell them apart.
     */
    @WrapMethod(method = "edgeDataChanged(Lcom/simibubi/create/content/trains/graph/TrackGraph;Lcom/simibubi/create/content/trains/graph/TrackNode;Lcom/simibubi/create/content/trains/graph/TrackNode;Lcom/simibubi/create/content/trains/graph/TrackEdge;Lcom/simibubi/create/content/trains/graph/TrackEdge;)V")
    private void ascensionFixes$edgeDataChanged2(TrackGraph graph, TrackNode node1, TrackNode node2, TrackEdge edge1, TrackEdge edge2, Operation<Void> original) {
        if (!AscensionFixes.trackSyncFix()) {
            original.call(graph, node1, node2, edge1, edge2);
            return;
        }
        synchronized (this) {
            // The check is on the graph only; the nodes and both edges go to the original
            // unchecked.
            if (ascensionFixes$skip(graph, "edge data")) return;
            original.call(graph, node1, node2, edge1, edge2);
        }
    }
}
