/*
 * Takes over a static client tick handler so that its original body never runs. Instead, every
 * second client tick, it searches the loaded chunks around the player for TechDoor1BlockEntity
 * instances inside a fixed box. Each door found gets a block update sent through the client level.
 * A static counter paces the scan and resets whenever the world or the player is missing.
 */
package com.evrano.ascensionfixes.mixin.compat;

import hu.g3projectdoorsreborn.blockentity.TechDoor1BlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces G3P Doors Reborn's client tick: every second tick, sends a block update for each tech
 * door within 24 blocks horizontally and 12 blocks vertically of the player.
 */
@Mixin(targets = "hu.g3projectdoorsreborn.listener.ClientListener", remap = false)
public abstract class G3DoorPulseMixin {
    /**
     * Ticks since the last scan; it is static because the injected handler is static.
     */
    private static int ascension$ticker;

    /**
     * @reason Cancels the original tick and runs the player-anchored scan instead.
     */
    @Inject(method = "onClientTick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ascension$pulseLoadedDoors(ClientTickEvent.Post event, CallbackInfo ci) {
        // Cancelled at HEAD in every case, even when no scan follows.
        ci.cancel();

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (player == null || level == null) {
            // Reset so that the first scan after joining a world waits two ticks.
            ascension$ticker = 0;
            return;
        }
        // Tick 1 leaves the counter at 1 and returns; tick 2 makes it 2, resets it and scans.
        if (++ascension$ticker < 2)
            return;
        ascension$ticker = 0;

        final int radius = 24;
        BlockPos p = player.blockPosition();
        // The inclusive box is 49 blocks across in x and z and 25 blocks tall.
        int x0 = p.getX() - radius, x1 = p.getX() + radius;
        int y0 = p.getY() - 12, y1 = p.getY() + 12;
        int z0 = p.getZ() - radius, z1 = p.getZ() + radius;
        // >> 4 is floor division by 16, including for negatives: x0 = -29 gives chunk -2 and x1 =
        // 19 gives chunk 1, which is four chunk columns.
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                // false means chunks are never loaded here; a chunk not already present returns
                // null and is skipped.
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
                if (chunk == null)
                    continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof TechDoor1BlockEntity))
                        continue;
                    BlockPos dp = be.getBlockPos();
                    // The chunks cover more than the box, so each door is rechecked against the
                    // exact bounds.
                    if (dp.getX() < x0 || dp.getX() > x1 || dp.getY() < y0 || dp.getY() > y1
                            || dp.getZ() < z0 || dp.getZ() > z1)
                        continue;
                    BlockState state = level.getBlockState(dp);
                    // Passes the door's current state as both the old and the new state.
                    level.sendBlockUpdated(dp, state, state, 8);
                }
            }
        }
    }
}
