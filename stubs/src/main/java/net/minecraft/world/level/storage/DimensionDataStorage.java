package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Stand-in for Minecraft's saved data storage of a level; the files are the entries of one tag. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final CompoundTag files;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(CompoundTag files, HolderLookup.Provider registries) {
        this.files = files;
        this.registries = registries;
    }

    /** The data of that name: already open, read from its file, or new. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> files.contains(n)
                ? factory.deserializer().apply((CompoundTag) files.get(n), registries)
                : factory.constructor().get());
    }

    /** Writes each dirty data to its file. */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                files.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
