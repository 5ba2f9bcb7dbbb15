// Stand-in for Minecraft's LootDataManager: the loot tables by id, with a stand-in table per mob
// kind. Not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager() {
        tables.put(new ResourceLocation("entities/zombie"), new LootTable().add(Items.ROTTEN_FLESH, 0, 2, false).add(Items.f_42416_, 0, 1, true));
        tables.put(new ResourceLocation("entities/enderman"), new LootTable().add(Items.ENDER_PEARL, 0, 1, false));
    }

    public LootTable getLootTable(ResourceLocation id) { return tables.getOrDefault(id, LootTable.EMPTY); }
}
