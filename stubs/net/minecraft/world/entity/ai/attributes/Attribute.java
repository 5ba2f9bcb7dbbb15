// Stand-in for Minecraft's (ranged) Attribute: a default value kept within a range. Not the real class.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue, min, max;

    public Attribute(double defaultValue, double min, double max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() { return defaultValue; }

    /**
     * NaN stays NaN here, where Minecraft gives the minimum.
     */
    public double sanitizeValue(double value) { return Math.max(min, Math.min(max, value)); }
}
