package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's generation steps. */
public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration {
        /**
         * Minecraft has more steps, so ordinals differ here.
         */
        UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS, UNDERGROUND_ORES, UNDERGROUND_DECORATION
    }
}
