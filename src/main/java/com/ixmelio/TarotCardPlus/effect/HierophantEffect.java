/*
 * Scales outgoing damage against Monster targets for which monster.m_6126_() is true. The scale is
 * a configured multiplier, and player attackers scale it further by their temporary modifier for
 * this card. Equip and unequip do nothing, so all of the card's work happens in onHurtAttack.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class HierophantEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:the_hierophant";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        // Targets that are not Monster, and monsters where m_6126_() is false, keep the event's
        // amount unchanged.
        if (event.getEntity() instanceof Monster monster && monster.m_6126_()) {
            float multiplier = (float) Config.getHierophantDamageMultiplier();

            if (attacker instanceof Player player) {
                // The two factors multiply: a configured 1.5 and a temporary modifier of 2.0 give
                // 3.0, so 4 damage becomes 12.
                multiplier *= (float) TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_multiplier");
            }

            event.setAmount(event.getAmount() * multiplier);
        }
    }
}
