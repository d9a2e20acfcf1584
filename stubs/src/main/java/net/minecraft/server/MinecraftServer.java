package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft's server: one world save, opened as its overworld. */
public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerLevel overworld;

    /** Opens a world; {@code save} stands for its files, and {@link ServerLevel#save()} writes them back. */
    public MinecraftServer(CompoundTag save) {
        overworld = new ServerLevel(this, save);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
