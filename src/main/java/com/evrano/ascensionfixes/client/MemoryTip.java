/*
 * Shows a one-time chat tip about heap size and garbage collector about five seconds after joining
 * a world. A login event arms a tick countdown. When the countdown runs out, show() checks the
 * config switch, the JVM's maximum heap and the collector names, and it prints nothing if the heap
 * is at least 8 GB or a ZGC or Shenandoah collector is running. A small text file under
 * local/ascension remembers the collector-and-size key last shown, so the tip returns only when
 * that key changes. Any exception in show() is logged and drops the tip for this login.
 */
package com.evrano.ascensionfixes.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrano.ascensionfixes.AscensionFixes;

import java.io.File;
import java.io.Reader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Below 8 GB of heap, and without ZGC or Shenandoah, tells the player how to give the game more
 * memory and switch collector. Shown once per memory/collector combination.
 */
@EventBusSubscriber(modid = AscensionFixes.MOD_ID, value = Dist.CLIENT)
public final class MemoryTip {
    private static final long MIN_MB = 6 * 1024;
    private static final long GOOD_MB = 8 * 1024;
    /**
     * Client ticks left before the tip is checked; -1 means nothing is pending.
     */
    private static int countdown = -1;

    private MemoryTip() {}

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn e) {
        // Arms the countdown on each login; at the nominal 20 ticks per second, 100 ticks is about
        // five seconds.
        countdown = 100;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        if (countdown < 0)
            return;
        // Pre-decrement: starting from 100, ticks 1 to 99 leave 99 down to 1 and return, and the
        // 100th tick reaches 0 and falls through.
        if (--countdown > 0)
            return;
        // Disarmed before show(), so a failure or an early return (such as a missing player) does
        // not retry on every later tick; only the next login re-arms it.
        countdown = -1;
        try {
            show();
        } catch (Exception ex) {
            AscensionFixes.LOGGER.warn("Memory tip skipped: {}", ex.toString());
        }
    }

    private static void show() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null)
            return;
        File gameDir = mc.gameDirectory;
        if (!enabled(gameDir.toPath().resolve("config").resolve("ascension.json")))
            return;

        // Whole MiB of the heap limit, rounded down by integer division.
        long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        String collectorKey = collector();
        // Substring test on the joined names of all collector beans.
        boolean zgcFamily = collectorKey.contains("ZGC") || collectorKey.contains("Shenandoah");
        if (maxMb >= GOOD_MB || zgcFamily)
            return;

        // Rounded to the nearest whole GB for both the message and the key; for example, 5,900 MB
        // gives 5.76 and so 6.
        long gb = Math.round(maxMb / 1024.0);
        String key = collectorKey + "|" + gb; // re-show if memory or collector changes
        Path seen = gameDir.toPath().resolve("local").resolve("ascension").resolve("memory_tip_seen.txt");
        // Only an exact match of the trimmed file contents skips the tip; a missing file or
        // different text falls through.
        if (Files.exists(seen) && Files.readString(seen, StandardCharsets.UTF_8).trim().equals(key))
            return;
        Files.createDirectories(seen.getParent());
        // The key is written before any message is sent, so a failure while writing ends show()
        // without showing the tip.
        Files.writeString(seen, key, StandardCharsets.UTF_8);
        AscensionFixes.LOGGER.info("Memory tip shown ({} MB, {})", maxMb, collectorKey);

        // the JVM reports somewhat less than the configured heap, so the threshold sits below MIN_MB
        if (maxMb < 5888L) {
            // 5888 is 5.75 × 1024, so a 6 GB setting that reports slightly under 6144 MB still
            // gets only the general tip and not this warning.
            say(Component.literal("This pack needs at least 6 GB of memory; your game has about " + gb + " GB.")
                    .withStyle(ChatFormatting.RED));
        }
        say(Component.literal(
                "Tip: for smoother play when lots of new land loads (no short freezes), in the CurseForge app open"
                        + " Settings > Minecraft > Java Settings: give the game 8 GB if your PC has 16 GB or more,"
                        + " and add these Additional Arguments:").withStyle(ChatFormatting.GOLD));
        say(Component.literal("-XX:+UseZGC -XX:+ZGenerational").withStyle(ChatFormatting.AQUA));
        say(Component.literal(
                "Then restart the game. This tip shows once (again only if memory or collector change); turn it off with performance.memory_tip in config/ascension.json.")
                .withStyle(ChatFormatting.GRAY));
    }

    private static void say(Component c) {
        Minecraft mc = Minecraft.getInstance();
        // The player can be gone by now, and the message is then dropped; false sends it to chat
        // rather than the action bar.
        if (mc.player != null)
            mc.player.displayClientMessage(c, false);
    }

    /**
     * Appends the name of every garbage collector bean followed by a space, so two beans named A
     * and B give "A B ". This string serves both the collector test and the first part of the
     * seen-file key.
     */
    private static String collector() {
        StringBuilder sb = new StringBuilder();
        for (GarbageCollectorMXBean g : ManagementFactory.getGarbageCollectorMXBeans())
            sb.append(g.getName()).append(' ');
        return sb.toString();
    }

    /**
     * Any failure to read or parse counts as enabled: a missing file, bad JSON, "performance" not
     * being an object, or a value Gson cannot convert. Only a readable performance.memory_tip that
     * converts to false turns the tip off.
     */
    private static boolean enabled(Path cfg) {
        try (Reader r = Files.newBufferedReader(cfg, StandardCharsets.UTF_8)) {
            JsonElement el = JsonParser.parseReader(r);
            if (!el.isJsonObject())
                return true;
            JsonObject perf = el.getAsJsonObject().getAsJsonObject("performance");
            if (perf == null || !perf.has("memory_tip"))
                return true;
            return perf.get("memory_tip").getAsBoolean();
        } catch (Exception e) {
            return true;
        }
    }
}
