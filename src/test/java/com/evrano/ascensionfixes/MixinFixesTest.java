/*
 * Tests four Mixin changes against the library classes in the test host. They cover game-rule
 * registration and listing from several threads, FTB Library not saving a config it never
 * registered, TerraBlender region order, and Create track sync passing over graphs without an id.
 * Log output is captured with TestHost.log and counted. Each case with an option off uses
 * TestHost.with, so the option is switched off for that one action only.
 */
package com.evrano.ascensionfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackGraphSync;
import com.simibubi.create.content.trains.graph.TrackNode;

import dev.ftb.mods.ftblibrary.config.manager.ConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

/** The game-rule lock and the FTB Library, TerraBlender and Create fixes. */
class MixinFixesTest {
    /**
     * Keeps each region by id so assertOrder can check the very instance at each index; JUnit
     * makes a new test instance per method, so the map starts empty in each test.
     */
    private final Map<String, Region> regions = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    /**
     * The smallest rule value type that GameRules.Type needs.
     */
    private static final class Flag extends GameRules.Value<Flag> {}

    @Test
    void gameRulesRegisterAndListUnderOneLock() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        GameRules.GameRuleTypeVisitor listing = new GameRules.GameRuleTypeVisitor() {
            @Override
            public <T extends GameRules.Value<T>> void visit(GameRules.Key<T> key, GameRules.Type<T> type) {}
        };
        String log = TestHost.log(() -> {
            List<Thread> threads = new ArrayList<>();
            // Four threads each register 500 uniquely named rules and list all rules after every
            // registration, so registering and listing overlap.
            for (int t = 0; t < 4; t++) {
                String prefix = "rule" + t + "_";
                threads.add(new Thread(() -> {
                    for (int i = 0; i < 500; i++) {
                        GameRules.register(prefix + i, GameRules.Category.MISC, new GameRules.Type<Flag>());
                        GameRules.visitGameRuleTypes(listing);
                    }
                }));
            }
            // Exceptions thrown in the threads are collected here; they would not fail the test
            // otherwise.
            threads.forEach(thread -> thread.setUncaughtExceptionHandler((th, e) -> errors.add(e)));
            threads.forEach(Thread::start);
            threads.forEach(TestHost::join);
        });
        AtomicInteger visited = new AtomicInteger();
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            @Override
            public <T extends GameRules.Value<T>> void visit(GameRules.Key<T> key, GameRules.Type<T> type) {
                visited.incrementAndGet();
            }
        });
        assertEquals(List.of(), errors);
        // 4 threads × 500 rules = 2000 rules visited.
        assertEquals(2000, visited.get());
        // The lock message is logged once, not once per call.
        assertEquals(1, TestHost.count(log, "Game rule registration is synchronized"));
    }

    @Test
    void ftbLibrarySkipsSavingAConfigNotLoadedYet(@TempDir Path dir) {
        ConfigManager manager = new ConfigManager(dir);
        // Only client is registered, so team is saved without having been loaded.
        manager.registerConfig("client", "{}");
        String log = TestHost.log(() -> {
            manager.save("team");
            manager.save("client");
        });
        assertTrue(log.contains("skipped saving config team"));
        assertFalse(Files.exists(dir.resolve("team.snbt")));
        assertTrue(Files.exists(dir.resolve("client.snbt")));
        // With FTB_CONFIG_FIX off, the unregistered team config is written after all.
        TestHost.with(AscensionFixes.FTB_CONFIG_FIX, false, () -> manager.save("team"));
        assertTrue(Files.exists(dir.resolve("team.snbt")));
    }

    @Test
    void terraBlenderRegionsGetAFixedOrderUntilOneIsPlacedByIndex() {
        register("zeta:z");
        register("minecraft:overworld");
        register("alpha:a");
        // Registered as zeta, overworld, alpha, but listed with minecraft:overworld first and the
        // rest sorted by id.
        assertOrder("minecraft:overworld", "alpha:a", "zeta:z");
        TestHost.with(AscensionFixes.TERRABLENDER_ORDER, false, () -> {
            register("beta:b");
            // With the option off, beta:b is appended after zeta:z, out of sorted order.
            assertOrder("minecraft:overworld", "alpha:a", "zeta:z", "beta:b");
        });
        regions.put("gamma:g", new Region(RegionType.OVERWORLD));
        // Registering at index 0 ends the fixed order: gamma:g takes index 0, and aaa:a is
        // appended at the end instead of sorted before alpha:a.
        Regions.register(ResourceLocation.parse("gamma:g"), 0, regions.get("gamma:g"));
        register("aaa:a");
        assertOrder("gamma:g", "minecraft:overworld", "alpha:a", "zeta:z", "beta:b", "aaa:a");
    }

    @Test
    void createTrackSyncSkipsGraphsWithoutIdUnderOneMonitor() throws Exception {
        TrackGraphSync sync = new TrackGraphSync();
        TrackGraph graph = new TrackGraph();
        graph.id = UUID.randomUUID();
        TrackGraph noId = new TrackGraph();
        String log = TestHost.log(() -> {
            sync.nodeAdded(noId, new TrackNode());
            sync.edgeDataChanged(null, new TrackNode(), new TrackNode(), new TrackEdge());
            sync.graphRemoved(graph);
        });
        // Two calls lack a usable graph id, and one skip message is logged for them. graphRemoved
        // on the graph with an id goes through, as the sent list shows.
        assertEquals(1, TestHost.count(log, "Create track sync: skipped"));
        Thread push = new Thread(() -> sync.nodeAdded(graph, new TrackNode()));
        synchronized (sync) {
            push.start();
            // join(200) gives up after 200 ms while the push is still blocked.
            push.join(200);
            // The push waits for the monitor that the tick holds.
            assertTrue(push.isAlive());
        }
        push.join();
        // After the tick, sent holds only the two messages for the graph with an id, in call
        // order.
        sync.serverTick();
        assertEquals(List.of("graph removed " + graph.id, "node added " + graph.id), sync.sent);
        TestHost.with(AscensionFixes.TRACK_SYNC_FIX, false, () -> {
            sync.nodeAdded(noId, new TrackNode());
            // With TRACK_SYNC_FIX off, the graph without an id reaches serverTick, which throws
            // NullPointerException.
            assertThrows(NullPointerException.class, sync::serverTick);
        });
    }

    private void register(String id) {
        regions.put(id, new Region(RegionType.OVERWORLD));
        Regions.register(ResourceLocation.parse(id), regions.get(id));
    }

    private void assertOrder(String... ids) {
        // The count must match exactly, so an extra region fails too.
        assertEquals(ids.length, Regions.getCount(RegionType.OVERWORLD));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(i, Regions.getIndex(RegionType.OVERWORLD, ResourceLocation.parse(ids[i])));
            assertSame(regions.get(ids[i]), Regions.get(RegionType.OVERWORLD, i));
        }
    }
}
