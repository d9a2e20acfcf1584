/*
 * Tests two client features by calling Minecraft.tick by hand in the test host: the pulse that
 * updates tech doors near the player, and the one-time memory tip in chat. Both tests set mc.level
 * and mc.player on the shared Minecraft instance and clear them in finally, so a failure does not
 * carry a player into the next test.
 */
package com.evrano.ascensionfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.g3projectdoorsreborn.blockentity.TechDoor1BlockEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The door pulse and the memory tip on the client, the player standing at (0, 64, 0). */
class ClientTest {
    /**
     * One block state is reused for every door.
     */
    private static final BlockState DOOR = new BlockState("g3project_doors_reborn:tech_door_1");

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    @Test
    void doorPulseUpdatesNearbyLoadedDoorsEverySecondTick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = new ClientLevel();
        LevelChunk spawn = new LevelChunk(new ChunkPos(0, 0));
        LevelChunk east = new LevelChunk(new ChunkPos(1, 0));
        // Spawn holds a door at player height 10 blocks off on x and z, and one 13 blocks up at y
        // 77; chunk (1, 0) holds one at x 25.
        spawn.setBlockEntity(new TechDoor1BlockEntity(new BlockPos(10, 64, 10), DOOR));
        spawn.setBlockEntity(new TechDoor1BlockEntity(new BlockPos(5, 77, 5), DOOR));
        east.setBlockEntity(new TechDoor1BlockEntity(new BlockPos(25, 64, 0), DOOR));
        level.getChunkSource().add(spawn);
        level.getChunkSource().add(east);
        // Chunk (-2, 0) is not loaded, so its door is never looked at.
        new LevelChunk(new ChunkPos(-2, 0)).setBlockEntity(new TechDoor1BlockEntity(new BlockPos(-20, 64, 0), DOOR));
        LocalPlayer player = new LocalPlayer(new BlockPos(0, 64, 0));
        mc.level = level;
        mc.player = player;
        try {
            // Tick one makes no update; the pulse acts on every second tick.
            mc.tick();
            assertEquals(List.of(), level.updates);
            mc.tick();
            // Tick two updates only the door at (10, 64, 10); the door at y 77 and the one at x 25
            // are not updated, though both chunks are loaded.
            assertEquals(List.of(new BlockPos(10, 64, 10)), level.updates);
            mc.tick();
            // Tick four, an even one, runs with no player and adds nothing. It must not throw. The
            // next update comes on tick six.
            mc.player = null;
            mc.tick();
            mc.player = player;
            mc.tick();
            assertEquals(1, level.updates.size());
            mc.tick();
            assertEquals(2, level.updates.size());
        } finally {
            mc.level = null;
            mc.player = null;
        }
    }

    @Test
    void memoryTipShowsOnceInChat() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        Path config = mc.gameDirectory.toPath().resolve("config/ascension.json");
        LocalPlayer player = login(mc);
        // A 1 GB heap with G1: the red line first, then the tip.
        assertEquals(4, player.chat.size());
        assertEquals(ChatFormatting.RED, player.chat.get(0).style());
        // The marker file under local/ascension is written once the tip has shown.
        assertTrue(Files.exists(mc.gameDirectory.toPath().resolve("local/ascension/memory_tip_seen.txt")));
        // A second login with the marker present gets no chat at all.
        assertEquals(List.of(), login(mc).chat);
        // With local deleted the marker is gone, so only the config below can keep the tip away.
        TestHost.delete(mc.gameDirectory.toPath().resolve("local"));
        // memory_tip false under performance in ascension.json turns the tip off.
        Files.writeString(config, "{\"performance\": {\"memory_tip\": false}}");
        try {
            assertEquals(List.of(), login(mc).chat);
        } finally {
            Files.delete(config);
            mc.level = null;
            mc.player = null;
        }
    }

    /** Logs in and lets 100 ticks pass, the first 99 without a tip. */
    private static LocalPlayer login(Minecraft mc) {
        LocalPlayer player = new LocalPlayer(new BlockPos(0, 64, 0));
        mc.login(new ClientLevel(), player);
        // Ticks 1 to 99; the tick after the loop, the 100th, is the one that may show the tip.
        for (int tick = 1; tick < 100; tick++) {
            mc.tick();
        }
        assertEquals(List.of(), player.chat);
        mc.tick();
        return player;
    }
}
