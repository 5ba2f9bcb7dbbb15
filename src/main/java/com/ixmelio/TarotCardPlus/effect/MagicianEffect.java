/*
 * Keeps one rotating temporary effect on the holder, tracked in the entity's persistent data
 * through MagicianEffectManager's CURRENT_EFFECT_KEY (effect id) and TIMER_KEY (tick counter).
 * onEquip sets an INFINITE_APPLE flag and picks an effect if none is recorded. onTick advances the
 * timer, rerolls after 2400 ticks, and copies the remaining seconds and the effect id onto each
 * held card stack. onUnequip reverts the effect and clears the keys. While CRIT_FLAG is set, hits
 * have a 30% chance to deal double damage.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.api.CardEvents;
import com.ixmelio.TarotCardPlus.core.CardUtils;
import com.ixmelio.TarotCardPlus.core.MagicianEffectManager;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class MagicianEffect implements ICardEffect {

    /**
     * Persistent-data flag key: set on equip, set again each tick if it is missing, and removed on
     * unequip.
     */
    private static final String INFINITE_APPLE = "tarot_card_plus:infinite_apple";

    @Override
    public String getCardId() {
        return "tarotcards:the_magician";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();

        // The message is sent only when the flag changes from unset to set, so an equip with the
        // flag already present stays silent.
        if (!tag.m_128471_(INFINITE_APPLE)) {
            tag.m_128379_(INFINITE_APPLE, true);
            if (entity instanceof ServerPlayer player) {
                Component msg = Component.m_237115_("message.tarot_card_plus.magician.infinite_apple")
                        .m_130940_(ChatFormatting.GREEN);
                if (Config.isMagicianEffectActionbarMessageEnabled())
                    player.m_5661_(msg, true);
                if (Config.isMagicianEffectChatMessageEnabled())
                    player.m_5661_(msg, false);
            }
        }

        // An empty id is the state that onUnequip writes, so a fresh pick happens only after an
        // unequip or on first use.
        if (tag.m_128461_(MagicianEffectManager.CURRENT_EFFECT_KEY).isEmpty()) {
            MagicianEffectManager.MagicianEffectInfo effect = MagicianEffectManager.selectRandomTempEffect(entity);
            applyNewEffect(entity, effect);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128473_(INFINITE_APPLE);

        // Looks up the recorded effect so its temporary change can be reverted; an empty or
        // unrecognised id gives null, and the removal is skipped.
        String currentId = tag.m_128461_(MagicianEffectManager.CURRENT_EFFECT_KEY);
        MagicianEffectManager.MagicianEffectInfo currentEffect = MagicianEffectManager.findEffectById(currentId);
        if (currentEffect != null) {
            MagicianEffectManager.removeTempEffect(entity, currentEffect);
        }

        // Resetting the id to "" and the timer to 0 restores the state that onEquip checks before
        // choosing a new effect.
        tag.m_128359_(MagicianEffectManager.CURRENT_EFFECT_KEY, "");
        tag.m_128405_(MagicianEffectManager.TIMER_KEY, 0);
        tag.m_128473_(MagicianEffectManager.CRIT_FLAG);
    }

    @Override
    public void onTick(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();

        if (!tag.m_128471_(INFINITE_APPLE)) {
            tag.m_128379_(INFINITE_APPLE, true);
        }

        int timer = tag.m_128451_(MagicianEffectManager.TIMER_KEY) + 1;
        String currentId = tag.m_128461_(MagicianEffectManager.CURRENT_EFFECT_KEY);
        // A null result covers both a cleared id and an id that MagicianEffectManager no longer
        // recognises, and the block below recovers by picking and applying a new effect.
        MagicianEffectManager.MagicianEffectInfo currentEffect = MagicianEffectManager.findEffectById(currentId);

        if (currentEffect == null) {
            currentEffect = MagicianEffectManager.selectRandomTempEffect(entity);
            applyNewEffect(entity, currentEffect);
            timer = 0; // the new effect starts a full cycle, as applyNewEffect recorded
            tag.m_128359_(MagicianEffectManager.CURRENT_EFFECT_KEY, currentEffect.id);
            // The event carries the previous id, which can be empty when the block was entered
            // from the cleared state.
            MinecraftForge.EVENT_BUS.post(new CardEvents.MagicianEffectSwitchEvent(entity, currentId, currentEffect.id));
        }

        for (CardUtils.CardItemWrapper wrapper : CardUtils.getAllCardStacks(entity, getCardId())) {
            CompoundTag cardTag = wrapper.stack.m_41698_("tarot_card_plus");
            // Remaining time is rounded up to whole seconds: timer 1 gives (2400 - 1 + 19) / 20 =
            // 120, timer 2381 gives 1, and timer 2400 gives 0.
            cardTag.m_128405_("magician_time", (2400 - timer + 19) / 20);
            cardTag.m_128359_("magician_effect", currentId);
            // The save callback, when a wrapper supplies one, runs after the stack's tag has been
            // edited.
            if (wrapper.save != null) wrapper.save.run();
        }

        // The cycle length of 2400 ticks matches the countdown written to the cards above.
        if (timer >= 2400) {
            timer = 0;
            MagicianEffectManager.MagicianEffectInfo newEffect = MagicianEffectManager.selectRandomTempEffect(entity);

            // When the reroll returns the same id, the effect stays applied and only the timer
            // restarts, so no switch event is posted.
            if (!newEffect.id.equals(currentId)) {
                MagicianEffectManager.removeTempEffect(entity, currentEffect);
                applyNewEffect(entity, newEffect);
                tag.m_128359_(MagicianEffectManager.CURRENT_EFFECT_KEY, newEffect.id);
                MinecraftForge.EVENT_BUS.post(new CardEvents.MagicianEffectSwitchEvent(entity, currentId, newEffect.id));
            }
        }

        // Stored after every branch, so the next tick continues from 0 after a switch or from the
        // incremented count otherwise.
        tag.m_128405_(MagicianEffectManager.TIMER_KEY, timer);
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        // Only acts while CRIT_FLAG is set, which this class reads and clears but never sets. A
        // roll below 0.3f doubles the hit, so 5 damage becomes 10.
        if (attacker.getPersistentData().m_128471_(MagicianEffectManager.CRIT_FLAG) && attacker.m_217043_().m_188501_() < 0.3f) {
            event.setAmount(event.getAmount() * 2.0f);
        }
    }

    /**
     * Applies the effect and records its id with the timer at 0, so every caller starts a full
     * 2400-tick cycle.
     */
    private void applyNewEffect(LivingEntity entity, MagicianEffectManager.MagicianEffectInfo effect) {
        MagicianEffectManager.applyTempEffect(entity, effect);
        entity.getPersistentData().m_128359_(MagicianEffectManager.CURRENT_EFFECT_KEY, effect.id);
        entity.getPersistentData().m_128405_(MagicianEffectManager.TIMER_KEY, 0);
    }
}
