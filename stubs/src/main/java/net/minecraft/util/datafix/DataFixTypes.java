package net.minecraft.util.datafix;

/** Stand-in for Minecraft's data fixer types; saved data here is never upgraded. */
public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
