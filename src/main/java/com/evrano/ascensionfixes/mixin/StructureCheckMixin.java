/*
 * Adds a second check to StructureCheck.canCreateStructure. After vanilla decides, a true result
 * is tested with StructureSpacing.wouldGenerate using the check's own generator, registries,
 * random state, template manager, height accessor and seed. The result is flipped to false if that
 * test says no. A false result is never changed, so this can only narrow where structures are
 * allowed.
 */
package com.evrano.ascensionfixes.mixin;

import com.evrano.ascensionfixes.StructureSpacing;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where vanilla would allow a structure in a chunk, StructureSpacing gets the final say: if it says
 * the structure would not generate there, the check fails.
 */
@Mixin(StructureCheck.class)
public abstract class StructureCheckMixin {
    /**
     * The shadowed final fields are this instance's own values, passed unchanged so the spacing
     * test judges the same world as vanilla.
     */
    @Shadow
    @Final
    private RegistryAccess registryAccess;

    @Shadow
    @Final
    private StructureTemplateManager structureTemplateManager;

    @Shadow
    @Final
    private ChunkGenerator chunkGenerator;

    @Shadow
    @Final
    private RandomState randomState;

    @Shadow
    @Final
    private LevelHeightAccessor heightAccessor;

    @Shadow
    @Final
    private long seed;

    /**
     * Injected at RETURN, so the spacing check runs only after vanilla's logic and sees its
     * answer.
     */
    @Inject(method = "canCreateStructure", at = @At("RETURN"), cancellable = true)
    private void ascensionfixes$spacing(ChunkPos pos, Structure structure,
            CallbackInfoReturnable<Boolean> cir) {
        // Short-circuit: wouldGenerate is called only when vanilla returned true; getReturnValueZ
        // reads the primitive boolean result.
        if (cir.getReturnValueZ()
                && !StructureSpacing.wouldGenerate(chunkGenerator, structure, pos, registryAccess,
                        randomState, structureTemplateManager, heightAccessor, seed)) {
            cir.setReturnValue(false);
        }
    }
}
