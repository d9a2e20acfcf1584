package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Stand-in for Minecraft's chunk generator: its biome source, sea level and structure starts. */
public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /**
     * Every generator has sea level 63 in this stub, whereas in Minecraft the method is abstract
     * and each generator type gives its own.
     */
    public int getSeaLevel() {
        return 63;
    }

    /**
     * Gives each structure set that places in this chunk and has no start here yet one start: its
     * only structure, or the first of a seeded weighted draw over its structures that generates.
     */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState,
            StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templates) {
        ChunkPos pos = chunk.getPos();
        for (Holder<StructureSet> holder : structureState.possibleStructureSets()) {
            List<StructureSet.StructureSelectionEntry> entries = holder.value().structures();
            // A set is skipped when any of its structures has a start here at all, even an invalid
            // one, whereas Minecraft skips the set only for a valid start.
            if (entries.stream().anyMatch(e -> structureManager.getStartForStructure(pos, e.structure().value()) != null)
                    || !holder.value().placement().isStructureChunk(structureState, pos.x, pos.z)) {
                continue;
            }
            if (entries.size() == 1) {
                tryGenerateStructure(entries.get(0), structureManager, registryAccess, structureState.randomState(),
                        templates, structureState.getLevelSeed(), chunk, pos);
                continue;
            }
            List<StructureSet.StructureSelectionEntry> left = new ArrayList<>(entries);
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureSeed(structureState.getLevelSeed(), pos.x, pos.z);
            int totalWeight = left.stream().mapToInt(StructureSet.StructureSelectionEntry::weight).sum();
            while (!left.isEmpty()) {
                int i = 0;
                for (int n = random.nextInt(totalWeight); n >= left.get(i).weight(); i++) {
                    n -= left.get(i).weight();
                }
                StructureSet.StructureSelectionEntry entry = left.remove(i);
                if (tryGenerateStructure(entry, structureManager, registryAccess, structureState.randomState(), templates,
                        structureState.getLevelSeed(), chunk, pos)) {
                    break;
                }
                totalWeight -= entry.weight();
            }
        }
    }

    private boolean tryGenerateStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager,
            RegistryAccess registryAccess, RandomState random, StructureTemplateManager templates, long seed,
            ChunkAccess chunk, ChunkPos chunkPos) {
        Structure structure = entry.structure().value();
        // Only a chunk without a start of the set gets here, so no earlier start counts references to it.
        StructureStart start = structure.generate(registryAccess, this, biomeSource, random, templates, seed, chunkPos,
                0, chunk, structure.biomes()::contains);
        if (!start.isValid()) {
            return false;
        }
        structureManager.setStartForStructure(chunkPos, structure, start);
        return true;
    }
}
