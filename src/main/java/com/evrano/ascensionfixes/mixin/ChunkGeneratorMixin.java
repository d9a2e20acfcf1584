/*
 * Routes structure-start creation through StructureSpacing by wrapping two points of chunk
 * generation. The createStructures wrapper records the generator with its structure state and puts
 * the state, registries, templates and chunk into the per-thread CTX for the length of the
 * original call. Vanilla createStructures reaches tryGenerateStructure, whose Structure.generate
 * call is wrapped here. So the second wrapper runs while CTX is set: it first asks
 * StructureSpacing for a cached start, else generates one and may swap it for INVALID_START.
 */
package com.evrano.ascensionfixes.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.evrano.ascensionfixes.StructureSpacing;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Where structure starts are created, StructureSpacing decides which of them are placed.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {
    /**
     * Remembers the generator's structure state for StructureCheck, and publishes the arguments in
     * CTX for the length of the call only, also when it throws, as the thread generates other chunks
     * next.
     */
    @WrapMethod(method = "createStructures")
    private void ascensionFixes$createStructures(RegistryAccess registries, ChunkGeneratorStructureState state,
            StructureManager structures, ChunkAccess chunk, StructureTemplateManager templates, Operation<Void> original) {
        // The cast goes through Object because a Mixin class cannot be cast to its target
        // directly; at run time this is the ChunkGenerator being wrapped.
        StructureSpacing.remember((ChunkGenerator) (Object) this, state);
        // Set before the original runs, so code that the original call reaches on this thread,
        // such as the generate wrapper below, can read this chunk's context.
        StructureSpacing.CTX.set(new StructureSpacing.Ctx(state, registries, templates, chunk));
        try {
            original.call(registries, state, structures, chunk, templates);
        } finally {
            StructureSpacing.CTX.remove();
        }
    }

    /**
     * A decision already cached by an earlier neighbour scan is used as is; otherwise the start is
     * generated and dropped when a rarer structure is too close.
     */
    @WrapOperation(method = "tryGenerateStructure", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/structure/Structure;generate(Lnet/minecraft/core/RegistryAccess;Lnet/minecraft/world/level/chunk/ChunkGenerator;Lnet/minecraft/world/level/biome/BiomeSource;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplateManager;JLnet/minecraft/world/level/ChunkPos;ILnet/minecraft/world/level/LevelHeightAccessor;Ljava/util/function/Predicate;)Lnet/minecraft/world/level/levelgen/structure/StructureStart;"))
    private StructureStart ascensionFixes$generate(Structure structure, RegistryAccess registries, ChunkGenerator generator,
            BiomeSource biomeSource, RandomState randomState, StructureTemplateManager templates, long seed,
            ChunkPos chunkPos, int references, LevelHeightAccessor height, Predicate<Holder<Biome>> validBiome,
            Operation<StructureStart> original) {
        // Null means no decision yet. Any non-null start is returned as it stands, skipping both
        // generation and the suppression check below.
        StructureStart cached = StructureSpacing.cached(structure, chunkPos, references);
        if (cached != null) {
            return cached;
        }
        // The vanilla arguments are passed on unchanged, so the start is the one vanilla would
        // have made.
        StructureStart start = original.call(structure, registries, generator, biomeSource, randomState, templates, seed,
                chunkPos, references, height, validBiome);
        // Every start the original call makes, valid or not, is put to shouldSuppress along with
        // this generator, the random state and the seed. On true the chunk gets INVALID_START,
        // which tryGenerateStructure treats as no structure.
        return StructureSpacing.shouldSuppress((ChunkGenerator) (Object) this, structure, start, randomState, seed)
                ? StructureStart.INVALID_START : start;
    }
}
