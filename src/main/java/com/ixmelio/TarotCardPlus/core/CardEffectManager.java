/*
 * Drives card effects for a living entity on each server tick, using CardScanner's per-entity
 * cache as the record of what is equipped. On most ticks it only runs onTick for the cached cards;
 * when the tick counter is a multiple of 20 it rescans, unequips cards that vanished, equips new
 * ones and then ticks the current set. refreshEntity runs a similar diff at once. Equips and
 * unequips are posted to the Forge event bus, and config permission is checked by the card's short
 * key.
 */
package com.ixmelio.TarotCardPlus.core;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.api.CardEvents;
import com.ixmelio.TarotCardPlus.effect.ICardEffect;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/**
 * 中心化的卡牌效果管理器。
 * 负责生命周期：装备、卸下、Tick、手动刷新。
 */
public class CardEffectManager {

    /**
     * 每 Tick 调用此方法以处理卡牌逻辑。
     */
    public static void tickEntity(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return; // 跳过客户端

        // An empty set means either no scan has happened yet or the last scan found nothing, so an
        // entity carrying no cards is rescanned on every tick until one appears.
        Set<String> cachedCards = CardScanner.getCachedCards(entity);

        // 缓存为空时，进行初始扫描
        if (cachedCards.isEmpty()) {
            Set<String> currentCards = CardScanner.scanAndCache(entity);
            // Cards found here are equipped at once, and cachedCards is replaced so the 20-tick
            // diff below treats them as already present; if this is also a 20-tick, the rescan
            // matches and nothing is equipped twice.
            if (!currentCards.isEmpty()) {
                for (String cardId : currentCards) {
                    ICardEffect effect = CardEffectHandlers.get(cardId);
                    String key = CardScanner.getConfigKey(cardId);
                    if (effect != null && Config.canEntityUseCard(entity, key)) {
                        effect.onEquip(entity);
                        MinecraftForge.EVENT_BUS.post(new CardEvents.CardEquipEvent(entity, cardId));
                    }
                }
                cachedCards = currentCards;
            }
        }

        // 非整 20 tick 时只使用缓存执行 Tick，每 20 tick 重新扫描一次并对比差异
        if (entity.f_19797_ % 20 != 0) {
            for (String cardId : cachedCards) {
                ICardEffect effect = CardEffectHandlers.get(cardId);
                if (effect != null && Config.canEntityUseCard(entity, CardScanner.getConfigKey(cardId))) {
                    effect.onTick(entity);
                }
            }
            return;
        }

        // Captured before scanAndCache replaces the cache entry, so the diff compares the last
        // scan with this one.
        Set<String> previousCards = cachedCards;
        Set<String> currentCards = CardScanner.scanAndCache(entity);

        // 计算差异
        Set<String> toAdd = new HashSet<>(currentCards);
        toAdd.removeAll(previousCards);

        Set<String> toRemove = new HashSet<>(previousCards);
        toRemove.removeAll(currentCards);

        // 处理卸下
        for (String cardId : toRemove) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null) {
                // Unequip is not gated by config, so a card removed while disallowed still gets
                // onUnequip; the second argument is always null from this class.
                effect.onUnequip(entity, null);
                MinecraftForge.EVENT_BUS.post(new CardEvents.CardUnequipEvent(entity, cardId));
            }
        }

        // 处理装备
        for (String cardId : toAdd) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            String key = CardScanner.getConfigKey(cardId);
            // A new card blocked by config stays cached without onEquip; later diffs see it in
            // previousCards, so it is not offered to onEquip again here, and only onTick runs once
            // config allows it.
            if (effect != null && Config.canEntityUseCard(entity, key)) {
                effect.onEquip(entity);
                MinecraftForge.EVENT_BUS.post(new CardEvents.CardEquipEvent(entity, cardId));
            }
        }

        // 执行 Tick
        for (String cardId : currentCards) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null && Config.canEntityUseCard(entity, CardScanner.getConfigKey(cardId))) {
                effect.onTick(entity);
            }
        }
    }

    /**
     * 立即刷新实体的卡牌状态。
     */
    public static void refreshEntity(LivingEntity entity) {
        // As in tickEntity, the cache is read before it is overwritten, so cards gone since the
        // last scan are unequipped here; the 20-tick diff would never see them again.
        Set<String> previousCards = CardScanner.getCachedCards(entity);
        Set<String> currentCards = CardScanner.scanAndCache(entity);
        for (String cardId : previousCards) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null && !currentCards.contains(cardId)) {
                effect.onUnequip(entity, null);
                MinecraftForge.EVENT_BUS.post(new CardEvents.CardUnequipEvent(entity, cardId));
            }
        }
        // Unlike the tick diff, onEquip runs again for every permitted current card, including
        // ones already equipped, while the equip event fires only for new ones. Example: previous
        // {death}, current {death, sun} calls onEquip for both but posts an event only for sun.
        for (String cardId : currentCards) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null && Config.canEntityUseCard(entity, CardScanner.getConfigKey(cardId))) {
                 effect.onEquip(entity);
                 if (!previousCards.contains(cardId)) MinecraftForge.EVENT_BUS.post(new CardEvents.CardEquipEvent(entity, cardId));
            }
        }
    }
}
