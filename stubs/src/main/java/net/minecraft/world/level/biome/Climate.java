package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's climate noise. */
public final class Climate {
    private Climate() {}

    /** The noise that a biome source samples; the stand-in sources place biomes without it. */
    public static final class Sampler {}
}
