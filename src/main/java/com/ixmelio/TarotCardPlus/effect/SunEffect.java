/*
 * Multiplies outgoing damage while attacker.m_9236_().m_46461_() is true, using a configured value
 * that player attackers scale by their temporary "damage_multiplier" modifier. When the check is
 * false, hits are unchanged, and equip and unequip do nothing.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class SunEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:the_sun";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        if (attacker.m_9236_().m_46461_()) {
            float multiplier = (float) Config.getSunDayDamageMultiplier();

            if (attacker instanceof Player player) {
                multiplier *= (float) TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_multiplier");
            }

            // A configured 1.25 with a modifier of 1.0 turns 8 damage into 10.
            event.setAmount(event.getAmount() * multiplier);
        }
    }
}
