/*
 * Grows a bonus modifier with kills: onKill records a kill under the "death_kills" counter in
 * KillCountManager and then updateDamage rebuilds a single MULTIPLY_BASE modifier from the new
 * count, while onEquip rebuilds it from the stored count. The bonus is coefficient ×
 * kills^exponent from Config, scaled for players by a TemporaryModifierManager value, and capped
 * when the configured maximum is zero or more. getRangedDamageMultiplier repeats that formula but
 * returns 1 + bonus without touching attributes, and onUnequip removes the modifier by its UUID.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.KillCountManager;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DeathEffect implements ICardEffect {
    /**
     * A fixed id lets updateDamage and onUnequip find and remove the one modifier this card adds,
     * so a rebuild never stacks copies.
     */
    private static final UUID DEATH_UUID = UUID.fromString("ab30e9e3-1d71-4ef2-8bd1-2d40c108bbe7");

    @Override
    public String getCardId() { return "tarotcards:death"; }

    @Override
    public void onEquip(LivingEntity entity) {
        int kills = KillCountManager.getKillCount(entity, "death_kills");
        updateDamage(entity, kills);
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(DEATH_UUID);
        }
    }

    @Override
    public void onKill(LivingEntity killer, LivingEntity victim) {
        KillCountManager.addKill(killer, "death_kills");
        int kills = KillCountManager.getKillCount(killer, "death_kills");
        updateDamage(killer, kills);
    }

    // 远程伤害倍率，与近战加成使用相同的计算方式
    @Override
    public float getRangedDamageMultiplier(LivingEntity entity) {
        int kills = KillCountManager.getKillCount(entity, "death_kills");
        // No kills means no bonus, and 1.0 leaves ranged damage unchanged.
        if (kills <= 0) return 1.0f;
        double bonus = Config.getDeathDamagePowerCoefficient() * Math.pow(kills, Config.getDeathDamagePowerExponent());
        if (entity instanceof Player player) {
            bonus *= TemporaryModifierManager.getCurrentModifier(player, "tarotcards:death", "damage_multiplier");
        }
        double maxBonus = Config.getDeathDamageBonusMax();
        // A negative maximum turns the cap off. Example: coefficient 0.1, exponent 0.5 and 16
        // kills give 0.1 × 4 = 0.4, so the method returns 1.4 unless the cap is lower.
        if (maxBonus >= 0 && bonus > maxBonus) bonus = maxBonus;
        return (float) (1.0 + bonus);
    }

    private void updateDamage(LivingEntity entity, int kills) {
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack == null) return;
        // 先移除可能已存在的修饰符
        attack.m_22120_(DEATH_UUID);
        if (kills > 0) {
            double powerBonus = Config.getDeathDamagePowerCoefficient()
                    * Math.pow(kills, Config.getDeathDamagePowerExponent());
            if (entity instanceof Player player) {
                double multiplier = TemporaryModifierManager.getCurrentModifier(player, "tarotcards:death", "damage_multiplier");
                powerBonus *= multiplier;
            }
            double maxBonus = Config.getDeathDamageBonusMax();
            if (maxBonus >= 0 && powerBonus > maxBonus) {
                powerBonus = maxBonus;
            }
            // MULTIPLY_BASE adds powerBonus times the attribute's base value, so 0.4 adds 40% of
            // base.
            AttributeModifier modifier = new AttributeModifier(DEATH_UUID, "Death bonus", powerBonus, AttributeModifier.Operation.MULTIPLY_BASE);
            attack.m_22118_(modifier);
        }
    }
}
