// Stand-in for Minecraft's RandomSource, over java.util.Random. Not the real class.
package net.minecraft.util;

import java.util.Random;

/**
 * An interface in Minecraft; here one concrete class over java.util.Random.
 */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public void setSeed(long seed) { random.setSeed(seed); }

    /** nextInt(bound) */
    public int m_188503_(int bound) { return random.nextInt(bound); }

    /** nextFloat */
    public float m_188501_() { return random.nextFloat(); }

    /** nextDouble */
    public double m_188500_() { return random.nextDouble(); }
}
