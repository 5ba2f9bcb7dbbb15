// Stand-in for Minecraft's MobEffects: the effects the program names, and the ones its config names.
// Not the real class.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = register("slowness", false);
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = register("resistance", true);
    /** INVISIBILITY */
    public static final MobEffect f_19609_ = register("invisibility", true);
    /** WITHER */
    public static final MobEffect f_19615_ = register("wither", false);
    /** GLOWING (neutral, so not beneficial) */
    public static final MobEffect f_19619_ = register("glowing", false);
    public static final MobEffect POISON = register("poison", false);
    public static final MobEffect REGENERATION = register("regeneration", true);

    private static MobEffect register(String id, boolean beneficial) {
        return ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(id), new MobEffect(beneficial));
    }
}
