/*
 * Contract that every card effect implements. A card id and the equip and unequip hooks must be
 * supplied, while the tick, kill, hurt, dimension-change and ranged-damage hooks default to doing
 * nothing.
 */
package com.ixmelio.TarotCardPlus.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public interface ICardEffect {
    String getCardId();

    void onEquip(LivingEntity entity);

    void onUnequip(LivingEntity entity, ItemStack removedStack);

    default void onTick(LivingEntity entity) {
    }

    default void onKill(LivingEntity killer, LivingEntity victim) {
    }

    default void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
    }

    default void onHurtDefend(LivingHurtEvent event, LivingEntity victim) {
    }

    default void onDimensionChange(LivingEntity entity, ResourceLocation fromDim, ResourceLocation toDim) {
    }

    /**
     * Neutral default of 1.0 leaves ranged damage unchanged for cards that do not override it.
     */
    default float getRangedDamageMultiplier(LivingEntity entity) {
        return 1.0f;
    }
}
