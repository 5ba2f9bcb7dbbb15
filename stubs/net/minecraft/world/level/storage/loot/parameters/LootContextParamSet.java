// Stand-in for Minecraft's LootContextParamSet, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {
}
