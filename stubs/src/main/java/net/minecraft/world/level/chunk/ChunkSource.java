package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Stand-in for Minecraft's chunk caches (server and client): the chunks a level has loaded. */
public class ChunkSource {
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    public void add(LevelChunk chunk) {
        loaded.put(chunk.getPos(), chunk);
    }

    /** The loaded chunk, or null: nothing is loaded or generated here. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    /** Chunks only come from the level's own loading, so a chunk not loaded is null here even when asked to load. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunkNow(x, z);
    }

    public Iterable<LevelChunk> chunks() {
        return loaded.values();
    }
}
