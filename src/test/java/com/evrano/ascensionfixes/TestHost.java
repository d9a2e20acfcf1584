package com.evrano.ascensionfixes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Starts the mod once in the stand-in host, in a fresh game directory, and reads the log and sets options for tests. */
final class TestHost {
    private TestHost() {}

    static void start() throws Exception {
        if (!AscensionFixes.SPEC.isLoaded()) {
            delete(FMLLoader.getGamePath());
        }
        FMLLoader.loadMods();
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** What the mod logged (slf4j-simple writes to System.err) while the action ran. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Runs the action with the option set to the value, then sets it back. */
    static <T> void with(ModConfigSpec.ConfigValue<T> option, T value, Runnable action) {
        T before = option.get();
        option.set(value);
        try {
            action.run();
        } finally {
            option.set(before);
        }
    }

    static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
