package net.minecraft.world.level;

/** Stand-in for Minecraft's level view, the level type that level events carry. */
public interface LevelAccessor {}
