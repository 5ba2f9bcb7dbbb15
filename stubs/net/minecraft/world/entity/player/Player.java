// Stand-in for Minecraft's Player: inventory, food, luck, scoreboard name, and the player's own
// actions (attack, right-click, mining). Not the real class.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    public Player(Level level, String name) {
        super(level, name, 0.6F, 1.8F);
        this.name = name;
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
        m_21051_(Attributes.f_22279_).setBaseValue(0.1);
    }

    @Override
    public String m_6302_() { return name; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** getScoreboard */
    public Scoreboard m_36329_() { return m_9236_().m_7654_().m_129896_(); }
    public Scoreboard getScoreboard() { return m_36329_(); }

    /** getLuck */
    public float m_36336_() { return (float) m_21051_(Attributes.f_22286_).getValue(); }

    /** addItem */
    public boolean m_36356_(ItemStack stack) { return inventory.add(stack); }

    /** displayClientMessage: only a server player has a client to show it */
    public void m_5661_(Component message, boolean actionBar) {}

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host action: a melee hit dealing the player's attack damage. */
    public boolean attack(Entity target) {
        // No AttackEntityEvent is posted, and there are no crits or sweeps, unlike Forge and
        // Minecraft.
        return target.m_6469_(m_269291_().m_269075_(this), (float) m_21051_(Attributes.f_22281_).getValue());
    }

    /** Host action: right-click on an entity; false when a listener stopped it. */
    public boolean interactOn(Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, target));
    }

    /** Host action: mining speed with a bare hand, a fifth of it off the ground, as Forge reports it. */
    public float getDigSpeed() {
        float speed = onGround() ? 1.0F : 0.2F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, speed);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    /** The player's save: health, Forge data, inventory and curios. */
    public CompoundTag saveWithoutId(CompoundTag out) {
        out.m_128350_("Health", m_21223_());
        out.m_128365_("ForgeData", getPersistentData().copy());
        ListTag items = new ListTag();
        // Armor and offhand take Slot 36 to 40 as ints here; Minecraft writes bytes 100 to 103 and
        // 150.
        for (int i = 0; i < 41; i++) {
            ItemStack stack = i < 36 ? inventory.items.get(i) : i < 40 ? inventory.armor.get(i - 36) : inventory.offhand.get(0);
            if (stack.isEmpty()) continue;
            CompoundTag slot = new CompoundTag();
            slot.m_128405_("Slot", i);
            items.add(stack.m_41739_(slot));
        }
        out.m_128365_("Inventory", items);
        CuriosApi.getCuriosInventory(this).ifPresent(curios -> out.m_128365_("Curios", curios.serializeNBT()));
        return out;
    }

    /** Reads a save back; health is kept within the max health the player has at this point. */
    public void load(CompoundTag in) {
        CompoundTag data = in.m_128469_("ForgeData");
        for (String key : data.getAllKeys()) getPersistentData().m_128365_(key, data.get(key).copy());
        ListTag items = in.m_128437_("Inventory", Tag.TAG_COMPOUND);
        // Slots absent from the save keep their stacks; Minecraft clears the inventory before
        // loading.
        for (int i = 0; i < items.size(); i++) {
            CompoundTag slot = items.m_128728_(i);
            int index = slot.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(slot);
            if (index < 36) inventory.items.set(index, stack);
            else if (index < 40) inventory.armor.set(index - 36, stack);
            else inventory.offhand.set(0, stack);
        }
        CuriosApi.getCuriosInventory(this).ifPresent(curios -> curios.deserializeNBT(in.m_128469_("Curios")));
        m_21153_(in.m_128457_("Health"));
    }
}
