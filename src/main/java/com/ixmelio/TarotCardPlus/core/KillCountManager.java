package com.ixmelio.TarotCardPlus.core;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 统一卡牌击杀计数容器
 * 玩家的计数存储在死神牌物品栈上并对所有实例求和，其他实体使用持久化 NBT。
 * The Empress count is kept the same way on the Empress card stacks.
 */
public class KillCountManager {
    
    /**
     * For players, the count is the sum over every stack of the count's card, counting deck copies
     * too. Other entities store it in persistent NBT, and a missing key reads as 0.
     */
    public static int getKillCount(LivingEntity entity, String killKey) {
        if (entity instanceof Player player) {
            int total = 0;
            List<CardUtils.CardItemWrapper> wrappers = CardUtils.getAllCardStacks(player, cardOf(killKey));
            for (var wrapper : wrappers) {
                total += getFromStack(wrapper.stack, killKey);
            }
            return total;
        }
        return entity.getPersistentData().m_128451_(killKey);
    }

    /**
     * Each stack of the count's card is incremented separately, so a player with two cards gains 2
     * in the total per kill. A player without that card records nothing.
     */
    public static void addKill(LivingEntity entity, String killKey) {
        if (entity instanceof Player player) {
            List<CardUtils.CardItemWrapper> wrappers = CardUtils.getAllCardStacks(player, cardOf(killKey));
            for (var wrapper : wrappers) {
                int current = getFromStack(wrapper.stack, killKey);
                setToStack(wrapper.stack, killKey, current + 1);
                // The deck copies have to be saved or the increment is lost.
                if (wrapper.save != null) wrapper.save.run();
            }
        } else {
            CompoundTag data = entity.getPersistentData();
            data.m_128405_(killKey, data.m_128451_(killKey) + 1);
        }
    }
    
    private static String cardOf(String killKey) {
        return killKey.equals("empress_kills") ? "tarotcards:the_empress" : "tarotcards:death";
    }

    public static int getFromStack(ItemStack stack, String key) {
        // Reading never creates the tag; a missing tag or key counts as 0.
        CompoundTag tag = stack.m_41737_("tarot_card_plus");
        return tag != null ? tag.m_128451_(key) : 0;
    }
    
    public static void setToStack(ItemStack stack, String key, int value) {
        // Creates the tarot_card_plus sub-tag if it is missing.
        stack.m_41698_("tarot_card_plus").m_128405_(key, value);
    }
}
