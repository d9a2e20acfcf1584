package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's biome; biomes are told apart by identity. */
public class Biome {}
