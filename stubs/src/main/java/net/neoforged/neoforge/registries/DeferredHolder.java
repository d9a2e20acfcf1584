package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for NeoForge's deferred holder: bound to its value when its registry is filled. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    R bind(R registered) {
        value = (T) registered;
        return registered;
    }

    /**
     * This stub throws until bind runs, while NeoForge looks the value up in its registry.
     */
    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry object not present: " + id);
        }
        return value;
    }
}
