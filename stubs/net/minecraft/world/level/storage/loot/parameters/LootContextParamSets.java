// Stand-in for Minecraft's LootContextParamSets, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity");
}
