/*
 * Describes one Magician effect for external registration, either as a MobEffect with duration and
 * amplifier or as a pair of apply and remove callbacks. Each public constructor fills one form and
 * leaves the other null, and all fields are final. TarotCardAPIImpl.registerMagicianEffect
 * forwards only definitions whose effect is non-null, so a callbacks-only definition is not
 * registered through that method.
 */
package com.ixmelio.TarotCardPlus.api;

import java.util.function.BiConsumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

/** Public API: Magician 魔术师效果定义 */
public class MagicianEffectDefinition {
    private final String id;
    private final int duration;
    private final int amplifier;
    private final MobEffect effect;
    private final BiConsumer<LivingEntity, MagicianEffectDefinition> onApply;
    private final BiConsumer<LivingEntity, MagicianEffectDefinition> onRemove;

    public MagicianEffectDefinition(String id, int duration, int amplifier, MobEffect effect) {
        // The callbacks stay null in this form, so code calling getOnApply or getOnRemove must
        // null-check first.
        this(id, duration, amplifier, effect, null, null);
    }

    public MagicianEffectDefinition(String id, int duration, int amplifier,
                                     BiConsumer<LivingEntity, MagicianEffectDefinition> onApply,
                                     BiConsumer<LivingEntity, MagicianEffectDefinition> onRemove) {
        // The effect is null in this form. The callbacks receive the entity and this definition,
        // so one pair of lambdas can read the duration and amplifier back.
        this(id, duration, amplifier, null, onApply, onRemove);
    }

    private MagicianEffectDefinition(String id, int duration, int amplifier, MobEffect effect,
                                      BiConsumer<LivingEntity, MagicianEffectDefinition> onApply,
                                      BiConsumer<LivingEntity, MagicianEffectDefinition> onRemove) {
        this.id = id;
        this.duration = duration;
        this.amplifier = amplifier;
        this.effect = effect;
        this.onApply = onApply;
        this.onRemove = onRemove;
    }

    public String getId() { return id; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public MobEffect getEffect() { return effect; }
    public BiConsumer<LivingEntity, MagicianEffectDefinition> getOnApply() { return onApply; }
    public BiConsumer<LivingEntity, MagicianEffectDefinition> getOnRemove() { return onRemove; }
}
