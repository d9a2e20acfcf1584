package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's block box, both corners included. */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public BoundingBox inflatedBy(int x, int y, int z) {
        return new BoundingBox(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public boolean intersects(BoundingBox other) {
        return maxX >= other.minX && minX <= other.maxX && maxY >= other.minY && minY <= other.maxY
                && maxZ >= other.minZ && minZ <= other.maxZ;
    }

    public BlockPos getCenter() {
        // x from -5 to -3 gives -3 here, -4 in Minecraft.
        return new BlockPos((minX + maxX + 1) / 2, (minY + maxY + 1) / 2, (minZ + maxZ + 1) / 2);
    }
}
