/*
 * Cancels incoming hurt events at random. The dodge chance is 0.2 plus a player's m_36336_() value
 * divided by 300, clamped to the range 0 to 0.8; non-players use 0 for that value and get a flat
 * 0.2.
 */
package com.ixmelio.TarotCardPlus.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class WheelOfFortuneEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:wheel_of_fortune";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onHurtDefend(LivingHurtEvent event, LivingEntity victim) {
        float luck = victim instanceof Player p ? p.m_36336_() : 0.0f;
        // A value of 60 gives 0.2 + 0.2 = 0.4, any value of 180 or more hits the 0.8 cap, and
        // values at or below -60 bring the chance to 0.
        double dodgeChance = Math.max(0.0, Math.min(0.8, 0.2 + (luck / 300.0)));
        if (victim.m_217043_().m_188500_() < dodgeChance) {
            event.setCanceled(true);
        }
    }
}
