// Stand-in for Minecraft's DamageTypes: the keys the program and the host use. Not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    /** GENERIC_KILL */
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> STARVE = key("starve");

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(Registries.f_268580_, new ResourceLocation(id));
    }

    /** The damage type registry a new server starts with. */
    public static Registry<DamageType> bootstrap() {
        Registry<DamageType> registry = new Registry<>();
        for (ResourceKey<DamageType> key : java.util.List.of(f_286979_, PLAYER_ATTACK, MOB_ATTACK, ARROW, FALL, STARVE)) {
            // msgId is the key's path; in Minecraft player_attack's is "player".
            registry.register(key, new DamageType(key.location().getPath()));
        }
        return registry;
    }
}
