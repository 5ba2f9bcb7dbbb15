/*
 * Immutable record of one temporary modifier: the player, card and effect key it applies to, plus
 * a UUID that identifies the handle itself.
 */
package com.ixmelio.TarotCardPlus;

import com.ixmelio.TarotCardPlus.api.TemporaryModifierHandle;

import java.util.UUID;

public class TemporaryModifierHandleImpl implements TemporaryModifierHandle {
    private final UUID playerId;
    private final String cardId;
    private final String effectKey;
    private final UUID handleId;

    public TemporaryModifierHandleImpl(UUID playerId, String cardId, String effectKey, UUID handleId) {
        this.playerId = playerId;
        this.cardId = cardId;
        this.effectKey = effectKey;
        this.handleId = handleId;
    }

    @Override
    public UUID getPlayerId() { return playerId; }

    @Override
    public String getCardId() { return cardId; }

    @Override
    public String getEffectKey() { return effectKey; }

    /**
     * Not part of TemporaryModifierHandle, so callers holding only the interface type must cast to
     * reach it.
     */
    public UUID getHandleId() { return handleId; }
}
