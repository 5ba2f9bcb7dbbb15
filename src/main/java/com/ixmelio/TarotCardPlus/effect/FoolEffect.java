/*
 * Adds 2% of each hit as a follow-up hit from the attacker. onHurtAttack computes the extra amount
 * and deals it using a damage source whose type is looked up in the level's registry. A shared
 * expiring cache keyed by attacker and target stops that follow-up hit from triggering another
 * one.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class FoolEffect implements ICardEffect {
    // 记录最近处理过的攻击事件（防止重复）
    private static final Cache<String, Boolean> PROCESSED_ATTACKS = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .build();

    @Override
    public String getCardId() {
        return "tarotcards:the_fool";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        // 无初始化需求
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        // 无清理需求
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        LivingEntity target = event.getEntity();

        float originalDamage = event.getAmount();
        float extraDamage = originalDamage * 0.02f;

        // A 10 damage hit adds 0.2; zero or negative damage adds nothing.
        if (extraDamage <= 0) return;

        // 生成攻击唯一标识
        // The key is held only while the extra hit below runs, so that hit adds no hit of its own
        // while every real hit gets one.
        String attackKey = attacker.m_20148_() + "_" + target.m_20148_();
        if (PROCESSED_ATTACKS.getIfPresent(attackKey) != null) return;

        // 标记已处理
        PROCESSED_ATTACKS.put(attackKey, true);

        // 获取伤害注册表
        Registry<DamageType> registry = attacker.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        // The source carries the attacker, so the extra hit is credited to them.
        DamageSource source = new DamageSource(
                registry.m_246971_(DamageTypes.f_286979_),
                attacker
        );

        target.m_6469_(source, extraDamage);
        // If the hit throws, the key is not invalidated here and stays until its one-second
        // expiry.
        PROCESSED_ATTACKS.invalidate(attackKey);
    }
}
