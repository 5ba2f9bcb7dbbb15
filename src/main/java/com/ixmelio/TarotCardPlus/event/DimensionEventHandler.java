/*
 * Ties two world events to held cards on the server side. A dimension change is passed, with its
 * source and target dimension locations, to each card effect the player may use. An enderman
 * teleport is cancelled when the nearest player holds the world card and config allows it.
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardEffectHandlers;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.effect.ICardEffect;

import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class DimensionEventHandler {

    /**
     * 维度切换事件
     * 将维度变化通知给玩家持有的卡牌效果
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Dimension changes are sent only to effects whose config key the player is allowed to
        // use.
        Player player = event.getEntity();

        // 仅在服务端处理
        if (player.level().isClientSide) return;

        // 遍历持有的卡牌，触发维度变化效果
        for (String cardId : CardScanner.getCachedCards(player)) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null && Config.canEntityUseCard(player, CardScanner.getConfigKey(cardId))) {
                // 将源维度和目标维度 ID 传递给效果处理器
                effect.onDimensionChange(player, event.getFrom().location(), event.getTo().location());
            }
        }
    }

    /**
     * 末影人传送拦截
     * 实现 世界卡 的免疫效果
     */
    @SubscribeEvent
    public static void onEnderManTeleport(EntityTeleportEvent event) {
        // The event fires for every entity teleport; only endermen are filtered in.
        if (event.getEntity() instanceof EnderMan) {
            // 寻找 16 格内最近的玩家
            Player nearest = event.getEntity().level().getNearestPlayer(event.getEntity(), 16.0);
            // Only the single nearest player within 16 blocks counts, so a card holder who is
            // farther away than another player does not stop the teleport.
            if (nearest != null && CardScanner.getCachedCards(nearest).contains("tarotcards:the_world")
                    && Config.canEntityUseCard(nearest, "the_world")) {
                event.setCanceled(true); // 取消传送
            }
        }
    }
}
