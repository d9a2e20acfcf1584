/*
 * Tests, in the order that @Order fixes, the mod's start-up in the test host and its common
 * config. The first test must run before this class calls TestHost.start, so it sees the getters'
 * defaults. The second starts the host and checks three things: the railway_guard attachment on a
 * loaded chunk, that each listed Mixin is merged into its target, and that the loader recorded no
 * failures. The third edits the written TOML file and reloads it to check which values are taken
 * and which are refused.
 */
package com.evrano.ascensionfixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** The mod loads through the loader, and its config file is written and read. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AscensionFixesTest {
    @Test
    @Order(1)
    void gettersGiveTheDefaultsBeforeTheConfigLoads() {
        // With the spec not loaded yet, each of the three getters gives its default: gap 32,
        // priority *village*, spacing on.
        assertFalse(AscensionFixes.SPEC.isLoaded());
        assertEquals(32, AscensionFixes.structureGap());
        assertEquals(List.of("*village*"), AscensionFixes.structurePriority());
        assertTrue(AscensionFixes.structureSpacing());
    }

    @Test
    @Order(2)
    @SuppressWarnings("unchecked")
    void modLoadsThroughTheLoader() throws Exception {
        // start deletes the game directory only while SPEC is unloaded, so the config file is
        // written afresh here.
        TestHost.start();
        assertTrue(AscensionFixes.SPEC.isLoaded());
        // The entry is cast to Byte data to match ExistingWorldGuard.OPEN, which is compared
        // below.
        AttachmentType<Byte> guard = (AttachmentType<Byte>) NeoForgeRegistries.ATTACHMENT_TYPES
                .get(ResourceLocation.fromNamespaceAndPath("ascension_fixes", "railway_guard"));
        // ExistingWorldGuard's handler stamps every chunk that a server level loads.
        LevelChunk chunk = new MinecraftServer(new CompoundTag()).overworld().loadChunk(0, 0);
        assertEquals(ExistingWorldGuard.OPEN, chunk.getData(() -> guard));
        // The core Mixins and, with every mod installed, the compat Mixins are merged into their targets.
        Map<String, String> mixins = Map.of("net.minecraft.world.level.GameRules", "GameRulesMixin",
                "net.minecraft.world.level.levelgen.structure.StructureCheck", "StructureCheckMixin",
                "net.minecraft.world.level.chunk.ChunkGenerator", "ChunkGeneratorMixin",
                "com.simibubi.create.content.trains.graph.TrackGraphSync", "TrackGraphSyncMixin",
                "dev.ftb.mods.ftblibrary.config.manager.ConfigManager", "FtbConfigManagerMixin",
                "terrablender.api.Regions", "TerraBlenderRegionsMixin",
                "com.infiniterailways.placement.SegmentTrackPlacer", "SegmentTrackPlacerMixin",
                "com.infiniterailways.placement.StationPlacer", "StationPlacerMixin",
                "hu.g3projectdoorsreborn.listener.ClientListener", "G3DoorPulseMixin");
        // A target passes when at least one declared method carries MixinMerged naming a Mixin
        // whose name ends in ".GameRulesMixin" (for example). The dot keeps a longer name such as
        // FooGameRulesMixin from matching. The Mixin name is the failure message.
        for (Map.Entry<String, String> mixin : mixins.entrySet()) {
            Method[] methods = Class.forName(mixin.getKey()).getDeclaredMethods();
            assertTrue(Arrays.stream(methods).anyMatch(m -> m.isAnnotationPresent(MixinMerged.class)
                    && m.getAnnotation(MixinMerged.class).mixin().endsWith("." + mixin.getValue())), mixin.getValue());
        }
        // An empty FAILURES list means the loader recorded no failures.
        assertEquals(List.of(), FMLLoader.FAILURES);
    }

    @Test
    @Order(3)
    void configFileIsWrittenWithDefaultsAndReadBack() throws Exception {
        TestHost.start();
        Path file = FMLLoader.getGamePath().resolve("config/ascension_fixes-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("#Minimum free space in blocks between the outlines"));
        // Only lines starting with # are filtered out, so blank lines count toward the eight.
        assertEquals(8, written.lines().filter(line -> !line.startsWith("#")).count());
        assertTrue(written.contains("structureGapBlocks = 32"));
        try {
            reload(file, "structureGapBlocks = 32", "structureGapBlocks = 40");
            assertEquals(40, AscensionFixes.structureGap());
            // 500 is refused: the getter gives the default 32, not the 40 set just before.
            reload(file, "structureGapBlocks = 40", "structureGapBlocks = 500");
            assertEquals(32, AscensionFixes.structureGap());
            // A list holding the number 7 is refused as a whole, so the default *village* comes
            // back.
            reload(file, "structurePriority = [\"*village*\"]", "structurePriority = [\"*tower*\", 7]");
            assertEquals(List.of("*village*"), AscensionFixes.structurePriority());
        } finally {
            // Runs even if an assertion failed, so later tests do not see the edited values.
            Files.delete(file);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, file.getParent());
        }
    }

    /** Edits the file, then loads it again as NeoForge does when it sees the file change. */
    private static void reload(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        // Each call needs the text left by the call before: the second edit expects the 40 from
        // the first.
        assertTrue(text.contains(from), from);
        Files.writeString(file, text.replace(from, to));
        // Reloads every COMMON config in the file's directory.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, file.getParent());
    }
}
