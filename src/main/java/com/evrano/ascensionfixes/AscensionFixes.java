/*
 * Declares the mod's entry point and its common config, and exposes each option through static
 * getters that other code can call at any time, even before the config is loaded. The constructor
 * registers the config spec, the chunk attachment register from ExistingWorldGuard and that
 * class's static event handlers. Each getter reads the live value once the spec is loaded and the
 * default before that. Two atomic flags make the one-time log messages fire at most once, even
 * when several threads call in together.
 */
package com.evrano.ascensionfixes;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AscensionFixes.MOD_ID)
public final class AscensionFixes {
    /**
     * Also names the attachment register's namespace and, as a prefix, the overworld saved-data
     * entry "ascension_fixes_world" used by ExistingWorldGuard.
     */
    public static final String MOD_ID = "ascension_fixes";
    public static final Logger LOGGER = LoggerFactory.getLogger("Ascension Stability Fixes");

    /**
     * compareAndSet lets exactly one caller win the false-to-true switch, so each message is
     * logged once per run however many threads race to it.
     */
    private static final AtomicBoolean GAME_RULES_ANNOUNCED = new AtomicBoolean();
    private static final AtomicBoolean TRACK_SKIP_ANNOUNCED = new AtomicBoolean();

    /**
     * Static fields initialise in textual order, so every option below is defined on this builder
     * before SPEC is built from it; an option declared after SPEC would not be part of the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static final ModConfigSpec.BooleanValue TRACK_SYNC_FIX = BUILDER
            .comment("Create trains: make Create's track-graph sync safe to use from several threads, and skip syncing a graph that has no id",
                    "instead of crashing (\"TrackGraphSync.edgeDataChanged\" crash, \"Failed to decode packet\" kicks with Infinite Railways).")
            .define("createTrackSyncFix", true);

    static final ModConfigSpec.BooleanValue PROTECT_EXISTING_WORLDS = BUILDER
            .comment("Infinite Railways: in a world that already had play time when this mod first saw it, railways, stations and the",
                    "starter train are only built in chunks no player had spent time in before then. Spawn, bases and every explored",
                    "chunk stay untouched; land explored later counts as new. New worlds are never restricted.")
            .define("protectExistingWorlds", true);

    static final ModConfigSpec.BooleanValue FTB_CONFIG_FIX = BUILDER
            .comment("FTB Library: skip saving its client config before it is loaded, instead of failing the first resource reload",
                    "(that made the game stop at startup with \"already registered\" errors from many mods, about 1 start in 60).")
            .define("ftbLibraryStartupFix", true);

    static final ModConfigSpec.BooleanValue TERRABLENDER_ORDER = BUILDER
            .comment(
                    "TerraBlender (Biomes O' Plenty, Biomes We've Gone...): put the biome regions in a fixed order. Without it the order",
                    "changed from one start to the next, so the same seed gave different biomes and new land could border old land with a",
                    "hard biome seam after a restart.")
            .define("terrablenderFixedRegionOrder", true);

    static final ModConfigSpec.BooleanValue STRUCTURE_SPACING = BUILDER
            .comment("New terrain: surface structures from different mods (villages, towers, dungeons, ships, ruins...) are kept apart so",
                    "they never generate inside or right next to each other. When two would overlap, the rarer one is kept. Same seed,",
                    "same world. Underground structures (mineshafts, cave biomes, trial chambers, strongholds) are not affected. Already",
                    "generated land never changes.")
            .define("structureSpacing", true);

    /**
     * The spec accepts only 0 to 128; 0 means outlines may touch but not overlap.
     */
    static final ModConfigSpec.IntValue STRUCTURE_GAP = BUILDER
            .comment("Minimum free space in blocks between the outlines of two surface structures from different structure sets.")
            .defineInRange("structureGapBlocks", 32, 0, 128);

    /**
     * Each entry must be a String, which the validator checks; the list may be empty, leaving no
     * ids treated as scenery.
     */
    static final ModConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_DECORATIONS = BUILDER
            .comment("Structure ids (* = any text) that are only scenery (rock arches, boulders, plateaus...). They make way for real",
                    "structures but never remove one.")
            .defineListAllowEmpty("structureDecorations",
                    List.of("*arch*", "*spiral*", "*rubble*", "*plateau*", "*boulder*",
                            "*whale_fall*", "*road_sign*", "*fallen_tree*", "*rock_formation*"),
                    () -> "", option -> option instanceof String);

    static final ModConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_PRIORITY = BUILDER
            .comment("Structure ids (* = any text) that are kept first when two structures would overlap (villages: players need them).")
            .defineListAllowEmpty("structurePriority", List.of("*village*"),
                    () -> "", option -> option instanceof String);

    static final ModConfigSpec SPEC = BUILDER.build();

    public AscensionFixes(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC);
        ExistingWorldGuard.ATTACHMENTS.register(bus);
        NeoForge.EVENT_BUS.register(ExistingWorldGuard.class);
    }

    /** Logs once that game-rule registration is synchronized. */
    public static void noteGameRule(String key) {
        // The thread name is logged alongside the first key to show which thread registration
        // began on.
        if (GAME_RULES_ANNOUNCED.compareAndSet(false, true)) {
            LOGGER.info("Game rule registration is synchronized (first rule seen: {}, thread: {})", key,
                    Thread.currentThread().getName());
        }
    }

    public static boolean trackSyncFix() {
        return value(TRACK_SYNC_FIX);
    }

    public static boolean ftbConfigFix() {
        return value(FTB_CONFIG_FIX);
    }

    public static boolean terrablenderOrder() {
        return value(TERRABLENDER_ORDER);
    }

    public static boolean structureSpacing() {
        return value(STRUCTURE_SPACING);
    }

    /**
     * Same pattern as value, but a read failure yields the default of 32 rather than a forced
     * value.
     */
    public static int structureGap() {
        try {
            return SPEC.isLoaded() ? STRUCTURE_GAP.get() : STRUCTURE_GAP.getDefault();
        } catch (Exception ignored) {
            return STRUCTURE_GAP.getDefault();
        }
    }

    /**
     * The spec stores List<? extends String>, so the cast to List<String> is unchecked; the
     * validator keeps every element a String.
     */
    @SuppressWarnings("unchecked")
    public static List<String> structurePriority() {
        try {
            return SPEC.isLoaded() ? (List<String>) STRUCTURE_PRIORITY.get()
                    : (List<String>) STRUCTURE_PRIORITY.getDefault();
        } catch (Exception ignored) {
            return (List<String>) STRUCTURE_PRIORITY.getDefault();
        }
    }

    @SuppressWarnings("unchecked")
    public static List<String> structureDecorations() {
        try {
            return SPEC.isLoaded() ? (List<String>) STRUCTURE_DECORATIONS.get()
                    : (List<String>) STRUCTURE_DECORATIONS.getDefault();
        } catch (Exception ignored) {
            return (List<String>) STRUCTURE_DECORATIONS.getDefault();
        }
    }

    /** Infinite Railways must not disturb old player bases or any explored land. */
    public static boolean protectExistingWorlds() {
        // ExistingWorldGuard.blocks checks this first; false makes it return false for every
        // footprint without looking at chunks.
        return value(PROTECT_EXISTING_WORLDS);
    }

    /** Logs once that a track sync was skipped for a track graph without an id. */
    public static void noteTrackSyncSkip(String graphClass) {
        // Skips after the first are counted nowhere; only the first graph class is reported.
        if (TRACK_SKIP_ANNOUNCED.compareAndSet(false, true)) {
            LOGGER.warn("Create track sync: skipped {} for a track graph without an id "
                    + "(would have crashed); further skips are not logged", graphClass);
        }
    }

    /**
     * Every boolean option is defined with default true, so before loading and on a read failure
     * all five getters return true.
     */
    private static boolean value(ModConfigSpec.BooleanValue option) {
        try {
            return SPEC.isLoaded() ? option.get() : option.getDefault();
        } catch (Exception ignored) {
            // If the config cannot be read, the fix stays on.
            return true;
        }
    }
}
