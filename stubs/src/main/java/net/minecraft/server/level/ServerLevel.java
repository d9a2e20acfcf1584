package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Stand-in for Minecraft's server level. Its save is one tag: the game time under "Time", saved data
 * under "data" and chunks under "chunks".
 */
public class ServerLevel implements LevelAccessor {
    private final MinecraftServer server;
    private final CompoundTag save;
    private final CompoundTag chunkFiles;
    private final ChunkSource chunkSource = new ChunkSource();
    private final DimensionDataStorage dataStorage;
    private long gameTime;

    public ServerLevel(MinecraftServer server, CompoundTag save) {
        this.server = server;
        this.save = save;
        gameTime = save.getLong("Time");
        chunkFiles = save.getCompound("chunks");
        save.put("chunks", chunkFiles);
        CompoundTag dataFiles = save.getCompound("data");
        save.put("data", dataFiles);
        dataStorage = new DimensionDataStorage(dataFiles, server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Loads the chunk from the save, or generates it as a new chunk, and posts ChunkEvent.Load. */
    public LevelChunk loadChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        boolean isNew = !chunkFiles.contains(pos.toString());
        LevelChunk chunk = isNew ? new LevelChunk(pos) : new LevelChunk(pos, chunkFiles.getCompound(pos.toString()));
        chunk.setUnsaved(isNew);
        chunkSource.add(chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk, isNew));
        return chunk;
    }

    /** Writes the game time, the dirty saved data and the unsaved chunks to the save. */
    public void save() {
        save.putLong("Time", gameTime);
        dataStorage.save();
        for (LevelChunk chunk : chunkSource.chunks()) {
            if (chunk.isUnsaved()) {
                chunkFiles.put(chunk.getPos().toString(), chunk.write());
            }
        }
    }
}
