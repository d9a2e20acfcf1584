/*
 * Tests structure spacing end to end. World registers one structure per set, runs
 * ChunkGenerator.createStructures over a square of chunks (so ChunkGeneratorMixin runs), and reads
 * starts back from a StructureManager. Each test builds its own World with spacings of 2 or 4
 * chunks, so starts fall on fixed corner chunks. The tests check which of two neighbouring
 * structures survives under several conditions: priority names, a rock_arch set, an underground
 * step, the gap option and the off switch. The first test runs first because its log count expects
 * the first suppressions of the run.
 */
package com.evrano.ascensionfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Structure spacing, through the ChunkGenerator and StructureCheck Mixins: structures 16 blocks wide, one per cell. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StructureSpacingTest {
    private static final GenerationStep.Decoration SURFACE = GenerationStep.Decoration.SURFACE_STRUCTURES;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    @Test
    @Order(1)
    void rarerStructureWinsWhileChunksGenerate() {
        World world = new World();
        // Tower spacing 4 and hut spacing 2 make the tower the rarer set.
        Structure tower = world.set("test:tower", 4, SURFACE);
        Structure hut = world.set("test:hut", 2, SURFACE);
        long before = StructureSpacing.suppressedCount();
        // generate(4) covers chunks -4 to 4 on both axes, 81 chunks.
        String log = TestHost.log(() -> world.generate(4));
        assertTrue(world.placed(tower, 0, 0) && world.placed(tower, 4, 0));
        // Huts sit on even chunk coordinates, 5 × 5 = 25 of them in -4 to 4; (0, 0) shares the
        // tower's chunk and (2, 0) is only 16 blocks from it.
        assertFalse(world.placed(hut, 0, 0) || world.placed(hut, 2, 0));
        // Every hut lies within 32 blocks of a tower: all are counted, the first five logged.
        assertEquals(before + 25, StructureSpacing.suppressedCount());
        // Only five lines are logged, so this holds only while no earlier test in the run has
        // suppressed a start.
        assertEquals(5, TestHost.count(log, "not placed (too close to a rarer structure)"));
    }

    @Test
    void structureCheckAnswersAsGenerationDoes() {
        World world = new World();
        Structure tower = world.set("test:tower", 4, SURFACE);
        Structure hut = world.set("test:hut", 2, SURFACE);
        world.generate(0);
        // Built on the same registries, generator, random state and seed as the generation above.
        StructureCheck check = new StructureCheck(world.registries, world.templates, world.generator, world.random,
                new ChunkAccess(new ChunkPos(0, 0)), World.SEED);
        assertTrue(check.checkStart(new ChunkPos(4, 0), tower));
        // The hut at chunk 2 (x 32 to 47) lies 16 blocks from the towers at chunks 0 and 4, under
        // the 32-block gap.
        assertFalse(check.checkStart(new ChunkPos(2, 0), hut));
    }

    @Test
    void prioritySetBeatsLargerSpacing() {
        World world = new World();
        Structure tower = world.set("test:tower", 4, SURFACE);
        Structure village = world.set("test:village", 2, SURFACE);
        world.generate(0);
        // test:village matches the default priority *village*, so the village wins at (0, 0)
        // despite its smaller spacing.
        assertTrue(world.placed(village, 0, 0));
        assertFalse(world.placed(tower, 0, 0));
    }

    @Test
    void decorationYieldsToStandardSet() {
        World world = new World();
        Structure arch = world.set("test:rock_arch", 4, SURFACE);
        Structure hut = world.set("test:hut", 2, SURFACE);
        world.generate(0);
        // The rarer rock_arch set loses to the hut here.
        assertTrue(world.placed(hut, 0, 0));
        assertFalse(world.placed(arch, 0, 0));
    }

    @Test
    void undergroundSetIsNeverSuppressed() {
        World world = new World();
        Structure tower = world.set("test:tower", 4, SURFACE);
        Structure mineshaft = world.set("test:mineshaft", 2, GenerationStep.Decoration.UNDERGROUND_STRUCTURES);
        world.generate(0);
        // The mineshaft uses UNDERGROUND_STRUCTURES and is kept on the tower's chunk.
        assertTrue(world.placed(tower, 0, 0) && world.placed(mineshaft, 0, 0));
    }

    @Test
    void gapDecidesWhetherNeighboursAreKeptApart() {
        // With gap 0, the hut at chunk 2 (x 32 to 47) stays 16 blocks clear of the tower at x 0 to
        // 15.
        TestHost.with(AscensionFixes.STRUCTURE_GAP, 0, () -> {
            World world = new World();
            world.set("test:tower", 4, SURFACE);
            Structure hut = world.set("test:hut", 2, SURFACE);
            world.generate(2);
            // 16 blocks from the tower at chunk 0: placed without a gap, but the hut on the tower is not.
            assertTrue(world.placed(hut, 2, 0));
            assertFalse(world.placed(hut, 0, 0));
        });
    }

    @Test
    void optionOffPlacesEverything() {
        TestHost.with(AscensionFixes.STRUCTURE_SPACING, false, () -> {
            World world = new World();
            Structure tower = world.set("test:tower", 4, SURFACE);
            Structure hut = world.set("test:hut", 2, SURFACE);
            world.generate(0);
            assertTrue(world.placed(tower, 0, 0) && world.placed(hut, 0, 0));
        });
    }

    /** Plains everywhere; each set has one structure, at the corner chunk of every cell of its spacing. */
    private static final class World {
        static final long SEED = 42L;
        final Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
        final RegistryAccess registries = new RegistryAccess(structures);
        final Holder<Biome> plains = Holder.direct(new Biome());
        /**
         * Every position gives plains, so every structure's biome test passes.
         */
        final ChunkGenerator generator = new ChunkGenerator(new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
                return plains;
            }
        });
        final RandomState random = new RandomState();
        final StructureTemplateManager templates = new StructureTemplateManager();
        final StructureManager starts = new StructureManager();
        final List<Holder<StructureSet>> sets = new ArrayList<>();

        Structure set(String id, int spacing, GenerationStep.Decoration step) {
            // Each structure allows only plains, uses the given step and is 16 wide.
            Structure structure = new Structure(HolderSet.direct(plains), step, 16);
            Holder<Structure> holder = structures.register(ResourceLocation.parse(id), structure);
            sets.add(Holder.direct(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(holder, 1)),
                    new RandomSpreadStructurePlacement(spacing, spacing - 1, sets.size()))));
            return structure;
        }

        void generate(int radius) {
            // A new state from the same seed and sets on each call, so repeated generation gives
            // the same placements.
            ChunkGeneratorStructureState state = new ChunkGeneratorStructureState(random, SEED, sets);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // One new ChunkAccess per position; the starts accumulate in the shared
                    // StructureManager.
                    generator.createStructures(registries, state, starts, new ChunkAccess(new ChunkPos(x, z)), templates);
                }
            }
        }

        boolean placed(Structure structure, int x, int z) {
            StructureStart start = starts.getStartForStructure(new ChunkPos(x, z), structure);
            // A missing start, or an invalid one such as INVALID_START from suppression, counts as
            // not placed.
            return start != null && start.isValid();
        }
    }
}
