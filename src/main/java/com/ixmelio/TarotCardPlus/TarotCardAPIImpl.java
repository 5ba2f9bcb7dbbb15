/*
 * Implements ITarotCardAPI mostly by forwarding to static methods of TarotCardEffectHandler,
 * holding no state of its own. The two cooldown queries instead read long timestamps from player
 * persistent data and compare them with the level's time value.
 */
package com.ixmelio.TarotCardPlus;

import com.ixmelio.TarotCardPlus.api.ITarotCardAPI;
import com.ixmelio.TarotCardPlus.api.MagicianEffectDefinition;
import com.ixmelio.TarotCardPlus.api.TemporaryModifierHandle;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TarotCardAPIImpl implements ITarotCardAPI {
    
    @Override
    public Set<String> getActiveCards(LivingEntity entity) {
        return TarotCardEffectHandler.getEntityCards(entity);
    }
    
    @Override
    public boolean hasCard(LivingEntity entity, String cardId) {
        // Presence alone is not enough; canEntityUseCard must also pass, so getActiveCards can
        // list a card that hasCard rejects.
        Set<String> cards = TarotCardEffectHandler.getEntityCards(entity);
        return cards.contains(cardId) && TarotCardEffectHandler.canEntityUseCard(entity, cardId);
    }
    
    @Override
    public void refreshCardEffects(LivingEntity entity) {
        TarotCardEffectHandler.refreshEntityCards(entity);
    }
    
    @Override
    public int getDeathKills(Player player) {
        // Kill counts are selected by the string key passed to getKillCount.
        return TarotCardEffectHandler.getKillCount(player, "death_kills");
    }
    
    @Override
    public int getEmpressKills(Player player) {
        return TarotCardEffectHandler.getKillCount(player, "empress_kills");
    }
    
    @Override
    public boolean hasWorldCard(LivingEntity entity) {
        return TarotCardEffectHandler.hasWorldCard(entity);
    }
    
    @Override
    public long getWorldEndTeleportCooldown(Player player) {
        // Uses PacketTeleport's key and 40-tick length. Example: stamp 1000 and time 1025 gives 15
        // remaining; time 1050 gives -10, clamped to 0.
        long lastTeleport = player.getPersistentData().m_128454_("tarot_card_plus:world_end_teleport_cooldown");
        long currentTime = player.m_9236_().m_46467_();
        long cooldownRemaining = (lastTeleport + 40) - currentTime;
        return Math.max(0, cooldownRemaining);
    }
    
    @Override
    public boolean isWorldNetherResurrectionAvailable(Player player) {
        long lastUse = player.getPersistentData().m_128454_("tarot_card_plus:world_nether_cooldown");
        long currentTime = player.m_9236_().m_46467_();
        // Nothing is added to the stored value, so it is treated as the tick from which use is
        // allowed, unlike the End key, which stores the last use.
        return lastUse <= currentTime;
    }
    
    @Override
    public TemporaryModifierHandle addTemporaryCardModifier(Player player, String cardId, String effectKey, double multiplier, int durationTicks) {
        // The returned handle is what removeTemporaryModifier later takes to undo this modifier.
        return TarotCardEffectHandler.addTemporaryCardModifier(player, cardId, effectKey, multiplier, durationTicks);
    }
    
    @Override
    public void removeTemporaryModifier(TemporaryModifierHandle handle) {
        TarotCardEffectHandler.removeTemporaryModifier(handle);
    }
    
    @Override
    public void registerMagicianEffect(MagicianEffectDefinition effect) {
        TarotCardEffectHandler.registerExternalMagicianEffect(effect);
    }
}
