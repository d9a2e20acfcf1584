package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Stand-in for Minecraft's structure template store; the stand-in structures are plain boxes and use none. */
public class StructureTemplateManager {}
