// Stand-in for Minecraft's LootContextParam, not the real class.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
