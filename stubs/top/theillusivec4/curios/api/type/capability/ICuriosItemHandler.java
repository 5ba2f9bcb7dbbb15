// Stand-in for Curios' inventory of one entity: one row of "curio" slots; equipping or removing
// posts CurioEquipEvent / CurioUnequipEvent. Not the real interface.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;

public class ICuriosItemHandler {
    public static final String SLOT = "curio";
    private final LivingEntity wearer;
    /**
     * There are a fixed eight slots of one type, while Curios builds its slots per type from
     * configuration and data.
     */
    private final ItemStackHandler slots = new ItemStackHandler(8);

    public ICuriosItemHandler(LivingEntity wearer) { this.wearer = wearer; }

    public IItemHandlerModifiable getEquippedCurios() { return slots; }

    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        for (int i = 0; i < slots.getSlots(); i++) {
            ItemStack stack = slots.getStackInSlot(i);
            if (!stack.isEmpty() && filter.test(stack)) return Optional.of(new SlotResult(new SlotContext(SLOT, wearer, i), stack));
        }
        return Optional.empty();
    }

    /** Host action: puts a stack in a curio slot (an empty stack takes it out). */
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        if (!SLOT.equals(identifier)) throw new IllegalArgumentException("No curio slot type " + identifier);
        SlotContext context = new SlotContext(identifier, wearer, index);
        ItemStack old = slots.getStackInSlot(index);
        // These events only report the change, and their results are never read, so no handler can
        // stop it.
        if (!old.isEmpty()) MinecraftForge.EVENT_BUS.post(new CurioUnequipEvent(context, old));
        slots.setStackInSlot(index, stack);
        if (!stack.isEmpty()) MinecraftForge.EVENT_BUS.post(new CurioEquipEvent(context, stack));
    }

    public CompoundTag serializeNBT() { return slots.serializeNBT(); }

    public void deserializeNBT(CompoundTag tag) { slots.deserializeNBT(tag); }
}
