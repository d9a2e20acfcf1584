package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for NeoForge's FML loader and the mod launcher below it. As a java agent it applies the
 * mixin configs named by every neoforge.mods.toml with the real Mixin runtime, so classes are mixed
 * as they load; {@link #loadMods()} does the rest of a game start. The side and the game directory
 * are the system properties fml.dist (CLIENT or DEDICATED_SERVER) and fml.gameDir.
 */
public final class FMLLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("FML");
    private static final Dist DIST = Dist.valueOf(System.getProperty("fml.dist", "CLIENT"));
    private static final Path GAME_PATH = Path.of(System.getProperty("fml.gameDir", "run")).toAbsolutePath();
    /** Library classes that Mixin itself needs while it mixes, so they are never handed to it. */
    private static final List<String> NOT_MIXED = List.of("org/spongepowered/", "org/objectweb/", "com/llamalad7/",
            "net/neoforged/fml/loading/");
    /** Errors thrown while mixing: the JVM would swallow them and load the class unmixed. */
    public static final List<Throwable> FAILURES = new CopyOnWriteArrayList<>();
    static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static boolean modsLoaded;

    private FMLLoader() {}

    public static Path getGamePath() {
        return GAME_PATH;
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        LoadingModList.discover(loader);
        MixinBootstrap.init();
        LoadingModList.get().getModFiles().forEach(file -> file.mixinConfigs().forEach(Mixins::addConfiguration));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment()
                .setSide(DIST == Dist.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        IMixinTransformer transformer = LauncherMixinService.factory.createTransformer();
        // MixinExtras registers its injectors with the transformer, so it starts only now.
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader from, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (from != loader || redefined != null || NOT_MIXED.stream().anyMatch(name::startsWith)) {
                    return null;
                }
                String className = name.replace('/', '.');
                LOADED.add(className);
                try {
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    FAILURES.add(t);
                    LOGGER.error("Could not mix {}", className, t);
                    return null;
                }
            }
        });
    }

    /**
     * Constructs each @Mod class with its mod bus and container, posts the registration that binds
     * their DeferredRegister entries, loads the COMMON configs and registers the
     * {@code @EventBusSubscriber} classes of the running side on the game bus. Runs once.
     */
    public static synchronized void loadMods() throws Exception {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        if (DIST == Dist.CLIENT) {
            new Minecraft(GAME_PATH.toFile());
        }
        Map<String, Map<String, Map<String, Object>>> annotated = new HashMap<>();
        for (ModFileInfo file : LoadingModList.get().getModFiles()) {
            scan(file.root(), annotated);
        }
        for (Map.Entry<String, Map<String, Object>> mod : annotated.getOrDefault("Lnet/neoforged/fml/common/Mod;", Map.of()).entrySet()) {
            String modId = (String) mod.getValue().get("value");
            IEventBus bus = BusBuilder.builder().build();
            Class.forName(mod.getKey()).getConstructor(IEventBus.class, ModContainer.class)
                    .newInstance(bus, new ModContainer(modId, bus));
            bus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
            LOGGER.info("Constructed mod {} ({})", modId, mod.getKey());
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, GAME_PATH.resolve("config"));
        for (Map.Entry<String, Map<String, Object>> subscriber
                : annotated.getOrDefault("Lnet/neoforged/fml/common/EventBusSubscriber;", Map.of()).entrySet()) {
            @SuppressWarnings("unchecked")
            List<String[]> sides = (List<String[]>) subscriber.getValue().get("value");
            if (sides == null || sides.stream().anyMatch(side -> side[1].equals(DIST.name()))) {
                NeoForge.EVENT_BUS.register(Class.forName(subscriber.getKey()));
                LOGGER.info("Registered {} on the game bus", subscriber.getKey());
            }
        }
    }

    /**
     * Adds the classes of a mod file to {@code found}, by annotation, with the annotation's values.
     * The classes are read, not loaded: loading a Mixin class is an error.
     */
    private static void scan(Path root, Map<String, Map<String, Map<String, Object>>> found) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path path : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(path)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    Map<String, Object> values = new HashMap<>();
                    for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
                        values.put((String) a.values.get(i), a.values.get(i + 1));
                    }
                    found.computeIfAbsent(a.desc, desc -> new HashMap<>()).put(node.name.replace('/', '.'), values);
                }
            }
        }
    }

    /** Starts the mods as the game would, then reports what was loaded. */
    public static void main(String[] args) throws Exception {
        loadMods();
        LOGGER.info("{} mod files on the {}: {}; mixin failures: {}", LoadingModList.get().getModFiles().size(), DIST,
                LoadingModList.get().getModFiles().stream().flatMap(f -> f.modIds().stream()).toList(), FAILURES.size());
    }
}
