package com.ixmelio.TarotCardPlus.api;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Public API for the TarotCardPlus mod.
 *
 * <p>To use: {@code ITarotCardAPI api = ITarotCardAPI.getInstance();}
 */
public interface ITarotCardAPI {

    /**
     * Returns null if called before the mod constructor has run.
     */
    static ITarotCardAPI getInstance() {
        return InternalAccessor.INSTANCE;
    }

    // ── Card Detection ──

    /** Get set of active card resource IDs for an entity. */
    Set<String> getActiveCards(LivingEntity entity);

    /** Check if an entity has a specific card active (respecting config). */
    boolean hasCard(LivingEntity entity, String tarotcardsId);

    /** Refresh card effects for an entity. */
    void refreshCardEffects(LivingEntity entity);

    // ── Kill Counts ──

    int getDeathKills(Player player);

    int getEmpressKills(Player player);

    // ── World Card Queries ──

    boolean hasWorldCard(LivingEntity entity);

    /**
     * Remaining ticks before the End teleport is usable again, never negative.
     */
    long getWorldEndTeleportCooldown(Player player);

    boolean isWorldNetherResurrectionAvailable(Player player);

    // ── API: Temporary Modifiers ──

    /** Add a temporary modifier that auto-expires after durationTicks. */
    TemporaryModifierHandle addTemporaryCardModifier(Player player, String cardId,
                                                      String effectKey, double multiplier, int durationTicks);

    /** Remove a temporary modifier early. */
    void removeTemporaryModifier(TemporaryModifierHandle handle);

    // ── API: Magician Extensions ──

    void registerMagicianEffect(MagicianEffectDefinition effect);
}
