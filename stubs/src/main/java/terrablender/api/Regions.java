package terrablender.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for TerraBlender's region list: the regions of each type in registration order, with their indices. */
public class Regions {
    private static Map<RegionType, LinkedHashMap<ResourceLocation, Region>> regions = new HashMap<>();
    private static Map<RegionType, Map<ResourceLocation, Integer>> indices = new HashMap<>();

    public static void register(ResourceLocation id, Region region) {
        List<Map.Entry<ResourceLocation, Region>> list = entries(region.getType());
        list.add(Map.entry(id, region));
        store(region.getType(), list);
    }

    public static void register(ResourceLocation id, int index, Region region) {
        List<Map.Entry<ResourceLocation, Region>> list = entries(region.getType());
        list.add(index, Map.entry(id, region));
        store(region.getType(), list);
    }

    public static Region get(RegionType type, int index) {
        return new ArrayList<>(regions.get(type).values()).get(index);
    }

    public static int getIndex(RegionType type, ResourceLocation id) {
        return indices.get(type).get(id);
    }

    public static int getCount(RegionType type) {
        return regions.containsKey(type) ? regions.get(type).size() : 0;
    }

    private static List<Map.Entry<ResourceLocation, Region>> entries(RegionType type) {
        return new ArrayList<>(regions.getOrDefault(type, new LinkedHashMap<>()).entrySet());
    }

    private static void store(RegionType type, List<Map.Entry<ResourceLocation, Region>> list) {
        LinkedHashMap<ResourceLocation, Region> ordered = new LinkedHashMap<>();
        Map<ResourceLocation, Integer> index = new HashMap<>();
        for (Map.Entry<ResourceLocation, Region> entry : list) {
            index.put(entry.getKey(), ordered.size());
            ordered.put(entry.getKey(), entry.getValue());
        }
        regions.put(type, ordered);
        indices.put(type, index);
    }
}
