package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Stand-in for Minecraft's structure: a square box of its size, standing on sea level, in the biomes it accepts. */
public class Structure {
    private final HolderSet<Biome> biomes;
    private final GenerationStep.Decoration step;
    private final int size;

    public Structure(HolderSet<Biome> biomes, GenerationStep.Decoration step, int size) {
        this.biomes = biomes;
        this.step = step;
        this.size = size;
    }

    public HolderSet<Biome> biomes() {
        return biomes;
    }

    public GenerationStep.Decoration step() {
        return step;
    }

    /** A start centred on the chunk's middle, valid when the biome there passes {@code validBiome}. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // Always the chunk's middle at the generator's sea level here, whereas each of Minecraft's
        // structure types finds its own generation point and tests the biome there.
        int x = chunkPos.getMiddleBlockX(), y = chunkGenerator.getSeaLevel(), z = chunkPos.getMiddleBlockZ();
        if (!validBiome.test(biomeSource.getNoiseBiome(x >> 2, y >> 2, z >> 2, randomState.sampler()))) {
            return StructureStart.INVALID_START;
        }
        int half = size / 2;
        return new StructureStart(new BoundingBox(x - half, y, z - half, x - half + size - 1, y + size - 1, z - half + size - 1));
    }
}
