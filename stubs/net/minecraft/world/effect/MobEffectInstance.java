// Stand-in for Minecraft's MobEffectInstance: an effect with a duration in ticks (-1 never ends).
// Not the real class.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier);
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    /** As Minecraft merges a second instance of the same effect: a higher amplifier wins, else the longer time. */
    public boolean update(MobEffectInstance other) {
        // A weaker, longer instance is dropped; Minecraft keeps it hidden to resume later.
        if (other.amplifier > amplifier || other.amplifier == amplifier && (other.duration == -1 || duration != -1 && other.duration > duration)) {
            amplifier = other.amplifier;
            duration = other.duration;
            return true;
        }
        return false;
    }

    /** One tick; false once the time has run out. */
    public boolean tick() {
        if (duration == -1) return true;
        return --duration > 0;
    }
}
