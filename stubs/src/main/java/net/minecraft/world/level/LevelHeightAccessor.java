package net.minecraft.world.level;

/** Stand-in for Minecraft's height range of a level or chunk; the stand-in world has one fixed range. */
public interface LevelHeightAccessor {}
