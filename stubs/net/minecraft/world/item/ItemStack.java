// Stand-in for Minecraft's ItemStack: item, count, NBT tag, damage and Forge's item-handler capability.
// Not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private final IItemHandler capability;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
        this.capability = this.item.initCapabilities(this);
    }

    /** isEmpty */
    public boolean m_41619_() { return item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public Item getItem() { return m_41720_(); }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return m_41619_() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int amount) { count -= amount; }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getTagElement */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }
    public CompoundTag getOrCreateTagElement(String key) { return m_41698_(key); }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && item.getMaxDamage() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    public ItemStack copy() {
        if (m_41619_()) return EMPTY;
        // Copying goes through save and reload, so the count passes through a byte: 200 becomes
        // -56 and the copy is empty, whereas the game's copy keeps the int count as it is.
        return m_41712_(m_41739_(new CompoundTag()));
    }

    /** save: id, Count, tag and, for an item that holds items, its contents under ForgeCaps */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(getItem());
        out.m_128359_("id", id.toString());
        out.m_128365_("Count", new ValueTag(Tag.TAG_BYTE, (byte) count));
        if (tag != null) out.m_128365_("tag", tag.copy());
        if (capability instanceof ItemStackHandler handler) {
            CompoundTag caps = new CompoundTag();
            caps.m_128365_("Parent", handler.serializeNBT());
            out.m_128365_("ForgeCaps", caps);
        }
        return out;
    }

    /** of */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", Tag.TAG_COMPOUND)) stack.tag = in.m_128469_("tag").copy();
        if (stack.capability instanceof ItemStackHandler handler && in.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) {
            handler.deserializeNBT(in.m_128469_("ForgeCaps").m_128469_("Parent"));
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return cap == ForgeCapabilities.ITEM_HANDLER && capability != null ? LazyOptional.of(() -> (T) capability) : LazyOptional.empty();
    }

    /** Host action: the lines shown when a player hovers over this stack, as the game builds them. */
    public List<Component> getTooltipLines(Player player) {
        List<Component> lines = new ArrayList<>();
        // Only the description id line goes in before the event; the game starts from the hover
        // name, which a custom name in the tag replaces, and adds lore, enchantment and attribute
        // lines.
        lines.add(Component.m_237115_(getItem().getDescriptionId()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    @Override
    public String toString() { return getCount() + " " + ForgeRegistries.ITEMS.getKey(getItem()); }
}
