// Stand-in for Minecraft's particle types; particles are only counted, never drawn. Not the real class.
package net.minecraft.core.particles;

public class ParticleOptions {
    private final String name;

    public ParticleOptions(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
