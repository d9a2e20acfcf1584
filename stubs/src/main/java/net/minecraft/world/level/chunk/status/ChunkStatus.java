package net.minecraft.world.level.chunk.status;

/** Stand-in for Minecraft's chunk generation stages; the stand-in levels hold full chunks only. */
public enum ChunkStatus {
    FULL
}
