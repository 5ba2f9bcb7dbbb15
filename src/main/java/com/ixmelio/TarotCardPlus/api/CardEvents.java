/*
 * Groups three Forge event types. Each is an immutable snapshot of the entity involved plus the
 * card ids or Magician effect ids, set once in the constructor and read through getters. Nothing
 * here marks any of them cancelable.
 */
package com.ixmelio.TarotCardPlus.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Public API: Forge events fired when card states change. */
public abstract class CardEvents {

    /** Fired when an entity equips a card. */
    public static class CardEquipEvent extends Event {
        /**
         * Kept as LivingEntity rather than Player, so listeners must check the type before
         * treating it as a player.
         */
        private final LivingEntity entity;
        private final String cardId;

        public CardEquipEvent(LivingEntity entity, String cardId) {
            this.entity = entity;
            this.cardId = cardId;
        }

        public LivingEntity getEntity() { return entity; }
        public String getCardId() { return cardId; }
    }

    /** Fired when an entity unequips a card. */
    public static class CardUnequipEvent extends Event {
        private final LivingEntity entity;
        private final String cardId;

        public CardUnequipEvent(LivingEntity entity, String cardId) {
            this.entity = entity;
            this.cardId = cardId;
        }

        public LivingEntity getEntity() { return entity; }
        public String getCardId() { return cardId; }
    }

    /** Fired when a Magician effect is switched. */
    public static class MagicianEffectSwitchEvent extends Event {
        private final LivingEntity entity;
        /**
         * Both ids are stored exactly as passed, with no null or equality check, so a switch to
         * the same id can still be represented.
         */
        private final String oldEffectId;
        private final String newEffectId;

        public MagicianEffectSwitchEvent(LivingEntity entity, String oldEffectId, String newEffectId) {
            this.entity = entity;
            this.oldEffectId = oldEffectId;
            this.newEffectId = newEffectId;
        }

        public LivingEntity getEntity() { return entity; }
        public String getOldEffectId() { return oldEffectId; }
        public String getNewEffectId() { return newEffectId; }
    }
}
