package com.evrano.ascensionfixes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Keeps structures of different structure sets from generating too close to each other.
 *
 * <p>Only sets with a {@link RandomSpreadStructurePlacement} that contain at least one
 * non-underground structure take part. When a structure's start lies within the configured
 * gap of a surviving start of a set that beats it (see {@link #beats}), it is not placed.
 * Potential starts of the beating sets are computed deterministically from the seed, and
 * the results are cached per grid position so repeated checks stay cheap.</p>
 *
 * <p>Errors are contained: a failed neighbour check keeps the structure.</p>
 */
public final class StructureSpacing {

    /** Extra chunks scanned around the grown bounding box for potential starts of beating sets. */
    private static final int REACH = 8;
    /** Size bound of the scan cache; on overflow it is cleared and fills again. */
    private static final int CACHE_LIMIT = 400_000;
    /** Cache marker: the grid position yields no surviving start. */
    private static final Object NONE = new Object();

    /** Structure state per chunk generator. */
    private static final Map<ChunkGenerator, ChunkGeneratorStructureState> STATES = new WeakHashMap<>();
    /** Lazily computed index per structure state, built under the map's lock. */
    private static final Map<ChunkGeneratorStructureState, Index> INDEXES = new WeakHashMap<>();

    private StructureSpacing() {}

    public static void remember(ChunkGenerator generator, ChunkGeneratorStructureState state) {
        // WeakHashMap is not thread-safe, so every access goes through this lock; entries go away
        // once a generator is no longer reachable.
        synchronized (STATES) {
            STATES.put(generator, state);
        }
    }

    public static ChunkGeneratorStructureState stateFor(ChunkGenerator generator) {
        synchronized (STATES) {
            return STATES.get(generator);
        }
    }

    /** Arguments of the {@code createStructures} call in progress, for deeper hook points. */
    public record Ctx(ChunkGeneratorStructureState state, RegistryAccess registries, StructureTemplateManager templates, LevelHeightAccessor height) {}

    /** Set while {@code ChunkGenerator.createStructures} runs. */
    public static final ThreadLocal<Ctx> CTX = new ThreadLocal<>();

    /** One indexed structure set. */
    private record SetInfo(int idx, String id, StructureSet set, RandomSpreadStructurePlacement placement,
                           boolean decoration, int spacing, int tier) {}

    /** One surviving start: its structure and its full placed bounding box. */
    private record Result(Structure chosen, StructureStart start) {}

    /**
     * Per structure state: the indexed sets in index order, the structure-to-set map, and
     * the shared scan cache.
     */
    private static final class Index {
        final List<SetInfo> sets = new ArrayList<>();
        /**
         * Structures are looked up by identity, not by equals.
         */
        final Map<Structure, SetInfo> byStructure = new IdentityHashMap<>();
        final ConcurrentHashMap<Key, Object> cache = new ConcurrentHashMap<>();
    }

    /** Generation steps whose structures count as underground. */
    private static final EnumSet<GenerationStep.Decoration> UNDERGROUND = EnumSet.of(
            GenerationStep.Decoration.UNDERGROUND_STRUCTURES,
            GenerationStep.Decoration.STRONGHOLDS,
            GenerationStep.Decoration.UNDERGROUND_ORES,
            GenerationStep.Decoration.UNDERGROUND_DECORATION);

    /**
     * True when {@code a} wins over {@code b}: higher tier first, then larger spacing, then
     * the alphabetically earlier id - a strict order across all sets, so suppression is
     * one-directional. Decoration sets therefore yield to all other sets, and sets with a
     * priority structure win over all others.
     */
    private static boolean beats(SetInfo a, SetInfo b) {
        // Tier is compared first, so a higher tier wins even against a larger spacing.
        if (a.tier != b.tier) return a.tier > b.tier;
        if (a.spacing != b.spacing) return a.spacing > b.spacing;
        return a.id.compareTo(b.id) < 0;
    }

    /** Lowest tier: every structure of the set matches a decoration pattern. */
    private static final int TIER_DECORATION = 0;
    /** Standard tier: ordinary surface structures. */
    private static final int TIER_STANDARD = 1;
    /** Highest tier: the set has a structure matching a priority pattern. */
    private static final int TIER_PRIORITY = 2;

    private static Index index(ChunkGeneratorStructureState state, RegistryAccess registries) {
        // The whole build runs under the lock, so concurrent callers wait and then reuse the one
        // index. The map does not keep states reachable.
        synchronized (INDEXES) {
            Index existing = INDEXES.get(state);
            if (existing != null) return existing;

            Index index = new Index();
            List<Pattern> decorations = AscensionFixes.structureDecorations().stream()
                    .map(StructureSpacing::glob).toList();
            List<Pattern> priority = AscensionFixes.structurePriority().stream()
                    .map(StructureSpacing::glob).toList();
            Registry<Structure> structures = registries.registryOrThrow(Registries.STRUCTURE);
            int decorationSets = 0;
            for (Holder<StructureSet> holder : state.possibleStructureSets()) {
                StructureSet set = holder.value();
                if (!(set.placement() instanceof RandomSpreadStructurePlacement placement)) continue;
                boolean anySurface = false, allDecorations = true, anyPriority = false;
                for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                    Structure structure = entry.structure().value();
                    // One structure outside the underground steps is enough for the whole set to
                    // take part.
                    if (!UNDERGROUND.contains(structure.step())) anySurface = true;
                    ResourceLocation rl = structures.getKey(structure);
                    String id = rl == null ? "" : rl.toString();
                    // A set is decoration only if every one of its structures matches some
                    // decoration pattern.
                    if (!decorations.stream().anyMatch(p -> p.matcher(id).matches())) allDecorations = false;
                    if (priority.stream().anyMatch(p -> p.matcher(id).matches())) anyPriority = true;
                }
                // Sets made only of underground structures are skipped.
                if (!anySurface) continue;
                // Sets without a key get a "?" id with their position, which keeps ids distinct
                // for the tie-break in beats.
                String id = holder.unwrapKey().map(k -> k.location().toString()).orElse("?" + index.sets.size());
                // The decoration tier takes precedence, so a set whose structures all match
                // decoration patterns stays lowest even if one also matches a priority pattern.
                int tier = allDecorations ? TIER_DECORATION : (anyPriority ? TIER_PRIORITY : TIER_STANDARD);
                // idx equals the list position and is the set part of the cache key.
                SetInfo info = new SetInfo(index.sets.size(), id, set, placement, allDecorations, placement.spacing(), tier);
                index.sets.add(info);
                if (allDecorations) decorationSets++;
                for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                    // A structure found in several sets belongs to the first set indexed.
                    index.byStructure.putIfAbsent(entry.structure().value(), info);
                }
            }
            index.sets.sort(Comparator.comparingInt(SetInfo::idx));
            AscensionFixes.LOGGER.info("Structure spacing active: {} structure sets ({} decorations), gap {} blocks",
                    index.sets.size(), decorationSets, AscensionFixes.structureGap());
            INDEXES.put(state, index);
            return index;
        }
    }

    /** Turns a simple {@code minecraft:*} pattern (config style) into a regex. */
    private static Pattern glob(String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.trim().toCharArray()) {
            // Characters other than '*' are quoted one by one, so '.' or ':' match only
            // themselves; e.g. "minecraft:*" matches every id in that namespace.
            re.append(c == '*' ? ".*" : Pattern.quote(String.valueOf(c)));
        }
        // The whole id must match, since callers use matches().
        return Pattern.compile(re.toString());
    }

    /**
     * The check at every structure start creation: true when the structure described by
     * {@code start} must not generate.
     */
    public static boolean shouldSuppress(ChunkGenerator chunkGenerator, Structure structure,
                                         StructureStart start, RandomState random, long seed) {
        Ctx ctx = CTX.get();
        // Outside createStructures, for invalid starts, or when the feature is off, nothing is
        // suppressed.
        if (ctx == null || !start.isValid() || !AscensionFixes.structureSpacing()) return false;
        try {
            Index index = index(ctx.state, ctx.registries);
            SetInfo own = index.byStructure.get(structure);
            if (own == null) return false;
            boolean blocked = yields(index, own, start.getBoundingBox(), chunkGenerator, random, seed, ctx);
            if (blocked) note(ctx.registries, structure, start);
            return blocked;
        } catch (RuntimeException e) {
            AscensionFixes.LOGGER.warn("Structure spacing check failed, structure kept: {}", e.toString());
            return false;
        }
    }

    /**
     * The query side, same decisions outside a {@code createStructures} call: false when the
     * structure generated at {@code chunkPos} would be suppressed. Errors count as generating.
     */
    public static boolean wouldGenerate(ChunkGenerator chunkGenerator, Structure structure, ChunkPos chunkPos,
                                        RegistryAccess registries, RandomState random,
                                        StructureTemplateManager templates, LevelHeightAccessor height, long seed) {
        if (!AscensionFixes.structureSpacing()) return true;
        ChunkGeneratorStructureState state = stateFor(chunkGenerator);
        // A generator that was never remembered has no index yet, so its structure counts as
        // generating.
        if (state == null) return true;
        try {
            Index index = index(state, registries);
            SetInfo own = index.byStructure.get(structure);
            if (own == null) return true;
            Ctx ctx = new Ctx(state, registries, templates, height);
            // Generates with the same arguments as tryEntry, including a references value of 0, so
            // the box matches the one the creation-time check sees.
            StructureStart start = structure.generate(registries, chunkGenerator,
                    chunkGenerator.getBiomeSource(), random, templates, seed, chunkPos, 0, height,
                    structure.biomes()::contains);
            // An invalid start is not suppressed by spacing, so it reports true here.
            return !start.isValid() || !yields(index, own, start.getBoundingBox(), chunkGenerator, random, seed, ctx);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Does any surviving start of a set that beats {@code own} have a bounding box within the
     * gap of {@code ownBox}? Potential starts of those sets are scanned within
     * {@value #REACH} chunks around the grown box.
     */
    private static boolean yields(Index index, SetInfo own, BoundingBox ownBox, ChunkGenerator chunkGenerator,
                                  RandomState random, long seed, Ctx ctx) {
        int gap = AscensionFixes.structureGap();
        // Horizontal growth is the full gap; vertical growth is at most 8 blocks, e.g. a gap of 20
        // grows the box by 20, 8 and 20.
        BoundingBox zone = ownBox.inflatedBy(gap, Math.min(gap, 8), gap); // vertical growth capped at 8 blocks
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives too; e.g. block -1 lies in chunk -1.
        int minX = (zone.minX() >> 4) - REACH, maxX = (zone.maxX() >> 4) + REACH;
        int minZ = (zone.minZ() >> 4) - REACH, maxZ = (zone.maxZ() >> 4) + REACH;

        for (SetInfo other : index.sets) {
            // Because beats is a strict order, two sets never suppress each other; only
            // higher-ranked sets are scanned here.
            if (other == own || !beats(other, own)) continue;
            int s = other.spacing;
            // floorDiv picks the grid cell containing each chunk, negatives included; e.g. chunk
            // -3 with spacing 32 lies in cell -1.
            for (int gx = Math.floorDiv(minX, s); gx <= Math.floorDiv(maxX, s); gx++) {
                for (int gz = Math.floorDiv(minZ, s); gz <= Math.floorDiv(maxZ, s); gz++) {
                    ChunkPos pot = other.placement.getPotentialStructureChunk(seed, gx * s, gz * s);
                    // The potential chunk may lie anywhere in its cell, so cells at the edge can
                    // yield positions outside the scan range.
                    if (pot.x < minX || pot.x > maxX || pot.z < minZ || pot.z > maxZ) continue;
                    BoundingBox box = survivingBox(index, other, pot, chunkGenerator, random, seed, ctx);
                    if (box != null && box.intersects(zone)) return true;
                }
            }
        }
        return false;
    }

    /** The surviving structure's bounding box, or {@code null} if the position yields none. */
    private static BoundingBox survivingBox(Index index, SetInfo setInfo, ChunkPos pot, ChunkGenerator chunkGenerator,
                                            RandomState random, long seed, Ctx ctx) {
        Result r = result(index, setInfo, pot, chunkGenerator, random, seed, ctx);
        return r == null ? null : r.start.getBoundingBox();
    }

    private static Result result(Index index, SetInfo setInfo, ChunkPos pot, ChunkGenerator chunkGenerator,
                                 RandomState random, long seed, Ctx ctx) {
        // Threads share this cache; two may compute the same key at once, and the later put
        // replaces the earlier one.
        Key key = new Key(setInfo.idx, pot.toLong());
        Object cached = index.cache.get(key);
        // NONE stands in for "no surviving start", because a ConcurrentHashMap cannot hold null
        // values; a plain null here means "not yet computed".
        if (cached != null) return cached == NONE ? null : (Result) cached;
        Result computed = compute(index, setInfo, pot, chunkGenerator, random, seed, ctx);
        // Clearing before the put keeps the cache near CACHE_LIMIT; entries are recomputed when
        // asked for again.
        if (index.cache.size() > CACHE_LIMIT) index.cache.clear();
        index.cache.put(key, computed == null ? NONE : computed);
        return computed;
    }

    /**
     * The cached decision for a start at {@code pot}: the cached start when this structure
     * was chosen there, an invalid start when another was chosen or none survives, and null
     * when nothing is cached, {@code references} is non-zero or {@code CTX} is not set.
     */
    public static StructureStart cached(Structure structure, ChunkPos pot, int references) {
        Ctx ctx = CTX.get();
        // Only fresh starts (references 0) are answered from the cache, matching the references
        // value of 0 that tryEntry uses.
        if (ctx == null || references != 0 || !AscensionFixes.structureSpacing()) return null;
        Index index;
        synchronized (INDEXES) {
            index = INDEXES.get(ctx.state);
        }
        if (index == null) return null;
        SetInfo own = index.byStructure.get(structure);
        if (own == null) return null;
        Object cached = index.cache.get(new Key(own.idx, pot.toLong()));
        if (cached == null) return null;
        if (cached == NONE) return StructureStart.INVALID_START;
        Result r = (Result) cached;
        // Only the structure chosen at this position gets the cached start; other alternatives of
        // the same set get INVALID_START, so the set places at most one of them here.
        return r.chosen == structure ? r.start : StructureStart.INVALID_START;
    }

    /** The surviving start one set produces at {@code pot}, or null if there is none. */
    private static Result compute(Index index, SetInfo setInfo, ChunkPos pot, ChunkGenerator chunkGenerator,
                                  RandomState random, long seed, Ctx ctx) {
        // Positions that the placement itself rejects yield nothing.
        if (!setInfo.placement.isStructureChunk(ctx.state, pot.x, pot.z)) return null;
        List<StructureSet.StructureSelectionEntry> entries = setInfo.set.structures();
        // The biome is checked once at the placement position for all alternatives.
        if (!anyBiomeFits(entries, pot, chunkGenerator, random)) return null;
        // A single alternative needs no draw.
        if (entries.size() == 1) return tryEntry(index, setInfo, entries.get(0), pot, chunkGenerator, random, seed, ctx);
        // Weighted: seeded draw over the alternatives; one that does not survive is dropped
        // and the draw repeated over the rest.
        List<StructureSet.StructureSelectionEntry> candidates = new ArrayList<>(entries);
        WorldgenRandom rng = new WorldgenRandom(new LegacyRandomSource(0L));
        // Reseeding from the level seed and chunk coordinates makes the draw repeatable for each
        // position, whatever seed the source was built with.
        rng.setLargeFeatureSeed(ctx.state.getLevelSeed(), pot.x, pot.z);
        int total = 0;
        for (StructureSet.StructureSelectionEntry e : candidates) total += e.weight();
        while (!candidates.isEmpty()) {
            // Weighted pick, e.g. weights 3 and 1 give total 4; n of 0 to 2 selects the first
            // entry, n of 3 the second.
            int n = rng.nextInt(total), pick = 0;
            for (StructureSet.StructureSelectionEntry e : candidates) {
                n -= e.weight();
                if (n < 0) break;
                pick++;
            }
            StructureSet.StructureSelectionEntry e = candidates.get(pick);
            Result r = tryEntry(index, setInfo, e, pot, chunkGenerator, random, seed, ctx);
            if (r != null) return r;
            // Removing the failed entry and subtracting its weight keeps total equal to the sum of
            // the remaining weights.
            candidates.remove(pick);
            total -= e.weight();
        }
        return null;
    }

    /** One alternative: full generation at {@code pot}; null if invalid or beaten in range. */
    private static Result tryEntry(Index index, SetInfo setInfo, StructureSet.StructureSelectionEntry entry,
                                   ChunkPos pot, ChunkGenerator chunkGenerator, RandomState random, long seed, Ctx ctx) {
        Structure structure = entry.structure().value();
        StructureStart start = structure.generate(ctx.registries, chunkGenerator,
                chunkGenerator.getBiomeSource(), random, ctx.templates, seed, pot, 0,
                ctx.height, structure.biomes()::contains);
        if (!start.isValid()) return null;
        // Recursion ends: yields only checks sets that strictly beat setInfo, so each nested level
        // ranks strictly higher and the depth is bounded by the number of indexed sets.
        return yields(index, setInfo, start.getBoundingBox(), chunkGenerator, random, seed, ctx) ? null : new Result(structure, start);
    }

    private static boolean anyBiomeFits(List<StructureSet.StructureSelectionEntry> entries, ChunkPos pot,
                                        ChunkGenerator chunkGenerator, RandomState random) {
        // Shifting by 2 gives biome coordinates at 4-block resolution; e.g. middle block 8 of
        // chunk 0 is biome column 2. The height used is sea level.
        int x = pot.getMiddleBlockX() >> 2, z = pot.getMiddleBlockZ() >> 2, y = chunkGenerator.getSeaLevel() >> 2;
        Holder<Biome> biome =
                chunkGenerator.getBiomeSource().getNoiseBiome(x, y, z, random.sampler());
        for (StructureSet.StructureSelectionEntry e : entries) {
            if (e.structure().value().biomes().contains(biome)) return true;
        }
        return false;
    }

    private record Key(int set, long chunk) {}

    // --- Diagnostics ---

    private static final AtomicLong SUPPRESSED = new AtomicLong();
    private static final AtomicInteger LOGGED = new AtomicInteger();

    private static void note(RegistryAccess registries, Structure structure, StructureStart start) {
        // Every suppression is counted, even those not logged.
        long total = SUPPRESSED.incrementAndGet();
        // At most five suppressions are logged as examples.
        if (LOGGED.get() >= 5 || LOGGED.incrementAndGet() > 5) return; // first five as examples only
        Optional<ResourceLocation> id = Optional.ofNullable(registries.registryOrThrow(Registries.STRUCTURE).getKey(structure));
        BoundingBox box = start.getBoundingBox();
        AscensionFixes.LOGGER.info("Structure spacing: {} at {} {} not placed (too close to a rarer structure){}",
                id.map(ResourceLocation::toString).orElse("?"),
                box.getCenter().getX(), box.getCenter().getZ(),
                total == 5 ? "; further ones are counted only" : "");
    }

    /** Structures kept from generating since startup. */
    public static long suppressedCount() {
        return SUPPRESSED.get();
    }
}
