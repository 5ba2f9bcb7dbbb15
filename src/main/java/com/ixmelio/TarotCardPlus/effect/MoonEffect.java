/*
 * When victim.m_9236_().m_46462_() is true, reshapes incoming damage using three fractions of
 * m_21233_(). Hits below a low threshold are cancelled, hits above a high threshold are capped at
 * it, and a flat reduction is then subtracted with a floor of 0. For player victims, each of the
 * three values is first scaled by that player's temporary modifier for this card.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class MoonEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:the_moon";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onHurtDefend(LivingHurtEvent event, LivingEntity victim) {
        // When the check is false, the event's damage passes through unchanged.
        if (!victim.m_9236_().m_46462_()) return;

        float damage = event.getAmount();
        float maxHealth = victim.m_21233_();

        float thresholdLow = maxHealth * (float) Config.getMoonDamageThresholdLow();
        float thresholdHigh = maxHealth * (float) Config.getMoonDamageThresholdHigh();
        float reduction = maxHealth * (float) Config.getMoonDamageReduction();

        if (victim instanceof Player player) {
            thresholdLow *= (float) TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_threshold_low");
            thresholdHigh *= (float) TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_threshold_high");
            reduction *= (float) TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_reduction");
        }

        // Example with a maximum of 20 and fractions 0.1, 0.5 and 0.05: the thresholds are 2 and
        // 10 and the reduction is 1. Then 1.5 damage is cancelled, 6 becomes 5, and 14 is capped
        // at 10 and becomes 9.
        if (damage < thresholdLow) {
            event.setCanceled(true);
            return;
        }

        if (damage > thresholdHigh) {
            damage = thresholdHigh;
        }

        damage -= reduction;
        // The clamp stops a large reduction from setting a negative amount.
        if (damage < 0) {
            damage = 0;
        }

        event.setAmount(damage);
    }
}
