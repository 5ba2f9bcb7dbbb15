// Stand-in for Minecraft's player Inventory: 36 slots, 4 armor, offhand, selected hotbar slot.
// Not the real class.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36);
    /** items */
    public final List<ItemStack> f_35974_ = items;
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public int selected;

    private static List<ItemStack> slots(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    /**
     * For selected outside 0 to 8 the game returns an empty stack.
     */
    public ItemStack getSelected() { return items.get(selected); }

    /** Fills matching stacks first, then empty slots; false when something is left over. */
    public boolean add(ItemStack stack) {
        for (ItemStack existing : items) {
            if (stack.isEmpty()) return true;
            if (!existing.isEmpty() && existing.is(stack.getItem()) && Objects.equals(existing.m_41783_(), stack.m_41783_())) {
                // Every item stacks to 64 here; the game uses each item's limit, 16 for ender
                // pearls.
                int moved = Math.min(stack.getCount(), 64 - existing.getCount());
                existing.setCount(existing.getCount() + moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                ItemStack placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), 64));
                items.set(i, placed);
                stack.shrink(placed.getCount());
            }
        }
        return stack.isEmpty();
    }
}
