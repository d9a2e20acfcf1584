/*
 * Tests ExistingWorldGuard through Infinite Railways' track and station placers on server levels
 * built from a CompoundTag save. In a save at game time 24000, chunk (0, 0) is on disk with 5000
 * inhabited ticks. Work touching it fails and is only recorded as done, while a segment in chunks
 * loaded fresh is built. A save at time 0 is a new world and never blocks. The world's decision
 * and a chunk's open stamp survive saving and reopening the same tag.
 */
package com.evrano.ascensionfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infiniterailways.graph.NodeGraph;
import com.infiniterailways.network.RouteNetwork;
import com.infiniterailways.placement.SegmentTrackPlacer;
import com.infiniterailways.placement.StationPlacer;
import com.infiniterailways.terrain.RoutePathfinder;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Infinite Railways builds in an existing world only where nobody had been (chunk 0, 0 here). */
class ExistingWorldGuardTest {
    private static final SegmentTrackPlacer.Result FAILURE = SegmentTrackPlacer.Result.FAILURE;
    private static final SegmentTrackPlacer.Result SUCCESS = SegmentTrackPlacer.Result.SUCCESS;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    @Test
    void exploredLandOfAnExistingWorldIsLeftAlone() {
        ServerLevel level = open(save(24000));
        // Chunks -2 to 2 on both axes, which includes the explored chunk (0, 0).
        load(level, -2, 2);
        load(level, 10, 15);
        RouteNetwork routes = RouteNetwork.savedRoutes(level);
        // x 8 to 40 lies in chunks 0 to 2 (40 / 16 = 2), so the segment touches chunk (0, 0) and
        // is refused.
        assertEquals(FAILURE, segment(level, 8, 40));
        // The refused segment is recorded as done, not built.
        assertTrue(routes.builtSegments.isEmpty() && routes.doneSegments.size() == 1);
        // The second chunk set holds (0, 0), so the station is refused like the segment.
        StationPlacer.placeStation(new StationPlacer.StationPlacementTask(level, new NodeGraph.StationNode(-8, 8),
                Set.of(new ChunkPos(-1, 0)), Set.of(new ChunkPos(0, 0))));
        assertTrue(routes.builtStations.isEmpty() && routes.doneStations.size() == 1);
        // x 200 to 216 lies in chunks 12 and 13, loaded fresh by load(level, 10, 15), so this
        // segment is built.
        assertEquals(SUCCESS, segment(level, 200, 216));
        assertEquals(1, routes.builtSegments.size());
    }

    @Test
    void newWorldNeverBlocks() {
        ServerLevel level = open(save(0));
        level.loadChunk(0, 0);
        // Time 0 marks a new world: even chunk (0, 0) with its inhabited time does not block.
        assertEquals(SUCCESS, segment(level, 8, 40));
    }

    @Test
    void unloadedChunkCountsAsProtected() {
        ServerLevel level = open(save(24000));
        load(level, 11, 14);
        // Chunks 10 to 14 are loaded, but 240 / 16 = 15 lies in chunk 15, which is not, so the
        // segment fails.
        assertEquals(FAILURE, segment(level, 200, 240));
    }

    @Test
    void openChunkStaysOpenAcrossSaveAfterGainingInhabitedTime() {
        CompoundTag save = save(24000);
        ServerLevel level = open(save);
        load(level, 10, 15);
        for (int x = 10; x <= 15; x++) {
            // Inhabited time gained after the chunk was stamped open must not close it.
            level.getChunkSource().getChunkNow(x, 0).setInhabitedTime(1000);
        }
        level.save();
        // Reopens the tag that level.save wrote into, as a restart would.
        level = open(save);
        load(level, 10, 15);
        assertEquals(SUCCESS, segment(level, 200, 216));
    }

    @Test
    void worldDecisionIsKeptAcrossSave() {
        CompoundTag save = save(0);
        ServerLevel level = open(save);
        level.loadChunk(5, 5);
        level.save();
        // The time is raised only after the first save, where the world was judged new at time 0;
        // it keeps that decision.
        save.putLong("Time", 24000);
        level = open(save);
        load(level, -2, 2);
        assertEquals(SUCCESS, segment(level, 8, 40));
    }

    @Test
    void optionOffBuildsEverything() {
        ServerLevel level = open(save(24000));
        // With PROTECT_EXISTING_WORLDS off the segment refused above is built; with restores the
        // option afterwards.
        TestHost.with(AscensionFixes.PROTECT_EXISTING_WORLDS, false, () -> assertEquals(SUCCESS, segment(level, 8, 40)));
    }

    /** A world save at that game time, with chunk (0, 0) on disk and 5000 ticks of players in it. */
    private static CompoundTag save(long time) {
        CompoundTag save = new CompoundTag();
        CompoundTag chunks = new CompoundTag();
        CompoundTag explored = new CompoundTag();
        save.putLong("Time", time);
        explored.putLong("InhabitedTime", 5000);
        chunks.put(new ChunkPos(0, 0).toString(), explored);
        save.put("chunks", chunks);
        return save;
    }

    private static ServerLevel open(CompoundTag save) {
        return new MinecraftServer(save).overworld();
    }

    /** Loads the chunks from x to x, z -2 to 2. */
    private static void load(ServerLevel level, int fromX, int toX) {
        for (int x = fromX; x <= toX; x++) {
            for (int z = -2; z <= 2; z++) {
                level.loadChunk(x, z);
            }
        }
    }

    /** A straight segment at z = 8, in chunk row 0 and its border rows; x 200 to 216 lies in chunks 12 and 13. */
    private static SegmentTrackPlacer.Result segment(ServerLevel level, double fromX, double toX) {
        return SegmentTrackPlacer.place(level, UUID.randomUUID(), new RoutePathfinder.Waypoint(fromX, 8),
                new RoutePathfinder.Waypoint(toX, 8), null, null);
    }
}
