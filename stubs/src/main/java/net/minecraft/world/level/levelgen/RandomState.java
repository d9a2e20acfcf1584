package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** Stand-in for Minecraft's per-world noise state; the stand-in biome sources need no noise. */
public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() {
        return sampler;
    }
}
