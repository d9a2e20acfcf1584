package net.minecraft.client;

import java.io.File;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Stand-in for Minecraft's client: its game directory, the joined level and player, and its ticks. */
public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public ClientLevel level;
    public LocalPlayer player;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins a world, then posts LoggingIn. */
    public void login(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** One client tick, 20 a second; ClientTickEvent.Post ends it. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
