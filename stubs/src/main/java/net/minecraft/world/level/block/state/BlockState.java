package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's block state, named by its block. */
public record BlockState(String block) {
    public static final BlockState AIR = new BlockState("minecraft:air");
}
