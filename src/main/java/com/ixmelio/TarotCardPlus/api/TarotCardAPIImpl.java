/*
 * Implements the public API by delegating to the core managers. Card queries read the cached card
 * set from CardScanner and, where a card must be usable, also consult Config. Kill counts come
 * from KillCountManager, World card timers from the player's persistent data, and temporary
 * modifiers from TemporaryModifierManager. Calls that change modifiers follow up with
 * CardEffectManager.refreshEntity, so the new multipliers take effect on cards already held.
 */
package com.ixmelio.TarotCardPlus.api;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardEffectManager;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.core.KillCountManager;
import com.ixmelio.TarotCardPlus.core.MagicianEffectManager;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Internal API implementation delegating to core managers. */
public class TarotCardAPIImpl implements ITarotCardAPI {

    @Override
    public Set<String> getActiveCards(LivingEntity entity) {
        return CardScanner.getCachedCards(entity);
    }

    @Override
    public boolean hasCard(LivingEntity entity, String tarotcardsId) {
        // A card counts only if it is in the cached set and the config allows this entity to use
        // it; the config check uses the key that CardScanner.getConfigKey derives from the
        // resource id.
        return CardScanner.getCachedCards(entity).contains(tarotcardsId)
                && Config.canEntityUseCard(entity, CardScanner.getConfigKey(tarotcardsId));
    }

    @Override
    public void refreshCardEffects(LivingEntity entity) {
        CardEffectManager.refreshEntity(entity);
    }

    @Override
    public int getDeathKills(Player player) {
        return KillCountManager.getKillCount(player, "death_kills");
    }

    @Override
    public int getEmpressKills(Player player) {
        return KillCountManager.getKillCount(player, "empress_kills");
    }

    @Override
    public boolean hasWorldCard(LivingEntity entity) {
        // Same rule as hasCard, but with the config key written out instead of derived.
        return CardScanner.getCachedCards(entity).contains(TarotCards.WORLD)
                && Config.canEntityUseCard(entity, "the_world");
    }

    @Override
    public long getWorldEndTeleportCooldown(Player player) {
        long last = player.getPersistentData().m_128454_("tarot_card_plus:world_end_teleport_cooldown");
        // Remaining cooldown is the stored value plus 40 minus m_46467_(), floored at zero: a
        // stored value of 100 gives 20 when m_46467_ returns 120, and 0 when it returns 150.
        return Math.max(0L, last + 40L - player.m_9236_().m_46467_());
    }

    @Override
    public boolean isWorldNetherResurrectionAvailable(Player player) {
        // Available once the stored value is not above m_46467_(); an equal value counts as
        // available.
        return player.getPersistentData().m_128454_("tarot_card_plus:world_nether_cooldown") <= player.m_9236_().m_46467_();
    }

    @Override
    public TemporaryModifierHandle addTemporaryCardModifier(Player player, String cardId,
                                                            String effectKey, double multiplier,
                                                            int durationTicks) {
        TemporaryModifierHandle handle = TemporaryModifierManager.add(player, cardId, effectKey, multiplier, durationTicks);
        // Re-equipping applies the new multiplier to a card already held.
        CardEffectManager.refreshEntity(player);
        return handle;
    }

    @Override
    public void removeTemporaryModifier(TemporaryModifierHandle handle) {
        TemporaryModifierManager.remove(handle);
        // Without a running server, or if m_11259_ finds no player for the id, the modifier is
        // still removed but no refresh happens.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player player = server == null ? null : server.m_6846_().m_11259_(handle.getPlayerId());
        if (player != null) CardEffectManager.refreshEntity(player);
    }

    @Override
    public void registerMagicianEffect(MagicianEffectDefinition effect) {
        if (effect.getEffect() != null) {
            MagicianEffectManager.MagicianEffectInfo info =
                    new MagicianEffectManager.MagicianEffectInfo(
                            effect.getId(), effect.getDuration(), effect.getAmplifier(), true);
            info.cachedEffect = effect.getEffect();
            MagicianEffectManager.addExternalEffect(info);
        }
    }
}
