/*
 * Checks, on a running host, what the mod does on the client's side: key presses whose packets
 * flip Hermit, Emperor and World glow flags on the server, and the End blink with its reach, wall
 * stop and cooldown. It also checks the unlocked marks written onto carried card stacks every
 * twenty ticks, the tooltip lines built from those marks and from live figures, and the mod's
 * resource files. Key presses only queue work, so press ticks the server once before any check.
 * The server, levels and helpers such as join, wear, card, curios, spawn and config come from
 * HostTestBase.
 */
package com.ixmelio.TarotCardPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import tarotcards.TarotCardsItems;

class ClientTest extends HostTestBase {

    /** The client presses the key; the packet's work runs on the server's next tick. */
    private void press(int key) {
        Minecraft.getInstance().pressKey(key);
        // The handler only queues its work, as PacketToggleWorldGlow's enqueueWork shows, so the
        // change is not visible before this tick.
        server.tick();
    }

    private void score(ServerPlayer player, String objective, int value) {
        server.m_129896_().m_83471_(player.m_6302_(), server.m_129896_().m_83477_(objective)).setScore(value);
    }

    private static boolean flag(ServerPlayer player, String key) { return player.getPersistentData().m_128471_(key); }

    private static boolean unlocked(ItemStack stack) {
        // A stack that never got the tarot_card_plus compound reads as not unlocked, with no null
        // access.
        return stack.m_41737_("tarot_card_plus") != null && stack.m_41737_("tarot_card_plus").m_128471_("unlocked");
    }

    /** The tooltip's lines after the item name, as the screen shows them. */
    private static List<String> tooltip(ItemStack stack, ServerPlayer player) {
        List<Component> lines = stack.getTooltipLines(player);
        return lines.subList(1, lines.size()).stream().map(Component::getString).toList();
    }

    @Test
    void keyVFlipsTheHermitFlagOnTheServer() {
        ServerPlayer player = join();
        wear(player, "the_hermit");
        server.tick();
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        Minecraft.getInstance().pressKey(GLFW.GLFW_KEY_V);
        // The flag starts true once the hermit card is worn, and the press alone does not change
        // it.
        assertTrue(flag(player, "tarot_card_plus:hermit_enabled"), "the work waits for the server's tick");
        server.tick();
        assertFalse(flag(player, "tarot_card_plus:hermit_enabled"));
        assertFalse(player.m_21023_(MobEffects.f_19609_));
        press(GLFW.GLFW_KEY_V);
        assertTrue(flag(player, "tarot_card_plus:hermit_enabled"));
        assertTrue(player.m_21023_(MobEffects.f_19609_));
    }

    @Test
    void keyIFlipsTheEmperorLootFlagWithAMessage() {
        ServerPlayer player = join();
        // The Emperor flag starts false, so the first press turns it on; each flip sends an action
        // bar message.
        press(GLFW.GLFW_KEY_I);
        assertTrue(flag(player, "tarot_card_plus:emperor_loot_enabled"));
        press(GLFW.GLFW_KEY_I);
        assertFalse(flag(player, "tarot_card_plus:emperor_loot_enabled"));
        assertEquals(List.of("[action bar] Emperor villager looting: enabled", "[action bar] Emperor villager looting: disabled"),
                player.getMessages());
    }

    @Test
    void keyGFlipsTheWorldGlow() {
        ServerPlayer player = join();
        wear(player, "the_world");
        Monster zombie = spawn(new Monster(overworld, "zombie"), 5, 0, 0);
        server.tick(20);
        // Within twenty ticks, a zombie 5 blocks from the World holder gets f_19619_.
        assertTrue(zombie.m_21023_(MobEffects.f_19619_));
        press(GLFW.GLFW_KEY_G);
        server.tick(20);
        // With glow off, the effect is gone from the zombie within twenty ticks.
        assertFalse(zombie.m_21023_(MobEffects.f_19619_));
        press(GLFW.GLFW_KEY_G);
        server.tick(20);
        assertTrue(zombie.m_21023_(MobEffects.f_19619_));
    }

    @Test
    void keyOBlinksAWorldHolderInTheEndUpToAWallThenWaitsFortyTicks() {
        ServerLevel end = server.getLevel(Level.END);
        ServerPlayer player = join(end);
        wear(player, "the_world");
        player.setPos(0.4, 64, 0.5);
        // Yaw −90 faces +x, toward the block placed at x 5.
        player.setRot(-90, 0);
        end.setSolid(5, 64, 0);
        // These 40 ticks come before the first press, so the cooldown counted from join has run
        // out.
        server.tick(40);
        press(GLFW.GLFW_KEY_O);
        // Stepping 0.2 at a time, the box [4.3, 4.9] is the last one clear of the block at x 5.
        assertEquals(4.6, player.getX(), 1e-6);
        assertEquals(64, player.getY(), 1e-6);
        assertEquals(0.5, player.getZ(), 1e-6);
        player.setRot(90, 0);
        // tick(38) plus the tick inside press makes 39 ticks after the blink, one short of the
        // 40-tick cooldown.
        server.tick(38);
        press(GLFW.GLFW_KEY_O);
        assertEquals(4.6, player.getX(), 1e-6, "39 ticks after the blink");
        press(GLFW.GLFW_KEY_O);
        // The second press adds the 40th tick; facing −x, the full 10 blocks take the player from
        // 4.6 to −5.4.
        assertEquals(-5.4, player.getX(), 1e-6, "40 ticks after: the full 10 blocks");
    }

    @Test
    void blinkNeedsTheWorldCardItsPermissionAndTheEnd() {
        config("[permission]", "the_world_requiresPermission = true");
        ServerLevel end = server.getLevel(Level.END);
        ServerPlayer withoutCard = join(end);
        ServerPlayer withoutPermission = join(end);
        ServerPlayer inOverworld = join();
        ServerPlayer permitted = join(end);
        wear(withoutPermission, "the_world");
        wear(inOverworld, "the_world");
        wear(permitted, "the_world");
        // Each player lacks exactly one of the three needs except permitted: withoutCard has the
        // score, withoutPermission has the card, inOverworld has both but is outside the End.
        for (ServerPlayer player : List.of(withoutCard, inOverworld, permitted)) score(player, "tarot_the_world", 1);
        server.tick(40);
        for (ServerPlayer player : List.of(withoutCard, withoutPermission, inOverworld, permitted)) {
            // The key is pressed as whichever player is the client's own, so each player presses
            // in turn.
            Minecraft.getInstance().player = player;
            press(GLFW.GLFW_KEY_O);
        }
        // The default look is toward +z.
        assertEquals(List.of(0.0, 0.0, 0.0, 10.0), Stream.of(withoutCard, withoutPermission, inOverworld, permitted)
                .map(p -> Math.round(p.getZ() * 1e6) / 1e6).toList());
    }

    @Test
    void everyTwentyTicksEachCarriedCardIsMarkedUnlockedByPermission() {
        config("[permission]", "death_requiresPermission = true");
        ServerPlayer player = join();
        ItemStack inventory = card("death"), armor = card("justice"), offhand = card("the_sun"), deck = new ItemStack(TarotCardsItems.get("tarot_deck")),
                apple = new ItemStack(Items.APPLE);
        player.getInventory().items.set(3, inventory);
        player.getInventory().items.set(4, deck);
        player.getInventory().items.set(5, apple);
        player.setItemSlot(EquipmentSlot.HEAD, armor);
        player.setItemSlot(EquipmentSlot.OFFHAND, offhand);
        wear(player, "the_star");
        ItemStack curio = curios(player).getEquippedCurios().getStackInSlot(0);
        List<ItemStack> cards = List.of(inventory, armor, offhand, curio);
        // After nineteen ticks no stack has a mark yet; the marks appear on the 20th.
        server.tick(19);
        assertEquals(List.of(false, false, false, false), cards.stream().map(ClientTest::unlocked).toList());
        server.tick();
        // The marks land on these same stack objects, which is why the list can be read again.
        // Death lacks a score, so it is false; the other three have no permission setting and are
        // true.
        assertEquals(List.of(false, true, true, true), cards.stream().map(ClientTest::unlocked).toList());
        // Neither the deck nor the apple gets the compound; only card stacks are marked.
        assertNull(deck.m_41737_("tarot_card_plus"));
        assertNull(apple.m_41737_("tarot_card_plus"));
        score(player, "tarot_death", 1);
        server.tick(20);
        assertTrue(unlocked(inventory));
        score(player, "tarot_death", 0);
        server.tick(20);
        // Taking the score back to 0 clears the mark at the next twenty-tick pass, so the mark
        // follows the score both ways.
        assertFalse(unlocked(inventory));
    }

    @Test
    void tooltipsShowThePlaceholderOrTheDescriptionWithTheWorldByDimension() {
        config("[permission]", "the_sun_requiresPermission = true");
        ServerPlayer player = join();
        for (int i = 0; i < TarotCardsItems.CARDS.length; i++) player.getInventory().items.set(i, card(TarotCardsItems.CARDS[i]));
        // Before the first twenty-tick pass, the card at index 0 shows the locked line.
        assertEquals(List.of("", "Advanced Effects:", "Locked: you do not have permission for this card's effect"),
                tooltip(player.getInventory().items.get(0), player), "before the first unlock sync");
        server.tick(20);
        for (int i = 0; i < TarotCardsItems.CARDS.length; i++) {
            List<String> lines = tooltip(player.getInventory().items.get(i), player);
            String card = TarotCardsItems.CARDS[i];
            assertEquals("Advanced Effects:", lines.get(1), card);
            if (card.equals("the_sun")) {
                assertEquals("Locked: you do not have permission for this card's effect", lines.get(2));
            } else {
                // Other cards show real text, not a raw key starting with "tooltip." and not the
                // locked line.
                assertFalse(lines.get(2).startsWith("tooltip.") || lines.get(2).startsWith("Locked"), card + ": " + lines.get(2));
            }
        }
        ItemStack world = player.getInventory().items.get(List.of(TarotCardsItems.CARDS).indexOf("the_world"));
        ServerLevel fourth = server.createLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("mymod:dim")), false);
        Map<ServerLevel, String> expected = Map.of(overworld, "no fall damage", server.getLevel(Level.NETHER), "a lethal hit",
                server.getLevel(Level.END), "press the teleport key", fourth, "extra effects in configured dimensions");
        // The World card's second line changes with the holder's current dimension: overworld,
        // Nether, End or any other; the tour ends back in the overworld.
        for (ServerLevel level : List.of(server.getLevel(Level.NETHER), server.getLevel(Level.END), fourth, overworld)) {
            player.changeDimension(level);
            assertTrue(tooltip(world, player).get(2).contains(expected.get(level)), level.m_46472_() + ": " + tooltip(world, player));
        }
    }

    @Test
    void tooltipsShowTheLiveFiguresOfDeathEmpressWheelAndMagician() {
        // Raises the Empress coefficient from the default, which affects the max health bonus
        // shown below.
        config("[effects]", "empress_health_power_coefficient = 2.5");
        ServerPlayer player = join();
        // Every Magician pick but speedAttack is turned off, and crit with it.
        for (String off : List.of("luck100", "crit", "turtleMaster", "luck20")) score(player, "magician_" + off, 1);
        wear(player, "death", "the_empress", "wheel_of_fortune", "the_magician");
        server.tick(20);
        Monster zombie = spawn(new Monster(overworld, "zombie"), 1, 0, 0);
        zombie.setHealth(1);
        player.attack(zombie);
        ItemStack death = curios(player).getEquippedCurios().getStackInSlot(0);
        // With one kill, the Death line reads +12.50% damage.
        assertEquals("Kills: 1, damage bonus: +12.50%", tooltip(death, player).get(3));
        assertEquals("Kills: 1, max health bonus: +2", tooltip(curios(player).getEquippedCurios().getStackInSlot(1), player).get(3));
        ItemStack wheel = curios(player).getEquippedCurios().getStackInSlot(2);
        assertEquals("Current dodge chance: 20.0%", tooltip(wheel, player).get(3));
        player.m_21051_(Attributes.f_22286_).m_22118_(new AttributeModifier(UUID.randomUUID(), "other mod", 30, AttributeModifier.Operation.ADDITION));
        // The dodge figure follows f_22286_ live: adding 30 from another source moves it from
        // 20.0% to 30.0%.
        assertEquals("Current dodge chance: 30.0%", tooltip(wheel, player).get(3));
        player.m_21051_(Attributes.f_22286_).m_22118_(new AttributeModifier(UUID.randomUUID(), "other mod", 300, AttributeModifier.Operation.ADDITION));
        // With 330 added in all, the figure stops at 80.0%.
        assertEquals("Current dodge chance: 80.0%", tooltip(wheel, player).get(3));
        // The only pick left is speedAttack, shown by its effect name with the seconds that
        // remain.
        assertEquals("Current effect: Swiftness (119s left)", tooltip(curios(player).getEquippedCurios().getStackInSlot(3), player).get(3));
    }

    @Test
    void resourcesCarryModsTomlPackMetaAndTheLanguageFile() throws IOException {
        ClassLoader loader = getClass().getClassLoader();
        Config mods = new TomlParser().parse(loader.getResource("META-INF/mods.toml"));
        Config mod = mods.<List<Config>>get("mods").get(0);
        assertEquals("tarot_card_plus", mod.get("modId"));
        assertEquals("1.0.0", mod.get("version"));
        List<Config> dependencies = mods.get("dependencies.tarot_card_plus");
        assertEquals(Map.of("forge", true, "minecraft", true, "curios", true, "tarotcards", true),
                dependencies.stream().collect(Collectors.toMap(d -> d.<String>get("modId"), d -> d.<Boolean>get("mandatory"))));
        try (Reader pack = new InputStreamReader(loader.getResourceAsStream("pack.mcmeta"), StandardCharsets.UTF_8)) {
            assertEquals(15, JsonParser.parseReader(pack).getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt());
        }
        JsonObject lang;
        try (Reader json = new InputStreamReader(loader.getResourceAsStream("assets/tarot_card_plus/lang/en_us.json"), StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(json).getAsJsonObject();
        }
        // Keys the code builds that the other tests do not show: key mappings, messages, Magician effect names.
        List<String> keys = new ArrayList<>();
        Minecraft.getInstance().keyMappings.forEach(k -> keys.addAll(List.of(k.getName(), k.getCategory())));
        Map.of("message.tarot_card_plus.magician.", List.of("luck100", "speedAttack", "crit", "turtleMaster", "luck20", "infinite_apple", "extra_effect"),
                "effect.tarot_card_plus.magician.", List.of("luck100", "crit", "luck20", "speed_attack", "turtle_master", "infinite_apple"),
                "message.tarot_card_plus.world.", List.of("nether_resurrect", "enter_overworld", "enter_nether", "enter_end", "enter_other"))
                .forEach((prefix, ids) -> ids.forEach(id -> keys.add(prefix + id)));
        // The prefixed lists add 7 + 6 + 5 = 18 keys, so 26 means 8 from key mappings, a name and
        // a category for each of four mappings.
        assertEquals(26, keys.size());
        // Keys are checked one by one, so a failure names the missing key.
        keys.forEach(key -> assertTrue(lang.has(key), key));
    }
}
