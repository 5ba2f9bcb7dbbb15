// Stand-in for Minecraft's LootTable: entries of an item and a count range, each rolled with the
// level's random; an entry may need a player kill (killed_by_player). Not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    private record Entry(Item item, int min, int max, boolean killedByPlayer) {}

    private final List<Entry> entries = new ArrayList<>();

    public LootTable add(Item item, int min, int max, boolean killedByPlayer) {
        entries.add(new Entry(item, min, max, killedByPlayer));
        return this;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> items = new ArrayList<>();
        for (Entry e : entries) {
            if (e.killedByPlayer() && !params.hasParam(LootContextParams.LAST_DAMAGE_PLAYER)) continue;
            int count = e.min() + random.m_188503_(e.max() - e.min() + 1);
            if (count > 0) items.add(new ItemStack(e.item(), count));
        }
        return items;
    }
}
