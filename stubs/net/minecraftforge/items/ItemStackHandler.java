// Stand-in for Forge's ItemStackHandler: a fixed row of slots, saved as an "Items" list. Not the real class.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    private final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() { return stacks.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }

    @Override
    public int getSlotLimit(int slot) { return 64; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack existing = stacks[slot];
        if (!existing.isEmpty() && (!existing.is(stack.getItem()) || !java.util.Objects.equals(existing.m_41783_(), stack.m_41783_()))) {
            return stack;
        }
        // The limit here is the slot's 64 alone, while Forge also caps it at the stack's own
        // maximum size.
        int moved = Math.min(stack.getCount(), getSlotLimit(slot) - existing.getCount());
        if (moved <= 0) return stack;
        // No onContentsChanged call follows a change here, unlike in Forge.
        if (!simulate) {
            ItemStack placed = existing.isEmpty() ? stack.copy() : existing;
            placed.setCount(existing.getCount() + moved);
            stacks[slot] = placed;
        }
        ItemStack rest = stack.copy();
        rest.shrink(moved);
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (amount <= 0 || existing.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, existing.getCount());
        ItemStack out = existing.copy();
        out.setCount(taken);
        if (!simulate) {
            if (taken == existing.getCount()) stacks[slot] = ItemStack.EMPTY;
            else existing.shrink(taken);
        }
        return out;
    }

    public CompoundTag serializeNBT() {
        // Forge also writes a Size entry, and its deserializeNBT resizes the row to it; here the
        // row keeps its length.
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) {
                CompoundTag slot = new CompoundTag();
                slot.m_128405_("Slot", i);
                items.add(stacks[i].m_41739_(slot));
            }
        }
        CompoundTag out = new CompoundTag();
        out.m_128365_("Items", items);
        return out;
    }

    public void deserializeNBT(CompoundTag in) {
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag items = in.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag slot = items.m_128728_(i);
            int index = slot.m_128451_("Slot");
            if (index >= 0 && index < stacks.length) stacks[index] = ItemStack.m_41712_(slot);
        }
    }
}
