/*
 * Helpers shared by card effects: an ally test, one-point durability repair, and lookups of card
 * stacks on an entity. getAllCardStacks pairs each matching stack with a save callback; direct
 * slots get a no-op, while stacks found inside a deck get a callback that writes edits back into
 * the deck. Deck contents are read first through the deck's item-handler capability and then
 * through several NBT layouts, stopping at the first source that yields a result.
 */
package com.ixmelio.TarotCardPlus.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class CardUtils {
    /**
     * CardScanner expands a stack with this id into the cards it holds instead of counting the
     * deck itself as a card.
     */
    public static final String DECK_CARD_ID = "tarotcards:tarot_deck";

    /**
     * 判断两个实体是否为盟友（同一实体、目标标记了 is_ally 或同队伍）
     */
    public static boolean isAlly(LivingEntity source, LivingEntity target) {
        // Checks run from cheapest to costliest: identity, then the target's is_ally flag in
        // persistent data, then a shared scoreboard team.
        if (source == target) return true;
        if (target.getPersistentData().m_128471_("is_ally")) return true;
        Scoreboard scoreboard = source.m_9236_().m_7654_().m_129896_();
        PlayerTeam team = scoreboard.m_83500_(source.m_6302_());
        // The team objects are compared by identity, and a null source team fails the test, so two
        // entities that both have no team are not allies.
        if (team != null && scoreboard.m_83500_(target.m_6302_()) == team) {
            return true;
        }
        return false;
    }

    /**
     * 对物品栈进行磨损1的修复
     */
    public static void repairItem(ItemStack stack) {
        // Only non-empty, damageable stacks with damage above zero change. Example: damage 5
        // becomes 4; damage 0 stays 0.
        if (!stack.m_41619_() && stack.m_41763_()) {
            if (stack.m_41773_() > 0) {
                stack.m_41721_(stack.m_41773_() - 1);
            }
        }
    }

    /**
     * 修复实体的常规盔甲和手持物品栏装备，各磨损-1
     */
    public static void repairEntityEquipment(LivingEntity entity) {
        // Each call removes one point from every armor piece and from each hand, so an item with
        // damage N is fully repaired after N calls.
        for (ItemStack armor : entity.m_6168_()) {
            repairItem(armor);
        }
        repairItem(entity.m_21205_());
        repairItem(entity.m_21206_());
    }

    public static Optional<ItemStack> getDeckStack(Player player) {
        if (player == null) return Optional.empty();
        // Only equipped Curios are searched, so a deck held in hand or in the main inventory is
        // not found; when several decks are worn the first match is returned, and no Curios
        // inventory gives empty.
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findFirstCurio(stack -> DECK_CARD_ID.equals(CardScanner.getItemId(stack))))
                .orElse(Optional.empty())
                .map(SlotResult::stack);
    }

    /**
     * 卡牌物品栈及其保存回调的包装类
     */
    public static class CardItemWrapper {
        /**
         * For direct slots this is the live slot stack, so edits apply immediately; deck entries
         * may be copies that only reach the deck when save runs.
         */
        public final ItemStack stack;
        public final Runnable save;
        
        public CardItemWrapper(ItemStack stack, Runnable save) {
            this.stack = stack;
            this.save = save;
        }
    }

    /**
     * 获取特定卡牌ID在身上的所有实例 (包括盔甲、手持、背包和Curios槽以及塔牌内部)。
     */
    public static List<CardItemWrapper> getAllCardStacks(LivingEntity entity, String cardId) {
        // The main inventory and the deck are only searched for players. The selected hotbar stack
        // is the main hand, so the inventory loop skips it rather than return it twice.
        List<CardItemWrapper> result = new ArrayList<>();

        // 盔甲
        for (ItemStack stack : entity.m_6168_()) {
            // Matching uses the full registry id, and every matching slot gets its own wrapper, so
            // two copies of a card yield two entries.
            if (!stack.m_41619_() && CardScanner.getItemId(stack).equals(cardId)) {
                result.add(new CardItemWrapper(stack, () -> {}));
            }
        }
        // 主手与副手
        if (!entity.m_21205_().m_41619_() && CardScanner.getItemId(entity.m_21205_()).equals(cardId)) {
            result.add(new CardItemWrapper(entity.m_21205_(), () -> {}));
        }
        if (!entity.m_21206_().m_41619_() && CardScanner.getItemId(entity.m_21206_()).equals(cardId)) {
            result.add(new CardItemWrapper(entity.m_21206_(), () -> {}));
        }
        // Curios 槽
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
            IItemHandlerModifiable equipped = handler.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                ItemStack stack = equipped.getStackInSlot(i);
                if (!stack.m_41619_() && CardScanner.getItemId(stack).equals(cardId)) {
                    result.add(new CardItemWrapper(stack, () -> {}));
                }
            }
        });
        // 背包 (如果是玩家)
        if (entity instanceof Player player) {
            for (ItemStack stack : player.m_150109_().f_35974_) {
                // Compared by object identity with the main-hand stack, so only that exact stack
                // is skipped, not other stacks equal to it.
                if (stack != entity.m_21205_() && !stack.m_41619_() && CardScanner.getItemId(stack).equals(cardId)) {
                    result.add(new CardItemWrapper(stack, () -> {}));
                }
            }

            // 塔牌库
            Optional<ItemStack> deckOpt = getDeckStack(player);
            if (deckOpt.isPresent()) {
                result.addAll(getDeckCardWrappers(deckOpt.get(), cardId));
            }
        }
        return result;
    }

    /**
     * 内部塔牌扫描，返回带修改回调的包装类
     */
    private static List<CardItemWrapper> getDeckCardWrappers(ItemStack deckStack, String cardId) {
        List<CardItemWrapper> list = new ArrayList<>();

        // 1. Forge Capability
        LazyOptional<IItemHandler> cap = deckStack.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (cap.isPresent()) {
            IItemHandler handler = cap.orElse(null);
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack cardInDeck = handler.getStackInSlot(i);
                    if (!cardInDeck.m_41619_() && cardId.equals(CardScanner.getItemId(cardInDeck))) {
                        final int finalI = i;
                        list.add(new CardItemWrapper(cardInDeck, () -> {
                            // 从内部 capability 取出后原样放回，以写回修改
                            handler.extractItem(finalI, handler.getSlotLimit(finalI), false);
                            handler.insertItem(finalI, cardInDeck, false);
                        }));
                    }
                }
                // An empty capability result falls through to the NBT layouts even when the
                // capability exists.
                if (!list.isEmpty()) return list;
            }
        }

        // 2. NBT Fallbacks
        CompoundTag tag = deckStack.m_41783_();
        if (tag == null) return list;

        // Fallback: held_cards
        if (tag.m_128425_("held_cards", 10)) {
            CompoundTag held = tag.m_128469_("held_cards");
            if (held.m_128425_("Items", 9)) {
                ListTag items = held.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8) && cardId.equals(slot.m_128461_("id"))) {
                        // The stack is deserialized from the slot tag, so it is a copy and edits
                        // reach the deck only through save.
                        ItemStack cardInDeck = ItemStack.m_41712_(slot);
                        final int finalI = i;
                        list.add(new CardItemWrapper(cardInDeck, () -> {
                            // Save re-reads the deck tags each time and overwrites the slot at the
                            // captured index with the card's current state, so it relies on the
                            // list order being unchanged since the lookup.
                            CompoundTag t = deckStack.m_41784_();
                            CompoundTag h = t.m_128469_("held_cards");
                            ListTag l = h.m_128437_("Items", 10);
                            CompoundTag s = l.m_128728_(finalI);
                            cardInDeck.m_41739_(s);
                            h.m_128365_("Items", l);
                            t.m_128365_("held_cards", h);
                        }));
                    }
                }
                // A match under held_cards ends the search; otherwise TarotDeckInventory is tried
                // with the same layout.
                if (!list.isEmpty()) return list;
            }
        }

        // Fallback: TarotDeckInventory
        if (tag.m_128425_("TarotDeckInventory", 10)) {
            CompoundTag inv = tag.m_128469_("TarotDeckInventory");
            if (inv.m_128425_("Items", 9)) {
                ListTag items = inv.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8) && cardId.equals(slot.m_128461_("id"))) {
                        ItemStack cardInDeck = ItemStack.m_41712_(slot);
                        final int finalI = i;
                        // Same write-back as the held_cards callback, targeting the
                        // TarotDeckInventory list.
                        list.add(new CardItemWrapper(cardInDeck, () -> {
                            CompoundTag t = deckStack.m_41784_();
                            CompoundTag i2 = t.m_128469_("TarotDeckInventory");
                            ListTag l = i2.m_128437_("Items", 10);
                            CompoundTag s = l.m_128728_(finalI);
                            cardInDeck.m_41739_(s);
                            i2.m_128365_("Items", l);
                            t.m_128365_("TarotDeckInventory", i2);
                        }));
                    }
                }
            }
        }
        // Empty when no source held a matching card.
        return list;
    }

    /**
     * Returns every card id in the deck, keeping duplicates, so three copies give three entries;
     * only the capability path filters by the tarotcards namespace.
     */
    public static List<String> getAllCardIdsFromDeck(ItemStack deckStack) {
        List<String> result = new ArrayList<>();
        
        // 1. Forge Capability
        LazyOptional<IItemHandler> cap = deckStack.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (cap.isPresent()) {
            IItemHandler handler = cap.orElse(null);
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack card = handler.getStackInSlot(i);
                    if (!card.m_41619_()) {
                        String id = CardScanner.getItemId(card);
                        if (id.startsWith("tarotcards:")) {
                            result.add(id);
                        }
                    }
                }
                // Returns early only when the capability yielded cards, so an empty handler still
                // falls back to NBT.
                if (!result.isEmpty()) return result;
            }
        }

        // 2. NBT Fallbacks
        CompoundTag tag = deckStack.m_41783_();
        if (tag == null) return result;

        // Fallback: Parent Capability NBT
        if (tag.m_128425_("ForgeCaps", 10)) {
            CompoundTag caps = tag.m_128469_("ForgeCaps");
            if (caps.m_128425_("Parent", 10)) {
                CompoundTag parent = caps.m_128469_("Parent");
                if (parent.m_128425_("Items", 9)) {
                    ListTag items = parent.m_128437_("Items", 10);
                    for (int i = 0; i < items.size(); i++) {
                        CompoundTag slot = items.m_128728_(i);
                        if (slot.m_128425_("id", 8)) {
                            result.add(slot.m_128461_("id"));
                        }
                    }
                    if (!result.isEmpty()) return result;
                }
            }
        }

        // Fallback: held_cards
        if (tag.m_128425_("held_cards", 10)) {
            CompoundTag held = tag.m_128469_("held_cards");
            if (held.m_128425_("Items", 9)) {
                ListTag items = held.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8)) {
                        result.add(slot.m_128461_("id"));
                    }
                }
                // A non-empty held_cards result ends the search before TarotDeckInventory is read.
                if (!result.isEmpty()) return result;
            }
        }

        // Fallback: TarotDeckInventory
        if (tag.m_128425_("TarotDeckInventory", 10)) {
            CompoundTag inv = tag.m_128469_("TarotDeckInventory");
            if (inv.m_128425_("Items", 9)) {
                ListTag items = inv.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8)) {
                        result.add(slot.m_128461_("id"));
                    }
                }
            }
        }

        // Empty when the deck has no tag and no capability cards, or when none of the layouts hold
        // string ids.
        return result;
    }
}
