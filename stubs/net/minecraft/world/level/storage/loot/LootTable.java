// Stand-in for Minecraft's LootTable: entries of an item and a count range, each rolled with the
// level's random. Not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    private record Entry(Item item, int min, int max) {}

    private final List<Entry> entries = new ArrayList<>();

    public LootTable add(Item item, int min, int max) {
        entries.add(new Entry(item, min, max));
        return this;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> items = new ArrayList<>();
        for (Entry e : entries) {
            int count = e.min() + random.m_188503_(e.max() - e.min() + 1);
            if (count > 0) items.add(new ItemStack(e.item(), count));
        }
        return items;
    }
}
