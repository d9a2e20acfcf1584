package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's structure start: valid when it has pieces, here one box. */
public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);

    private final BoundingBox box;

    public StructureStart(BoundingBox box) {
        this.box = box;
    }

    public boolean isValid() {
        return box != null;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
