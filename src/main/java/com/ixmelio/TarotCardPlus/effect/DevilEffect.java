/*
 * Gives the holder lifesteal and a hunger refund on hits, and reflects damage from other living
 * attackers back at them. onHurtAttack heals a configured share of each hit and keeps a counter in
 * persistent data that returns one food point per two attacks. onHurtDefend turns a configured
 * share of incoming damage into a reflected hit, charging a server-side player victim food for it
 * and dealing extra damage when food runs short.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class DevilEffect implements ICardEffect {

    /**
     * Both keys live in the entity's persistent data; onUnequip removes both, so the counter reads
     * as zero after the next equip.
     */
    private static final String SWIMMING_TAG = "tarot_card_plus:devil_swimming";
    private static final String ATTACK_COUNTER = "tarot_card_plus:devil_attack_counter";

    @Override
    public String getCardId() {
        return "tarotcards:the_devil";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        // 设置游泳标记
        entity.getPersistentData().m_128379_(SWIMMING_TAG, true);
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        entity.getPersistentData().m_128473_(SWIMMING_TAG);
        entity.getPersistentData().m_128473_(ATTACK_COUNTER);
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        // 吸血：根据造成的伤害按比例回复生命
        float damage = event.getAmount();
        float heal = damage * (float) Config.getDevilVampireRatio();
        attacker.m_5634_(heal);
        // 每 2 次攻击恢复 1 点饥饿（简单计数器实现）
        if (attacker instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            int counter = data.m_128451_(ATTACK_COUNTER);
            counter++;
            // Subtracting 2 rather than resetting keeps any surplus: a stored 1 becomes 2 on this
            // hit, refunds a point and is stored as 0.
            if (counter >= 2) {
                int food = player.m_36324_().m_38702_();
                // Food rises only while below 20.
                if (food < 20) {
                    player.m_36324_().m_38705_(food + 1);
                }
                counter -= 2;
            }
            data.m_128405_(ATTACK_COUNTER, counter);
        } else if (attacker instanceof Player player) {
            CompoundTag data = player.getPersistentData();
            int counter = data.m_128451_(ATTACK_COUNTER);
            counter++;
            if (counter >= 2) {
                int food = player.m_36324_().m_38702_();
                int newFood = Math.min(food + 1, 20);
                player.m_36324_().m_38705_(newFood);
                counter -= 2;
            }
            data.m_128405_(ATTACK_COUNTER, counter);
        }
    }

    @Override
    public void onHurtDefend(LivingHurtEvent event, LivingEntity victim) {
        // 仅反击来自其他生物的伤害
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        // Self-inflicted damage is not reflected.
        if (attacker == victim) return;

        float damage = event.getAmount();
        // 计算反伤（受配置上限限制，最少为 1）
        float reflect = damage * (float) Config.getDevilReflectRatio();
        reflect = Math.min(reflect, (float) Config.getDevilMaxReflectDamage());
        // The floor of 1 applies after the cap. With a ratio of 0.5, a 4 damage hit reflects 2,
        // and a 1 damage hit still reflects 1.
        if (reflect < 1.0f) reflect = 1.0f;
        if (reflect <= 0) return;

        // 受击者为玩家时消耗饥饿值，不足时扣除生命
        if (victim instanceof ServerPlayer player) {
            // One food point per started 10 reflected damage, at least 1: reflecting 12 costs
            // ceil(1.2) = 2.
            int hungerCost = Math.max(1, (int) Math.ceil(reflect / 10.0f));
            int currentFood = player.m_36324_().m_38702_();
            if (currentFood >= hungerCost) {
                player.m_36324_().m_38705_(currentFood - hungerCost);
            } else {
                // Example: a cost of 3 with 1 food left sets food to 0 and deals 2 × 2 = 4 damage.
                int missing = hungerCost - currentFood;
                player.m_36324_().m_38705_(0);
                // 每缺少 1 点饥饿值造成 2 点饥饿伤害
                float extra = missing * 2.0f;
                player.m_6469_(player.m_269291_().m_269064_(), extra);
            }
        }

        // 以受击者的生物攻击伤害反伤攻击者
        DamageSource source = victim.m_269291_().m_269374_(victim);
        // The hunger cost is charged before this call, whatever the attacker's hurt call then
        // does.
        attacker.m_6469_(source, reflect);
    }
}
