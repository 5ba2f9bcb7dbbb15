/*
 * Runs player-side card logic on the server. The end-phase tick runs card effects every tick, and
 * every 20 ticks it clears expired temporary modifiers and refreshes the "unlocked" flag on each
 * tarot item the player carries. Loading fills in missing default card keys, refreshes card
 * effects, and then restores the health saved at the last save, capped at the current maximum. The
 * remaining handlers carry out single card effects: faster mining for the tower and a kept stack
 * for the magician.
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardEffectManager;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class PlayerEventHandler {

    // 临时保存血量的 Key
    private static final String SAVED_HEALTH_KEY = "tarot_card_plus:saved_health";

    // 玩家 Tick 事件
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The end phase on the server side only, so the work happens once per tick, after the
        // player's own update.
        if (event.phase == TickEvent.Phase.END && !event.player.level().isClientSide) {
            Player player = event.player;

            // 1. 每 20 Tick 清理过期的临时修饰符并同步解锁状态
            if (player.tickCount % 20 == 0) {
                TemporaryModifierManager.cleanExpired();
                syncUnlockStatus(player);
            }

            // 2. 所有卡牌逻辑 Tick
            CardEffectManager.tickEntity(player);
        }
    }

    // 读取/加载 NBT (玩家登录或读档时)
    @SubscribeEvent
    public static void onPlayerLoadFromFile(PlayerEvent.LoadFromFile event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();

        // 初始化默认状态 (确保所有卡牌状态字段存在)
        if (!data.contains("tarot_card_plus:magician_timer")) data.putInt("tarot_card_plus:magician_timer", 0);
        // Defaults are written only when absent, so values saved in earlier sessions survive, and
        // refreshEntity below sees every key in place.
        if (!data.contains("tarot_card_plus:magician_effect_id")) data.putString("tarot_card_plus:magician_effect_id", "");
        if (!data.contains("tarot_card_plus:magician_crit")) data.putBoolean("tarot_card_plus:magician_crit", false);
        if (!data.contains("tarot_card_plus:infinite_apple")) data.putBoolean("tarot_card_plus:infinite_apple", false);

        // 隐者 (Hermit) 默认状态
        if (!data.contains("tarot_card_plus:hermit_enabled")) data.putBoolean("tarot_card_plus:hermit_enabled", true);

        // 刷新实体的卡牌效果
        CardEffectManager.refreshEntity(player);

        // 读取临时保存的血量
        if (data.contains(SAVED_HEALTH_KEY)) {
            float savedHealth = data.getFloat(SAVED_HEALTH_KEY);
            // Removing the key at once means a later load with no save in between does not restore
            // a stale value.
            data.remove(SAVED_HEALTH_KEY); // 立即清除 NBT

            // 恢复的血量不超过当前最大生命值
            float maxHealth = player.getMaxHealth();
            // Saved 30 with a maximum of 20 gives 20; saved 12 with a maximum of 20 gives 12.
            player.setHealth(Math.min(savedHealth, maxHealth));
        }
    }

    // 保存 NBT (玩家下线或保存世界时)
    @SubscribeEvent
    public static void onPlayerSaveToFile(PlayerEvent.SaveToFile event) {
        Player player = event.getEntity();
        CompoundTag data = player.getPersistentData();
        // Written at every save and consumed at the next load.
        data.putFloat(SAVED_HEALTH_KEY, player.getHealth());
    }

    // 高塔：不在地面时挖掘速度提高为 5 倍
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // The boost needs both the tower config switch and the player being off the ground.
        if (Config.isTowerDisableFlyingHungerPenalty() && !player.onGround()) {
            // 检查是否拥有高塔
            Set<String> cards = CardScanner.getCachedCards(player);
            if (cards.contains("tarotcards:the_tower") && Config.canEntityUseCard(player, "the_tower")) {
                // An original speed of 2.0 becomes 10.0.
                event.setNewSpeed(event.getOriginalSpeed() * 5.0f);
            }
        }
    }

    // 魔术师：无限食用苹果类物品 (监听使用结束事件)
    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        // Only apples, golden apples and chorus fruit, held as the magician card with its config
        // allowed and the "infinite_apple" flag on, keep their stack.
        LivingEntity entity = event.getEntity();
        ItemStack stack = event.getItem();

        // 检查是否是苹果、金苹果或紫颂果
        if (!stack.is(Items.APPLE) && !stack.is(Items.GOLDEN_APPLE) && !stack.is(Items.CHORUS_FRUIT)) return;

        // 检查魔术师卡牌
        if (!CardScanner.getCachedCards(entity).contains("tarotcards:the_magician")) return;
        // 检查配置
        if (!Config.canEntityUseCard(entity, "the_magician")) return;

        // 检查是否开启“无限苹果”模式
        if (!entity.getPersistentData().getBoolean("tarot_card_plus:infinite_apple")) return;

        // 效果：用未消耗的物品副本替换使用结果
        event.setResultStack(stack.copy());

        // 强制把该槽位物品同步到客户端
        if (entity instanceof ServerPlayer sp) {
            // Main-hand hotbar slot n is menu slot n + 36; the offhand is menu slot 45. The hand
            // that was eating decides, even when it now holds nothing.
            int slot = sp.getUsedItemHand() == InteractionHand.MAIN_HAND ?
                    sp.getInventory().selected + 36 : 45;
            // The slot is sent with a fresh state id and a separate copy of the uneaten stack, so
            // the client shows the item as not consumed.
            sp.connection.send(new ClientboundContainerSetSlotPacket(
                    sp.containerMenu.containerId,
                    sp.containerMenu.incrementStateId(),
                    slot,
                    stack.copy()
            ));
        }
    }

    /**
     * Called every 20 ticks. It writes the "unlocked" boolean into the "tarot_card_plus" tag of
     * every tarot item in the inventory, armor, offhand and equipped Curios slots; the deck item
     * is excluded.
     */
    private static void syncUnlockStatus(Player player) {
        List<ItemStack> allStacks = new ArrayList<>();
        // 1. 收集背包、盔甲栏与副手
        allStacks.addAll(player.getInventory().items);
        // Armor and offhand are added as well, so cards in every vanilla slot get synced.
        allStacks.addAll(player.getInventory().armor);
        allStacks.addAll(player.getInventory().offhand);
        // 2. 收集 Curios
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            // Only equipped Curios stacks are gathered, one for each slot.
            IItemHandlerModifiable equippedCurios = handler.getEquippedCurios();
            for (int i = 0; i < equippedCurios.getSlots(); i++) {
                allStacks.add(equippedCurios.getStackInSlot(i));
            }
        });
        // 3. 同步状态
        for (ItemStack stack : allStacks) {
            // 使用 API 获取 ID 和检查权限
            String id = CardScanner.getItemId(stack);
            // The deck item is not a card, so it is left without an unlock flag.
            if (id.startsWith("tarotcards:") && !id.equals("tarotcards:tarot_deck")) {
                // 使用 Key 检查权限：无需权限，或记分板分数 >= 1 时解锁
                String key = CardScanner.getConfigKey(id);
                // The && binds tighter than ||, so a card unlocks when no permission is needed, or
                // when the objective "tarot_" + key exists and the player's score on it is at
                // least 1; for "the_world" with a score of 0 it stays locked.
                boolean shouldUnlock = !Config.requiresPermission(key) || player.getScoreboard().getObjective("tarot_" + key) != null &&
                        player.getScoreboard().getOrCreatePlayerScore(player.getScoreboardName(), Objects.requireNonNull(player.getScoreboard().getObjective("tarot_" + key))).getScore() >= 1;

                // 使用 modTag 存储状态
                CompoundTag modTag = stack.getOrCreateTagElement("tarot_card_plus");
                // 仅在状态改变时更新，减少 NBT 写入开销
                if (modTag.getBoolean("unlocked") != shouldUnlock) {
                    // Writing only on change avoids touching the stack's NBT every second, though
                    // getOrCreateTagElement above still adds the empty compound.
                    modTag.putBoolean("unlocked", shouldUnlock);
                }
            }
        }
    }
}
