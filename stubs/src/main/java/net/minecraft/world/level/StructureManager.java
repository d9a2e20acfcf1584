package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Stand-in for Minecraft's structure manager: the structure starts of each chunk. */
public class StructureManager {
    /**
     * Starts live in this map, not in the chunks as in Minecraft.
     */
    private final Map<ChunkPos, Map<Structure, StructureStart>> starts = new ConcurrentHashMap<>();

    public StructureStart getStartForStructure(ChunkPos pos, Structure structure) {
        return starts.getOrDefault(pos, Map.of()).get(structure);
    }

    public void setStartForStructure(ChunkPos pos, Structure structure, StructureStart start) {
        starts.computeIfAbsent(pos, p -> new ConcurrentHashMap<>()).put(structure, start);
    }
}
