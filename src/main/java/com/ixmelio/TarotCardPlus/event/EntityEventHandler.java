/*
 * Handles card state for non-player mobs and ally marking. Each living tick of a mob runs its card
 * effects through CardEffectManager, and a mob leaving the level has its cached cards cleared by
 * its m_20148_ key. On joining a level, villagers (when the config switch is on) and tamed animals
 * with a player owner get the persistent "is_ally" flag.
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardEffectManager;
import com.ixmelio.TarotCardPlus.core.CardScanner;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class EntityEventHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // 仅处理非玩家生物 (玩家由 PlayerEventHandler 统一处理)
        if (event.getEntity() instanceof Player) return;
        // Players are skipped so their effects run once, from the player tick handler.
        CardEffectManager.tickEntity(event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // A mob that dies or unloads drops its cached cards; players keep theirs between logins.
        if (!(event.getEntity() instanceof Player)) CardScanner.clearCache(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // 村民/被玩家驯服的生物自动标记为盟友
        if (event.getEntity() instanceof Villager && Config.isAutoMarkVillagerAsAlly()) {
            // The flag goes into persistent data and is set again on every join; this handler
            // never removes it.
            event.getEntity().getPersistentData().putBoolean("is_ally", true);
        } else if (event.getEntity() instanceof TamableAnimal pet && pet.getOwner() instanceof Player) {
            // A villager with auto-marking switched off falls through to this branch and fails it,
            // since it is not a TamableAnimal.
            event.getEntity().getPersistentData().putBoolean("is_ally", true);
        }
    }
}
