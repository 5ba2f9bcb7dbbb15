/*
 * Adds a MULTIPLY_BASE modifier, labelled "Justice health", to the Attributes.f_22276_ attribute
 * on equip and removes it on unequip. The amount is the configured multiplier, which for players
 * is scaled by a temporary "health_multiplier" modifier. The amount is read only once per equip,
 * so later changes take effect only on the next onEquip.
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

public class JusticeEffect implements ICardEffect {

    /**
     * One fixed identity shared by both hooks, so unequip finds exactly the modifier that equip
     * added and no other.
     */
    private static final UUID JUSTICE_UUID = UUID.fromString("d3fdb952-5903-49ee-9c8c-ff715e0ecb7a");

    @Override
    public String getCardId() {
        return "tarotcards:justice";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        double multiplier = Config.getJusticeHealthMultiplier();

        if (entity instanceof Player player) {
            multiplier *= TemporaryModifierManager.getCurrentModifier(player, getCardId(), "health_multiplier");
        }

        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            // Clearing by UUID first means a repeated equip replaces the earlier modifier instead
            // of stacking a second one under the same id.
            healthAttr.m_22120_(JUSTICE_UUID);
            // MULTIPLY_BASE adds the base value times the amount: a base of 20 with a multiplier
            // of 0.5 contributes 10 more.
            AttributeModifier modifier = new AttributeModifier(JUSTICE_UUID, "Justice health", multiplier, AttributeModifier.Operation.MULTIPLY_BASE);
            healthAttr.m_22118_(modifier);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            // Uses the same UUID as onEquip, so modifiers from other sources on this attribute
            // stay in place.
            healthAttr.m_22120_(JUSTICE_UUID);
        }
    }
}
