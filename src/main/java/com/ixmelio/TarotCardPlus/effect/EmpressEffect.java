/*
 * Adds a flat bonus that grows with kills: onKill records a kill under the "empress_kills" counter
 * in KillCountManager and rebuilds the modifier, and onEquip rebuilds it from the stored count.
 * updateHealth computes coefficient × kills^exponent from Config, floors it to a whole number,
 * caps it when the configured maximum is zero or more, and applies it as an ADDITION modifier.
 * onUnequip removes that modifier by UUID.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.KillCountManager;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public class EmpressEffect implements ICardEffect {
    private static final UUID EMPRESS_UUID = UUID.fromString("2c04f015-8dfa-4243-a5a0-a419c89ce47c");

    @Override
    public String getCardId() {
        return "tarotcards:the_empress";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        int kills = KillCountManager.getKillCount(entity, "empress_kills");
        updateHealth(entity, kills);
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(EMPRESS_UUID);
        }
    }

    @Override
    public void onKill(LivingEntity killer, LivingEntity victim) {
        KillCountManager.addKill(killer, "empress_kills");
        int kills = KillCountManager.getKillCount(killer, "empress_kills");
        updateHealth(killer, kills);
    }

    private void updateHealth(LivingEntity entity, int kills) {
        AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
        if (health == null) return;
        // Removing first makes a rebuild replace the modifier instead of stacking it; with zero
        // kills nothing is added back.
        health.m_22120_(EMPRESS_UUID);
        if (kills > 0) {
            double bonusRaw = Config.getEmpressHealthPowerCoefficient()
                    * Math.pow(kills, Config.getEmpressHealthPowerExponent());
            // Flooring drops fractions: coefficient 0.5, exponent 1 and 3 kills give 1.5, which
            // floors to 1.
            int bonus = (int) Math.floor(bonusRaw);
            double maxBonus = Config.getEmpressHealthBonusMax();
            if (maxBonus >= 0 && bonus > maxBonus) {
                bonus = (int) maxBonus;
            }
            // A bonus of 0, whether from flooring or a cap of 0, adds no modifier.
            if (bonus > 0) {
                AttributeModifier modifier = new AttributeModifier(EMPRESS_UUID, "Empress health",
                        bonus, AttributeModifier.Operation.ADDITION);
                health.m_22118_(modifier);
            }
        }
    }
}
