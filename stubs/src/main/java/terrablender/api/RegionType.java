package terrablender.api;

/** Stand-in for TerraBlender's region types. */
public enum RegionType {
    OVERWORLD, NETHER
}
