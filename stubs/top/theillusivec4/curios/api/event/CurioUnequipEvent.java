// Stand-in for Curios' CurioUnequipEvent, not the real class.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Curios reads this event's result to allow a removal, but nothing here reads one.
 */
public class CurioUnequipEvent extends LivingEvent {
    private final SlotContext slotContext;
    private final ItemStack stack;

    public CurioUnequipEvent(SlotContext slotContext, ItemStack stack) {
        super(slotContext.entity());
        this.slotContext = slotContext;
        this.stack = stack;
    }

    public SlotContext getSlotContext() { return slotContext; }
    public ItemStack getStack() { return stack; }
}
