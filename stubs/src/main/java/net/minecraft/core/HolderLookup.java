package net.minecraft.core;

/** Stand-in for Minecraft's registry lookups, handed to saved data as it loads and saves. */
public interface HolderLookup {
    interface Provider {}
}
