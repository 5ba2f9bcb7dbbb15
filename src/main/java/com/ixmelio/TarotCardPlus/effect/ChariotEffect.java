/*
 * Registers a card id whose equip and unequip hooks do nothing, so holding this card triggers no
 * effect through these callbacks.
 */
package com.ixmelio.TarotCardPlus.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ChariotEffect implements ICardEffect {
    @Override
    public String getCardId() { return "tarotcards:the_chariot"; }

    @Override
    public void onEquip(LivingEntity entity) {}

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {}
}
