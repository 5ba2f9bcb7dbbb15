// Stand-in for Minecraft's Item, not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxDamage;

    public Item() { this(0); }

    public Item(int maxDamage) { this.maxDamage = maxDamage; }

    public int getMaxDamage() { return maxDamage; }

    /** Forge's capability hook: an item that holds other items returns its item handler here. */
    public IItemHandler initCapabilities(ItemStack stack) { return null; }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }
}
