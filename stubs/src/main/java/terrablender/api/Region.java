package terrablender.api;

/** Stand-in for TerraBlender's biome region. */
public record Region(RegionType getType) {}
