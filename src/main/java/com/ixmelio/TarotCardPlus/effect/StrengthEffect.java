/*
 * Adds a MULTIPLY_BASE modifier, labelled "Strength damage", to the Attributes.f_22281_ attribute
 * while the card is equipped and removes it on unequip. The amount is the configured multiplier,
 * which for players is scaled by a temporary "damage_multiplier" modifier. It is captured once per
 * equip, not recomputed later.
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

public class StrengthEffect implements ICardEffect {

    /**
     * The fixed identity pairs equip with unequip and keeps this modifier separate from any others
     * on the attribute.
     */
    private static final UUID STRENGTH_UUID = UUID.fromString("09ac77a3-7567-47af-891b-dad3b2905fba");

    @Override
    public String getCardId() {
        return "tarotcards:strength";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        double multiplier = Config.getStrengthDamageMultiplier();
        if (entity instanceof Player player) {
            multiplier *= TemporaryModifierManager.getCurrentModifier(player, getCardId(), "damage_multiplier");
        }
        AttributeInstance attackAttr = entity.m_21051_(Attributes.f_22281_);

        if (attackAttr != null) {
            // Clearing the old modifier first keeps repeated equips from stacking entries under
            // one UUID.
            attackAttr.m_22120_(STRENGTH_UUID);
            // With a base of 2 and a multiplier of 1.5, MULTIPLY_BASE adds 3, giving 5 before any
            // other modifiers.
            AttributeModifier modifier = new AttributeModifier(STRENGTH_UUID, "Strength damage", multiplier, AttributeModifier.Operation.MULTIPLY_BASE);
            attackAttr.m_22118_(modifier);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        AttributeInstance attackAttr = entity.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            // Removes only the entry with this card's UUID.
            attackAttr.m_22120_(STRENGTH_UUID);
        }
    }
}
