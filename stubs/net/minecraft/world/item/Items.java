// Stand-in for Minecraft's Items: the vanilla items the program and the host name. Not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item APPLE = register("apple", new Item());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item());
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item());
    /** COAL */
    public static final Item f_42413_ = register("coal", new Item());
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item());
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item());
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item());
    /** NETHERITE_INGOT */
    public static final Item f_42419_ = register("netherite_ingot", new Item());
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone", new Item());
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item());
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item(250));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(240));

    private static Item register(String id, Item item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
    }
}
