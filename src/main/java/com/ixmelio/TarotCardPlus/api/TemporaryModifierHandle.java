package com.ixmelio.TarotCardPlus.api;

import java.util.UUID;

/** Public API: Handle for a temporary modifier (auto-expires). */
public interface TemporaryModifierHandle {
    UUID getPlayerId();

    String getCardId();

    String getEffectKey();
}
