/*
 * Every tick where f_19797_ is a multiple of 10, applies MobEffects.f_19606_ for 40 ticks at
 * amplifier 1 to each living entity in the area query around the holder. CardUtils.isAlly decides
 * which entities qualify, and the holder itself is always excluded.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.core.CardUtils;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LoversEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:the_lovers";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onTick(LivingEntity entity) {
        // Reapplying every 10 ticks with a 40-tick duration keeps the effect unbroken while allies
        // stay in range, and it runs out within 40 ticks after they leave.
        if (entity.f_19797_ % 10 == 0) {
            entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(10.0D))
                    .stream()
                    .filter(other -> other != entity && CardUtils.isAlly(entity, other))
                    .forEach(ally -> {
                        // Duration 40 and amplifier 1 are fixed here rather than read from config;
                        // the three booleans are passed by position to MobEffectInstance.
                        ally.m_7292_(new MobEffectInstance(
                                MobEffects.f_19606_,
                                40, 1,
                                false,
                                false,
                                true
                        ));
                    });
        }
    }
}
