package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Stand-in for Minecraft's biome source: the biome at each quart (4-block) position. */
public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
