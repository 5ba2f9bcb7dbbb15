/*
 * Calls CardUtils.repairEntityEquipment once every 20 ticks, counting with a per-entity value in
 * persistent data that onUnequip clears.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.core.CardUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class TemperanceEffect implements ICardEffect {

    private static final String TICK_KEY = "tarot_card_plus:temperance_tick";

    @Override
    public String getCardId() {
        return "tarotcards:temperance";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        // Removing the key makes a later re-equip start counting from zero again.
        entity.getPersistentData().m_128473_(TICK_KEY);
    }

    @Override
    public void onTick(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        // The counter runs from 1 to 19 and resets on the 20th call, so repair fires on the 20th,
        // 40th, 60th tick and so on after equip.
        int tick = tag.m_128451_(TICK_KEY) + 1;
        if (tick >= 20) {
            tick = 0;
            CardUtils.repairEntityEquipment(entity);
        }
        tag.m_128405_(TICK_KEY, tick);
    }
}
