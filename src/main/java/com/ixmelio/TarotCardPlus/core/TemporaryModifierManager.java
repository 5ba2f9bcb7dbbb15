/*
 * Tracks multipliers per player, per card id and per effect key, each expiring at a game-time tick
 * or never. add stores a modifier and returns a handle carrying a random id; remove deletes the
 * entry only if that id still matches, and prunes emptied maps. getCurrentModifier returns the
 * stored multiplier, or 1.0 when none exists or it has expired, evicting expired entries as it
 * reads. cleanExpired sweeps every player against the current server's game time.
 */
package com.ixmelio.TarotCardPlus.core;

import com.ixmelio.TarotCardPlus.TemporaryModifierHandleImpl;
import com.ixmelio.TarotCardPlus.api.TemporaryModifierHandle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class TemporaryModifierManager {
    /**
     * Nested concurrent maps: player UUID, then card id, then effect key.
     */
    private static final Map<UUID, Map<String, Map<String, TempModifier>>> TEMP_MODIFIERS = new ConcurrentHashMap<>();

    private static class TempModifier {
        double multiplier;
        long expiryTick;
        UUID handleId;

        TempModifier(double multiplier, long expiryTick, UUID handleId) {
            this.multiplier = multiplier;
            this.expiryTick = expiryTick;
            this.handleId = handleId;
        }
    }

    public static TemporaryModifierHandle add(Player player, String cardId, String effectKey, double multiplier, int durationTicks) {
        UUID playerId = player.m_20148_();
        // -1 means no expiry; otherwise, e.g. time 1000 plus 200 ticks gives 1200, and the entry
        // counts as active through tick 1200.
        long expiry = (durationTicks == -1) ? -1 : player.m_9236_().m_46467_() + durationTicks;
        UUID handleId = UUID.randomUUID();
        TempModifier mod = new TempModifier(multiplier, expiry, handleId);

        // put replaces any modifier under the same key, after which the older handle no longer
        // removes anything.
        TEMP_MODIFIERS.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(cardId, k -> new ConcurrentHashMap<>())
                .put(effectKey, mod);

        return new TemporaryModifierHandleImpl(playerId, cardId, effectKey, handleId);
    }

    public static void remove(TemporaryModifierHandle handle) {
        if (handle instanceof TemporaryModifierHandleImpl impl) {
            Map<String, Map<String, TempModifier>> playerMap = TEMP_MODIFIERS.get(impl.getPlayerId());
            if (playerMap != null) {
                Map<String, TempModifier> cardMap = playerMap.get(impl.getCardId());
                if (cardMap != null) {
                    // Only this handle's modifier goes; a newer one under the same key stays.
                    cardMap.computeIfPresent(impl.getEffectKey(), (k, mod) -> mod.handleId.equals(impl.getHandleId()) ? null : mod);
                    // Empty maps are pruned so later lookups return 1.0 early and players with
                    // nothing active hold no entries.
                    if (cardMap.isEmpty()) {
                        playerMap.remove(impl.getCardId());
                    }
                    if (playerMap.isEmpty()) {
                        TEMP_MODIFIERS.remove(impl.getPlayerId());
                    }
                }
            }
        }
    }

    public static double getCurrentModifier(Player player, String cardId, String effectKey) {
        if (player == null) return 1.0;
        Map<String, Map<String, TempModifier>> playerMap = TEMP_MODIFIERS.get(player.m_20148_());
        if (playerMap == null) return 1.0;

        Map<String, TempModifier> cardMap = playerMap.get(cardId);
        if (cardMap == null) return 1.0;

        TempModifier mod = cardMap.get(effectKey);
        if (mod == null) return 1.0;

        // Uses the player's own level time, while cleanExpired uses the server's, so the two
        // checks can disagree on expiry.
        if (mod.expiryTick != -1 && player.m_9236_().m_46467_() > mod.expiryTick) {
            cardMap.remove(effectKey);
            return 1.0;
        }

        return mod.multiplier;
    }

    public static void cleanExpired() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = server.m_129783_().m_46467_();
        TEMP_MODIFIERS.forEach((pid, pmap) -> {
            pmap.forEach((cid, cmap) -> {
                // Same expiry rule as getCurrentModifier: strictly after expiryTick, and -1 never
                // expires.
                cmap.entrySet().removeIf(e -> e.getValue().expiryTick != -1 && now > e.getValue().expiryTick);
            });
            pmap.entrySet().removeIf(e -> e.getValue().isEmpty());
        });
        TEMP_MODIFIERS.entrySet().removeIf(e -> e.getValue().isEmpty());
    }
}
