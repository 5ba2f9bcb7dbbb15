// Stand-in for Minecraft's LootContextParams, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    /**
     * Keys here are records that are equal by name. Minecraft's keys are compared by identity and
     * are named by a namespaced ResourceLocation.
     */
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
    public static final LootContextParam<Player> LAST_DAMAGE_PLAYER = new LootContextParam<>("last_damage_player");
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>("origin");
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = new LootContextParam<>("damage_source");
    public static final LootContextParam<Entity> KILLER_ENTITY = new LootContextParam<>("killer_entity");
    public static final LootContextParam<Entity> DIRECT_KILLER_ENTITY = new LootContextParam<>("direct_killer_entity");
}
