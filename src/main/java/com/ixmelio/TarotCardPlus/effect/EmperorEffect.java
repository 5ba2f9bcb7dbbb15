/*
 * Strengthens a player according to the number of nearby allies, and lets them take loot from
 * villagers at the villager's expense. onEquip sets a loot flag in persistent data and applies the
 * ally bonus, onTick refreshes the bonus every 20 ticks, and onUnequip removes both modifiers by
 * UUID. updateAllyBonus counts entities that CardUtils.isAlly accepts inside the bounding box
 * grown by 16, then rebuilds two MULTIPLY_BASE modifiers from that count.
 * handleVillagerInteraction, called from an event listener, checks the flag on the server, then
 * gives a random item stack and hurts the villager.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.core.CardUtils;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class EmperorEffect implements ICardEffect {

    /**
     * Fixed ids let updateAllyBonus replace, and onUnequip remove, exactly the modifiers added
     * here.
     */
    private static final UUID DAMAGE_UUID = UUID.fromString("0cdadb62-d3b1-41e2-b5c5-1a4be89ce253");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("810382b3-408e-473f-a6c5-325b79cdb798");
    /**
     * Read by handleVillagerInteraction; an absent key reads as false, so looting stays off until
     * onEquip sets it.
     */
    public static final String LOOT_ENABLED_KEY = "tarot_card_plus:emperor_loot_enabled";

    @Override
    public String getCardId() { return "tarotcards:the_emperor"; }

    @Override
    public void onEquip(LivingEntity entity) {
        if (entity instanceof Player player) {
            // 设置掠夺标志为开启状态
            player.getPersistentData().m_128379_(LOOT_ENABLED_KEY, true);
            updateAllyBonus(player);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack card) {
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(DAMAGE_UUID);
        }
        AttributeInstance tough = entity.m_21051_(Attributes.f_22285_);
        if (tough != null) {
            tough.m_22120_(TOUGHNESS_UUID);
        }
    }

    @Override
    public void onTick(LivingEntity entity) {
        // 每秒更新一次属性
        if (entity.f_19797_ % 20 != 0) return;
        // Non-player entities get no ally bonus, matching onEquip.
        if (entity instanceof Player player) {
            updateAllyBonus(player);
        }
    }

    private void updateAllyBonus(LivingEntity entity) {
        // 计算周围16方块内的同阵营实体数量（不包括自己）
        int allyCount = entity.m_9236_().m_6443_(
                LivingEntity.class,
                entity.m_20191_().m_82400_(16.0),
                other -> other != entity && CardUtils.isAlly(entity, other)
        ).size();

        // 每名同阵营提供 0.02 的基础属性加成乘数
        double bonusDamage = allyCount * 0.02;
        // Example: 5 allies give 0.1, which adds 10% of each base value.
        double bonusToughness = allyCount * 0.02;

        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            // Removing before adding keeps at most one modifier per UUID, and with zero allies the
            // modifiers stay removed.
            attack.m_22120_(DAMAGE_UUID);
            if (allyCount > 0) {
                AttributeModifier dm = new AttributeModifier(DAMAGE_UUID, "Emperor ally damage",
                        bonusDamage, AttributeModifier.Operation.MULTIPLY_BASE);
                attack.m_22118_(dm);
            }
        }

        AttributeInstance tough = entity.m_21051_(Attributes.f_22285_);
        if (tough != null) {
            tough.m_22120_(TOUGHNESS_UUID);
            if (allyCount > 0) {
                AttributeModifier tm = new AttributeModifier(TOUGHNESS_UUID, "Emperor ally toughness",
                        bonusToughness, AttributeModifier.Operation.MULTIPLY_BASE);
                tough.m_22118_(tm);
            }
        }
    }

    // 在事件监听器中处理村民交互
    public static void handleVillagerInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (!(event.getTarget() instanceof Villager villager)) return;
        // The client side of the interaction returns here, so loot and damage are only applied on
        // the server.
        if (player.m_9236_().f_46443_) return;

        // 检查掠夺标志
        boolean lootEnabled = player.getPersistentData().m_128471_(LOOT_ENABLED_KEY);
        if (!lootEnabled) {
            // 显示提示信息
            if (player instanceof ServerPlayer sp) {
                sp.m_5661_(
                        Component.m_237115_("message.tarot_card_plus.emperor_loot.disabled")
                                .m_130940_(ChatFormatting.RED),
                        true  // overlay = true，显示在物品栏上方
                );
            }
            return;
        }

        // 执行掠夺
        Object[][] loot = {
                {Items.f_42413_, 32, 45},
                {Items.f_42416_, 12, 15},
                {Items.f_42417_, 12, 15},
                {Items.f_42534_, 8, 12},
                {Items.f_42451_, 8, 12},
                {Items.f_42616_, 4, 8},
                {Items.f_42415_, 3, 5},
                {Items.f_42419_, 1, 3}
        };
        // Each row holds item, minimum and maximum. A row is picked at random, then an amount
        // within its bounds inclusive: for 12 and 15 the draw is 0 to 3, plus 12.
        int idx = player.m_217043_().m_188503_(loot.length);
        int minAmount = (int) loot[idx][1];
        int maxAmount = (int) loot[idx][2];
        int amount = player.m_217043_().m_188503_(maxAmount - minAmount + 1) + minAmount;
        ItemStack reward = new ItemStack((Item) loot[idx][0], amount);
        // The reward is handed to the player before the villager is hurt.
        player.m_36356_(reward);

        // 村民受到伤害
        villager.m_6469_(player.m_269291_().m_269075_(player), 5.0f);
    }
}
