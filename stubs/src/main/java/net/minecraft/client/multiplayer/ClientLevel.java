package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft's client level: the chunks the server sent, and the block updates sent for re-rendering. */
public class ClientLevel {
    /** Each block update, in order, for the renderer. */
    public final List<BlockPos> updates = new ArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource();

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? BlockState.AIR : chunk.getBlockState(pos);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        updates.add(pos);
    }
}
