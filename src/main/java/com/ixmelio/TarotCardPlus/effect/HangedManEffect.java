/*
 * Records damage taken while above half health and pays it back as bonus damage or as healing.
 * Each card stack from CardUtils.getAllCardStacks keeps its own state in a tarot_card_plus tag.
 * onHurtDefend adds incoming damage to a total until a hit arrives at or below half health, which
 * arms five bonus attacks for 600 ticks. While armed, each hit the holder deals queues half the
 * total as extra damage, and onTick checks every 20 ticks whether the window has ended, healing
 * the total if attacks remain and then clearing the state.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ixmelio.TarotCardPlus.core.CardUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class HangedManEffect implements ICardEffect {

    /**
     * The keys sit in each stack's tag rather than the entity's data, so every copy of the card
     * keeps separate state.
     */
    private static final String HANGED_RECORDED = "hanged_recorded";
    private static final String HANGED_TRIGGERED = "hanged_triggered";
    private static final String HANGED_ATTACKS_LEFT = "hanged_attacks";
    private static final String HANGED_EXPIRE_TIME = "hanged_expire";

    // 静态缓存，用于攻击事件去重
    private static final Cache<String, Boolean> PROCESSED_ATTACKS = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .build();

    @Override
    public String getCardId() {
        return "tarotcards:the_hanged_man";
    }

    @Override
    public void onEquip(LivingEntity entity) {}

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        List<CardUtils.CardItemWrapper> wrappers = CardUtils.getAllCardStacks(entity, "tarotcards:the_hanged_man");
        for (CardUtils.CardItemWrapper wrapper : wrappers) {
            CompoundTag modData = wrapper.stack.m_41737_("tarot_card_plus");
            // Stacks without the tag have nothing to clear and are not saved.
            if (modData != null) {
                modData.m_128473_(HANGED_TRIGGERED);
                modData.m_128473_(HANGED_ATTACKS_LEFT);
                modData.m_128473_(HANGED_EXPIRE_TIME);
                modData.m_128473_(HANGED_RECORDED);
                if (wrapper.save != null) wrapper.save.run();
            }
        }
    }

    @Override
    public void onTick(LivingEntity entity) {
        // Timeouts are checked every 20 ticks, so a window can outlast its expiry by up to 19
        // ticks.
        if (entity.f_19797_ % 20 != 0) return;

        List<CardUtils.CardItemWrapper> cardStacks = CardUtils.getAllCardStacks(entity, "tarotcards:the_hanged_man");
        for (CardUtils.CardItemWrapper wrapper : cardStacks) {
            checkTimeout(entity, wrapper.stack);
            if (wrapper.save != null) wrapper.save.run();
        }
    }

    // 玩家攻击时：如果触发了反击状态，造成额外伤害
    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity entity) {
        List<CardUtils.CardItemWrapper> cardStacks = CardUtils.getAllCardStacks(entity, "tarotcards:the_hanged_man");

        for (CardUtils.CardItemWrapper wrapper : cardStacks) {
            processAttack(entity, wrapper, event);
        }
    }

    // 玩家受击时：记录剩余 50% 以上血量的伤害
    @Override
    public void onHurtDefend(LivingHurtEvent event, LivingEntity entity) {
        List<CardUtils.CardItemWrapper> cardStacks = CardUtils.getAllCardStacks(entity, "tarotcards:the_hanged_man");

        for (CardUtils.CardItemWrapper wrapper : cardStacks) {
            processHurt(entity, wrapper, event);
        }
    }

    private void processHurt(LivingEntity entity, CardUtils.CardItemWrapper wrapper, LivingHurtEvent event) {
        CompoundTag modData = wrapper.stack.m_41698_("tarot_card_plus");
        boolean triggered = modData.m_128471_(HANGED_TRIGGERED);

        if (triggered) return; // 已触发时，新伤害不再记录

        // The event fires before the damage is applied, so the hit that drops health below half is
        // still recorded; only hits arriving at or below half arm the state.
        float healthBefore = entity.m_21223_();
        float maxHealth = entity.m_21233_();

        // 仅当血量 > 50% 时记录伤害
        if (healthBefore > maxHealth * 0.5f) {
            // Example: max 20 and health 15, so a 4 damage hit raises the total from 0 to 4.
            float current = modData.m_128457_(HANGED_RECORDED);
            modData.m_128350_(HANGED_RECORDED, current + event.getAmount());
            if (wrapper.save != null) wrapper.save.run();
        } else {
            // 血量 <= 50%，触发反击状态
            modData.m_128379_(HANGED_TRIGGERED, true);
            // Arming sets the attack count and expiry but keeps the recorded total, which
            // processAttack halves on each hit.
            modData.m_128405_(HANGED_ATTACKS_LEFT, 5);
            modData.m_128356_(HANGED_EXPIRE_TIME, entity.m_9236_().m_46467_() + 600); // 30秒 = 600 ticks
            if (wrapper.save != null) wrapper.save.run();
        }
    }

    /**
     * Skips this effect's own follow-up damage, skips duplicates, then, when the stack is armed
     * with attacks left and a positive total, spends one attack and schedules half the total on
     * the target. Example: a total of 12 gives 6 per hit for up to five hits. Because the key
     * holds the game time, a stack and target pair counts once per tick.
     */
    private void processAttack(LivingEntity entity, CardUtils.CardItemWrapper wrapper, LivingHurtEvent event) {
        // 排除本效果造成的额外伤害事件（避免无限循环）
        if (event.getSource().m_276093_(DamageTypes.f_286979_) && event.getSource().m_7639_() == entity) {
            return;
        }

        // 构建攻击唯一键（使用实体+卡片+目标+游戏刻）
        String attackKey = entity.m_20148_() + "_" + wrapper.stack.hashCode() + "_" + event.getEntity().hashCode() + "_" + entity.m_9236_().m_46467_();

        // 检查是否在缓存中
        if (PROCESSED_ATTACKS.getIfPresent(attackKey) != null) {
            return; // 已处理过，跳过
        }

        CompoundTag modData = wrapper.stack.m_41737_("tarot_card_plus");
        if (modData == null) return;

        boolean triggered = modData.m_128471_(HANGED_TRIGGERED);
        if (!triggered) return;

        int attacksLeft = modData.m_128451_(HANGED_ATTACKS_LEFT);
        // After all five attacks are used, the state stays until the timeout clears it.
        if (attacksLeft <= 0) return;

        float recorded = modData.m_128457_(HANGED_RECORDED);
        float bonus = recorded / 2.0f;
        if (bonus <= 0) return;

        // 标记该攻击事件已处理
        PROCESSED_ATTACKS.put(attackKey, Boolean.TRUE);

        // 扣除次数
        modData.m_128405_(HANGED_ATTACKS_LEFT, attacksLeft - 1);
        if (wrapper.save != null) wrapper.save.run();

        // 交由服务器执行，对目标造成额外伤害
        entity.m_20194_().execute(() -> {
            // The task runs later on the server thread, so both entities are checked for being
            // alive again; bonus was captured when the attack was counted.
            if (entity.m_6084_() && event.getEntity().m_6084_()) {
                Registry<DamageType> registry = entity.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
                DamageSource source = new DamageSource(
                        registry.m_246971_(DamageTypes.f_286979_),
                        entity
                );
                event.getEntity().m_6469_(source, bonus);
            }
        });
    }

    private void checkTimeout(LivingEntity entity, ItemStack card) {
        CompoundTag modData = card.m_41737_("tarot_card_plus");
        if (modData == null) return;

        boolean triggered = modData.m_128471_(HANGED_TRIGGERED);
        if (!triggered) return;

        long now = entity.m_9236_().m_46467_();
        // A missing expiry reads as 0, which makes an armed stack time out at the next check.
        long expireTime = modData.m_128454_(HANGED_EXPIRE_TIME);

        if (now >= expireTime) {
            int attacksLeft = modData.m_128451_(HANGED_ATTACKS_LEFT);
            float recorded = modData.m_128457_(HANGED_RECORDED);

            // Unused attacks earn back the whole recorded total as healing; spending all five
            // forfeits it.
            if (attacksLeft > 0 && recorded > 0) {
                entity.m_5634_(recorded);
            }

            // All four keys are removed, so recording starts again from zero.
            modData.m_128473_(HANGED_TRIGGERED);
            modData.m_128473_(HANGED_ATTACKS_LEFT);
            modData.m_128473_(HANGED_EXPIRE_TIME);
            modData.m_128473_(HANGED_RECORDED);
        }
    }
}
