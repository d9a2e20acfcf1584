package net.minecraft.util;

/** Stand-in for Minecraft's random source. */
public interface RandomSource {
    void setSeed(long seed);

    int nextInt(int bound);
}
