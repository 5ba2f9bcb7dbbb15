/*
 * Adds an ADDITION modifier of 1.0 to an attribute looked up by id in the Forge attribute registry
 * on equip, and removes it on unequip. Both hooks act only for players, and only when f_46443_ on
 * the player's level is false. If the registry has no attribute for that id, or the player has no
 * instance of it, both hooks change nothing.
 */
package com.ixmelio.TarotCardPlus.effect;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class TowerEffect implements ICardEffect {

    /**
     * Fixed identity used by both the add and remove helpers, so they act on the same modifier.
     */
    private static final UUID FLIGHT_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");
    /**
     * Registry id resolved on every call rather than cached, so each equip or unequip looks it up
     * afresh.
     */
    private static final String CREATIVE_FLIGHT_ID = "sal_fishs_attribute_lib:creative_flight";

    @Override
    public String getCardId() {
        return "tarotcards:the_tower";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        if (entity instanceof Player player) {
            if (!player.m_9236_().f_46443_) {
                addFlightModifier(player);
            }
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        if (entity instanceof Player player) {
            if (!player.m_9236_().f_46443_) {
                removeFlightModifier(player);
            }
        }
    }

    private void addFlightModifier(Player player) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(CREATIVE_FLIGHT_ID));
        // Without the attribute there is nothing to modify, so the equip has no effect.
        if (attribute == null) return;

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            // Removing first stops repeated equips from piling up modifiers under one UUID.
            instance.m_22120_(FLIGHT_UUID);
            AttributeModifier modifier = new AttributeModifier(FLIGHT_UUID, "Tower creative flight", 1.0, AttributeModifier.Operation.ADDITION);
            instance.m_22118_(modifier);
        }
    }

    private void removeFlightModifier(Player player) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(CREATIVE_FLIGHT_ID));
        if (attribute != null) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance != null) {
                instance.m_22120_(FLIGHT_UUID);
            }
        }
    }

    /**
     * No per-tick work: the modifier stays in place from equip until unequip.
     */
    @Override
    public void onTick(LivingEntity entity) {
    }
}
