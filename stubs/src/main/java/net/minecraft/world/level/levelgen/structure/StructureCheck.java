package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Stand-in for Minecraft's structure check, which answers locate and "is there a structure here" queries. */
public class StructureCheck {
    private final RegistryAccess registryAccess;
    private final StructureTemplateManager structureTemplateManager;
    private final ChunkGenerator chunkGenerator;
    private final RandomState randomState;
    private final LevelHeightAccessor heightAccessor;
    private final long seed;

    public StructureCheck(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager,
            ChunkGenerator chunkGenerator, RandomState randomState, LevelHeightAccessor heightAccessor, long seed) {
        this.registryAccess = registryAccess;
        this.structureTemplateManager = structureTemplateManager;
        this.chunkGenerator = chunkGenerator;
        this.randomState = randomState;
        this.heightAccessor = heightAccessor;
        this.seed = seed;
    }

    /** Whether the structure would start in the chunk, for a chunk not generated yet. */
    public boolean checkStart(ChunkPos pos, Structure structure) {
        return canCreateStructure(pos, structure);
    }

    /** Answers from the structure's own generation point, as generating it there would. */
    private boolean canCreateStructure(ChunkPos pos, Structure structure) {
        return structure.generate(registryAccess, chunkGenerator, chunkGenerator.getBiomeSource(), randomState,
                structureTemplateManager, seed, pos, 0, heightAccessor, structure.biomes()::contains).isValid();
    }
}
