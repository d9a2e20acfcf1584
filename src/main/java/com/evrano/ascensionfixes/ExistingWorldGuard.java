package com.evrano.ascensionfixes;

import com.mojang.serialization.Codec;

import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Lets Infinite Railways build (or spawn its train) only where nobody had been before the mod
 * arrived. In an existing world a chunk counts as "old" when
 *
 * <ul>
 * <li>it is not flagged new by the chunk manager, and</li>
 * <li>it carries inhabited time (a player spent time there).</li>
 * </ul>
 *
 * Chunks generated fresh by later exploration fail these tests and stay buildable.
 */
public final class ExistingWorldGuard {
    /**
     * UNKNOWN is the attachment default, so a chunk never stamped reads as 0. Once a chunk is OPEN
     * or PROTECTED, nothing here changes it again.
     */
    static final byte UNKNOWN = 0;
    static final byte OPEN = 1;
    static final byte PROTECTED = 2;

    // A world whose game time is above this when first checked counts as an existing world.
    private static final long EXISTING_WORLD_TICKS = 100L;

    static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, AscensionFixes.MOD_ID);

    private static final Supplier<AttachmentType<Byte>> CHUNK_STATE =
            ATTACHMENTS.register("railway_guard",
                    () -> AttachmentType.<Byte>builder(() -> UNKNOWN).serialize(Codec.BYTE).build());

    private ExistingWorldGuard() {}

    /** Decides the state of a chunk the moment it reaches a server level. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client levels and chunks that are not full LevelChunks stay unstamped.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // The first decision sticks, so land first seen as OPEN stays buildable even after players
        // later gain inhabited time there.
        if (chunk.getData(CHUNK_STATE) != UNKNOWN) {
            return;
        }
        // PROTECTED needs all three conditions: an existing world, a chunk read from disk rather
        // than generated now, and inhabited time above zero.
        byte state = isExistingWorld(level.getServer()) && !event.isNewChunk()
                && chunk.getInhabitedTime() > 0 ? PROTECTED : OPEN;
        chunk.setData(CHUNK_STATE, state);
        chunk.setUnsaved(true); // keep the decision across restarts
    }

    /**
     * Checks a whole generation footprint. The attachment carries nearly every decision;
     * chunks without one are settled from their inhabited time.
     */
    public static boolean blocks(ServerLevel level, Collection<ChunkPos> chunks, String what, Object where) {
        // Never blocks when the option is off, the footprint is null or empty, or the world counts
        // as new.
        if (!AscensionFixes.protectExistingWorlds() || chunks == null || chunks.isEmpty()
                || !isExistingWorld(level.getServer())) {
            return false;
        }
        // One protected chunk is enough to reject the whole footprint, and only that first chunk
        // is logged.
        for (ChunkPos chunk : chunks) {
            if (state(level, chunk) == PROTECTED) {
                AscensionFixes.LOGGER.info(
                        "Infinite Railways: skipped {} at {}: chunk [{}, {}] was explored"
                                + " before Infinite Railways came to this world",
                        what, where, chunk.x, chunk.z);
                return true;
            }
        }
        return false;
    }

    private static byte state(ServerLevel level, ChunkPos pos) {
        // Only loaded chunks are examined; unloaded ground is protected by safety.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
        if (chunk == null) {
            return PROTECTED;
        }
        byte state = chunk.getData(CHUNK_STATE);
        if (state == UNKNOWN) {
            // A chunk not yet stamped: settle it from its inhabited time.
            state = chunk.getInhabitedTime() > 0 ? PROTECTED : OPEN;
            // The chunk is stamped here too, so repeated checks of it give the same answer.
            chunk.setData(CHUNK_STATE, state);
            chunk.setUnsaved(true);
        }
        return state;
    }

    /** Decides once, in the overworld's saved data, whether this world existed before the mod. */
    public static boolean isExistingWorld(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // The decision is stored once in overworld data, so every dimension shares it.
        WorldInfo info = overworld.getDataStorage().computeIfAbsent(WorldInfo.FACTORY,
                AscensionFixes.MOD_ID + "_world");
        if (!info.decided) {
            info.decided = true;
            // At 20 ticks a second, 100 ticks is 5 seconds of game time.
            info.existing = overworld.getGameTime() > EXISTING_WORLD_TICKS;
            info.setDirty();
            AscensionFixes.LOGGER.info("This world is {} (game time {}): Infinite Railways {}",
                    info.existing ? "an existing world" : "a new world",
                    overworld.getGameTime(),
                    info.existing ? "only builds in land nobody had explored before now"
                            : "may build anywhere");
        }
        return info.existing;
    }

    static final class WorldInfo extends SavedData {
        static final SavedData.Factory<WorldInfo> FACTORY =
                new SavedData.Factory<>(WorldInfo::new, WorldInfo::load, null);

        boolean decided;
        boolean existing;

        /**
         * CompoundTag.getBoolean gives false for a missing key, so an empty tag loads as
         * undecided.
         */
        static WorldInfo load(CompoundTag tag, HolderLookup.Provider provider) {
            WorldInfo info = new WorldInfo();
            info.decided = tag.getBoolean("decided");
            info.existing = tag.getBoolean("existing");
            return info;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putBoolean("decided", decided);
            tag.putBoolean("existing", existing);
            return tag;
        }
    }
}
