/*
 * Keeps a status effect on the holder while a persistent-data flag is true. onEquip sets the flag
 * only when the key is absent, so a stored false survives re-equipping. onTick adds the effect
 * when missing and removes it when the flag is false.
 */
package com.ixmelio.TarotCardPlus.effect;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HermitEffect implements ICardEffect {
    public static final String ENABLED_KEY = "tarot_card_plus:hermit_enabled";

    @Override
    public String getCardId() { return "tarotcards:the_hermit"; }

    @Override
    public void onEquip(LivingEntity entity) {
        if (!entity.getPersistentData().m_128441_(ENABLED_KEY)) {
            entity.getPersistentData().m_128379_(ENABLED_KEY, true);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        entity.m_21195_(MobEffects.f_19609_);
    }

    @Override
    public void onTick(LivingEntity entity) {
        boolean enabled = entity.getPersistentData().m_128471_(ENABLED_KEY);
        if (enabled) {
            if (!entity.m_21023_(MobEffects.f_19609_)) {
                // Added only when absent, so the running instance is not replaced each tick.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, -1, 0, false, false));
            }
        } else {
            entity.m_21195_(MobEffects.f_19609_);
        }
    }
}
