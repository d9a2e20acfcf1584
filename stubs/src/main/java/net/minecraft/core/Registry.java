package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's registry: values by id and ids by value (identity). */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Unlike Minecraft's registries, this one is never frozen, so a late registration succeeds
     * here where the game would throw.
     */
    public synchronized Holder<T> register(ResourceLocation id, T value) {
        if (byId.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        ids.put(value, id);
        return new Holder<>(ResourceKey.create(key, id), value);
    }

    public synchronized T get(ResourceLocation id) {
        return byId.get(id);
    }

    public synchronized ResourceLocation getKey(T value) {
        return ids.get(value);
    }
}
