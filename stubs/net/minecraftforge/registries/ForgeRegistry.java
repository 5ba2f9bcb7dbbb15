// Stand-in for Forge's registry of one kind (items, mob effects, attributes), not the real class.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    /** As a mod registers its entries; an id can be taken once. */
    public <T extends V> T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /**
     * An unknown id gives null here; Forge's item registry gives air instead.
     */
    public V getValue(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(V value) { return byValue.get(value); }
}
