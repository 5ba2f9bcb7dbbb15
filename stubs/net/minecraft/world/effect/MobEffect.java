// Stand-in for Minecraft's MobEffect, not the real class.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final boolean beneficial;

    /**
     * Takes a flag here, not Minecraft's category and color.
     */
    public MobEffect(boolean beneficial) { this.beneficial = beneficial; }

    /** isBeneficial */
    public boolean m_19486_() { return beneficial; }

    /** getDescriptionId */
    public String m_19481_() {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return "effect." + id.getNamespace() + "." + id.getPath();
    }
}
