/*
 * Collects the set of card ids an entity carries and keeps the latest result per entity UUID in a
 * concurrent map read by CardEffectManager. A scan visits armor, both hands, a player's main
 * inventory and equipped Curios slots; a deck item contributes the ids inside it through CardUtils
 * instead of its own id. Results are sets, so duplicate copies of a card count once.
 */
package com.ixmelio.TarotCardPlus.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 扫描器，用于查找并缓存实体背包中的卡牌。
 */
public class CardScanner {
    /**
     * Entries stay until clearCache is called with the UUID; nothing in this class removes them
     * otherwise.
     */
    private static final Map<UUID, Set<String>> ENTITY_CARDS = new ConcurrentHashMap<>();

    /**
     * 强制重新扫描实体并更新缓存。
     */
    public static Set<String> scanAndCache(LivingEntity entity) {
        // The returned set is the same object stored in the map, so a caller that modifies it also
        // modifies the cache.
        Set<String> cards = scanEntityCards(entity);
        ENTITY_CARDS.put(entity.m_20148_(), cards);
        return cards;
    }

    /**
     * 从缓存获取卡牌。
     */
    public static Set<String> getCachedCards(LivingEntity entity) {
        // The default is a shared immutable empty set, so callers cannot tell a never-scanned
        // entity from one whose scan found nothing.
        return ENTITY_CARDS.getOrDefault(entity.m_20148_(), Collections.emptySet());
    }

    /**
     * 清除指定实体的缓存。
     */
    public static void clearCache(UUID uuid) {
        ENTITY_CARDS.remove(uuid);
    }

    /**
     * 执行实际的 NBT/库存扫描。
     */
    private static Set<String> scanEntityCards(LivingEntity entity) {
        Set<String> cards = new HashSet<>();

        // An exception partway through keeps the ids gathered so far, so a partial set is returned
        // and cached rather than none.
        try {
            // 检查盔甲
            for (ItemStack armor : entity.m_6168_()) {
                addCardFromStack(armor, cards);
            }

            // 检查手持物品
            addCardFromStack(entity.m_21205_(), cards);
            addCardFromStack(entity.m_21206_(), cards);

            // 如果是玩家，检查主背包
            if (entity instanceof Player player) {
                // The main-hand stack can appear in this list as well; the set keeps a single copy
                // of its id.
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    addCardFromStack(stack, cards);
                }
            }

            // 检查 Curios
            CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
                IItemHandlerModifiable equipped = handler.getEquippedCurios();
                for (int i = 0; i < equipped.getSlots(); i++) {
                    addCardFromStack(equipped.getStackInSlot(i), cards);
                }
            });
        } catch (Exception e) {
            System.err.println("[TarotCardPlus] Failed to scan entity " + entity.m_7755_().getString() + ": " + e.getMessage());
            e.printStackTrace();
        }

        return cards;
    }

    private static void addCardFromStack(ItemStack stack, Set<String> cards) {
        if (stack.m_41619_()) return;

        String id = getItemId(stack);
        // Only items in the tarotcards namespace count; empty stacks give "" and are skipped
        // earlier.
        if (id.startsWith("tarotcards:")) {
            if (CardUtils.DECK_CARD_ID.equals(id)) {
                // 塔罗牌组：扫描内部卡牌
                try {
                    // Ids from the deck's NBT fallbacks are added without the namespace check
                    // applied to direct items.
                    cards.addAll(CardUtils.getAllCardIdsFromDeck(stack));
                } catch (Exception e) {
                    System.err.println("[TarotCardPlus] Error reading deck: " + e.getMessage());
                }
            } else {
                cards.add(id);
            }
        }
    }

    public static String getItemId(ItemStack stack) {
        // Empty stacks and items with no registry key both yield the empty string, which fails the
        // namespace check.
        if (stack.m_41619_()) return "";
        ResourceLocation loc = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return loc != null ? loc.toString() : "";
    }

    /**
     * 将完整的卡牌 ID (tarotcards:xxx) 映射到配置键名 (xxx)。
     */
    public static String getConfigKey(String fullId) {
        // Example: "tarotcards:death" gives "death"; an id with no colon is returned whole,
        // because indexOf gives -1 and substring starts at 0.
        return fullId.substring(fullId.indexOf(':') + 1);
    }
}
