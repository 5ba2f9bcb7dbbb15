/*
 * Adds a MULTIPLY_BASE modifier, labelled "star", to the Attributes.f_22283_ attribute on equip
 * and removes it on unequip. The amount is the configured multiplier, which for players is scaled
 * by a temporary "attack_speed_multiplier" modifier. It is computed only once per equip, so
 * changes to either source apply only on the next onEquip.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class StarEffect implements ICardEffect {

    /**
     * Shared by both hooks, so unequip removes exactly the modifier that equip added.
     */
    private static final UUID STAR_UUID = UUID.fromString("c235039a-26dd-4dac-8fab-1aa21743f74a");

    @Override
    public String getCardId() {
        return "tarotcards:the_star";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        double multiplier = Config.getStarAttackSpeedMultiplier();
        if (entity instanceof Player player) {
            multiplier *= TemporaryModifierManager.getCurrentModifier(player, getCardId(), "attack_speed_multiplier");
        }
        AttributeInstance attackSpeedAttr = entity.m_21051_(Attributes.f_22283_);

        if (attackSpeedAttr != null) {
            // Removing first lets a repeated onEquip replace the modifier rather than adding a
            // second one with the same UUID.
            attackSpeedAttr.m_22120_(STAR_UUID);
            // MULTIPLY_BASE adds the base times the amount: a base of 4 with a multiplier of 0.25
            // adds 1.
            attackSpeedAttr.m_22118_(
                    new AttributeModifier(
                            STAR_UUID,
                            "star",
                            multiplier,
                            AttributeModifier.Operation.MULTIPLY_BASE
                    )
            );
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        AttributeInstance attackSpeedAttr = entity.m_21051_(Attributes.f_22283_);

        if (attackSpeedAttr != null) {
            // Same UUID as onEquip, so other modifiers on this attribute are untouched.
            attackSpeedAttr.m_22120_(STAR_UUID);
        }
    }
}
