// Stand-in for Minecraft's Bootstrap: fills the vanilla registries before anything looks them up.
// Not the real class.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;

public class Bootstrap {
    public static void bootStrap() {
        // Only checks and fills nothing, unlike Minecraft's bootStrap.
        if (Items.AIR == null || MobEffects.f_19597_ == null || Attributes.f_22276_ == null) throw new IllegalStateException("Registries not filled");
    }
}
