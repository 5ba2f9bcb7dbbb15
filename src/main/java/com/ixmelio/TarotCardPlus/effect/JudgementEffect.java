/*
 * Gives each hit a chance to be raised to the target's current m_21223_() value. The chance comes
 * from config, and for player attackers it is scaled by a temporary "kill_chance" modifier. A hit
 * that already meets or exceeds that value is left as it is.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class JudgementEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:judgement";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        double chance = Config.getJudgementKillChance();

        if (attacker instanceof Player player) {
            chance *= TemporaryModifierManager.getCurrentModifier(player, getCardId(), "kill_chance");
        }

        // The m_188501_() roll must fall below chance: with 0.1 the roll fires only under 0.1, and
        // a chance of 1 or more fires on every roll.
        if (attacker.m_217043_().m_188501_() < chance) {
            float originalDamage = event.getAmount();
            float targetHealth = event.getEntity().m_21223_();

            // Only ever raises damage: with 15 target health and 20 damage the amount stays 20,
            // while 5 damage would become 15.
            if (targetHealth > originalDamage) {
                event.setAmount(targetHealth);
            }
        }
    }
}
