/*
 * Runs only on the server: a player's entity interaction is forwarded to EmperorEffect when the
 * player holds the emperor card and config allows "the_emperor".
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.effect.EmperorEffect;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class InteractionEventHandler {

    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // 仅处理服务端
        if (event.getSide().isClient()) return;

        // 皇帝卡牌: 交给 EmperorEffect 处理实体交互
        if (CardScanner.getCachedCards(event.getEntity()).contains("tarotcards:the_emperor")
                && Config.canEntityUseCard(event.getEntity(), "the_emperor")) {
            // The whole event is passed on, whatever type the target entity is, so EmperorEffect
            // decides which targets to act on and whether to change the event.
            EmperorEffect.handleVillagerInteraction(event);
        }
    }
}
