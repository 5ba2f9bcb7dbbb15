/*
 * Checks the tarot cards outside plain combat, plus the ally rules, on a started test server. This
 * covers attribute boosts, periodic repair and effects, toggles driven by client key presses, and
 * the Magician's random effects and its sparing of eaten fruit. It also covers config-driven
 * effect removal, flight and mining speed, dimension messages, villager looting, and health kept
 * across logging out and back in. Tests that depend on chance seed the player's m_217043_ with a
 * seed found by seedWhere, so the card's draw is known in advance. Config is rewritten partway
 * through a test where a later step needs other values, and the base class reloads it on each
 * write. The helpers at the end build damaged items and tamed pets, and read back effects, ally
 * flags and sent packets.
 */
package com.ixmelio.TarotCardPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.LongPredicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class OtherCardsTest extends HostTestBase {
    /**
     * The id of another mod's attribute, looked up or registered by creativeFlight.
     */
    private static final ResourceLocation CREATIVE_FLIGHT = new ResourceLocation("sal_fishs_attribute_lib", "creative_flight");

    @Test
    void justiceRaisesMaxHealthByTheConfiguredMultiplier() {
        // 0.5 raises the base of 20 by half, to 30. The default, seen in the save tests, doubles
        // it to 40.
        config("[effects]", "justice_health_multiplier = 0.5");
        ServerPlayer player = join();
        wear(player, "justice");
        server.tick();
        assertEquals(30.0, attribute(player, Attributes.f_22276_), 1e-9);
    }

    @Test
    void starRaisesAttackSpeedByHalfItsBase() {
        ServerPlayer player = join();
        wear(player, "the_star");
        server.tick();
        // 6.0 is a base of 4 plus half of it.
        assertEquals(6.0, attribute(player, Attributes.f_22283_), 1e-9);
    }

    @Test
    void temperanceRepairsArmorAndHeldItemsEverySecond() {
        ServerPlayer player = join();
        ItemStack chest = damaged(Items.IRON_CHESTPLATE, 10), sword = damaged(Items.IRON_SWORD, 10), spare = damaged(Items.IRON_SWORD, 0);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        player.setItemSlot(EquipmentSlot.MAINHAND, sword);
        player.setItemSlot(EquipmentSlot.OFFHAND, spare);
        wear(player, "temperance");
        // 19 ticks leave all three items untouched. The 20th repairs 1 point each on the
        // chestplate and the main-hand sword; the off-hand sword, already at 0 damage, stays at 0.
        server.tick(19);
        assertEquals(List.of(10, 10, 0), damage(chest, sword, spare));
        server.tick();
        assertEquals(List.of(9, 9, 0), damage(chest, sword, spare));
        server.tick(20);
        // Each further 20 ticks repairs one more point.
        assertEquals(List.of(8, 8, 0), damage(chest, sword, spare));
    }

    @Test
    void hermitKeepsEndlessInvisibilityWhileEnabledAndWorn() {
        ServerPlayer player = join();
        wear(player, "the_hermit");
        server.tick(100);
        // A duration of -1 is an endless effect.
        assertEquals(-1, player.getEffect(MobEffects.f_19609_).getDuration());
        // The player turns the Hermit off and on again with its key.
        Minecraft.getInstance().pressKey(GLFW.GLFW_KEY_V);
        server.tick();
        assertFalse(player.m_21023_(MobEffects.f_19609_));
        Minecraft.getInstance().pressKey(GLFW.GLFW_KEY_V);
        server.tick();
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        curios(player).setEquippedCurio("curio", 0, ItemStack.EMPTY);
        // With the card taken off, the effect is gone within 20 ticks.
        server.tick(20);
        assertFalse(player.m_21023_(MobEffects.f_19609_));
    }

    @Test
    void loversGiveAlliesWithinTenBlocksResistanceEveryTenTicks() {
        ServerPlayer player = join();
        Villager near = spawn(new Villager(overworld), 5, 0, 0);
        Villager far = spawn(new Villager(overworld), 15, 0, 0);
        Monster zombie = spawn(new Monster(overworld, "zombie"), 3, 0, 0);
        wear(player, "the_lovers");
        // Nothing is applied in the first 9 ticks. The 10th applies f_19606_ for 40 ticks at
        // amplifier 1.
        server.tick(9);
        assertNull(near.getEffect(MobEffects.f_19606_));
        server.tick();
        MobEffectInstance resistance = near.getEffect(MobEffects.f_19606_);
        assertEquals(List.of(40, 1), List.of(resistance.getDuration(), resistance.getAmplifier()));
        server.tick(10);
        // Ten ticks later the duration is back at 40, so the effect is renewed rather than left to
        // run down.
        assertEquals(40, near.getEffect(MobEffects.f_19606_).getDuration());
        // The villager at 15 is beyond ten blocks, the zombie is no ally, and the wearer itself
        // gets nothing.
        assertNull(far.getEffect(MobEffects.f_19606_));
        assertNull(zombie.getEffect(MobEffects.f_19606_));
        assertNull(player.getEffect(MobEffects.f_19606_));
    }

    @Test
    void magicianStartsARandomEffectOnEquipAndShowsItOnTheCard() {
        // Turning chat on and the action bar off makes both messages arrive tagged [chat].
        config("[magician]", "actionbar_message_enabled = false", "chat_message_enabled = true");
        ServerPlayer player = join();
        // turtleMaster is the 4th of luck100, speedAttack, crit, turtleMaster, luck20; a pool that
        // also held infiniteApple (3rd) would have picked something else with this seed.
        player.m_217043_().setSeed(seedWhere(seed -> new Random(seed).nextInt(5) == 3 && new Random(seed).nextInt(6) != 4));
        ItemStack card = card("the_magician");
        curios(player).setEquippedCurio("curio", 0, card);
        server.tick();
        // Slowness IV and Resistance III in the message are amplifiers 3 and 2. 2400 ticks is the
        // 120 seconds stored on the card.
        assertEquals(List.of(3, 2400), effect(player, MobEffects.f_19597_));
        assertEquals(List.of(2, 2400), effect(player, MobEffects.f_19606_));
        assertEquals(List.of("[chat] The Magician: apples, golden apples and chorus fruit are no longer consumed",
                "[chat] The Magician grants you Slowness IV and Resistance III"), player.getMessages());
        assertEquals("turtleMaster", card.m_41737_("tarot_card_plus").m_128461_("magician_effect"));
        assertEquals(120, card.m_41737_("tarot_card_plus").m_128451_("magician_time"));
        server.tick(20);
        // The stored time counts down by one per 20 ticks, from 120 to 119.
        assertEquals(119, card.m_41737_("tarot_card_plus").m_128451_("magician_time"));
    }

    @Test
    void magicianCritDoublesAHitOnlyOnARollUnderThirtyPercent() {
        ServerPlayer critical = magicianWith("crit"), lucky = magicianWith("luck100");
        // luck100 sets the wearer's f_22286_ to 100.
        assertEquals(100.0, attribute(lucky, Attributes.f_22286_), 1e-9);
        // low and high are the first seeds whose first nextFloat is below 0.3, and at least 0.3,
        // respectively.
        long low = seedWhere(seed -> new Random(seed).nextFloat() < 0.3F), high = seedWhere(seed -> new Random(seed).nextFloat() >= 0.3F);
        Monster zombie = spawn(new Monster(overworld, "zombie"), 1, 0, 0);
        critical.m_217043_().setSeed(low);
        critical.attack(zombie);
        // Below 0.3 the hit of 1 is doubled to 2, taking 20 to 18.
        assertEquals(18.0F, zombie.getHealth());
        critical.m_217043_().setSeed(high);
        critical.attack(zombie);
        // At or above 0.3 the hit stays at 1.
        assertEquals(17.0F, zombie.getHealth());
        lucky.m_217043_().setSeed(low);
        lucky.attack(zombie);
        // The luck100 wearer has no crit effect, so even the low roll deals 1.
        assertEquals(16.0F, zombie.getHealth());
    }

    @Test
    void magicianLeavesAnEatenAppleWholeAndResendsItsSlot() {
        ServerPlayer player = join();
        wear(player, "the_magician");
        server.tick();
        // With hotbar slot 2 selected, the main hand is menu slot 38, since hotbar slots start at
        // 36 in the player's inventory menu.
        player.getInventory().selected = 2;
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.APPLE, 3));
        player.completeUsingItem(EquipmentSlot.MAINHAND);
        // The stack keeps all 3 apples after eating.
        assertEquals("3 minecraft:apple", player.getMainHandItem().toString());
        ClientboundContainerSetSlotPacket packet = lastPacket(player);
        assertEquals(38, packet.getSlot());
        assertEquals("3 minecraft:apple", packet.getItem().toString());
        // The last apple leaves the hand empty until the result comes back; its slot is resent
        // all the same.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.APPLE, 1));
        player.completeUsingItem(EquipmentSlot.MAINHAND);
        assertEquals(38, lastPacket(player).getSlot());
    }

    @Test
    void magicianSparesOnlyAppleFruitsAndOnlyWhileWorn() {
        ServerPlayer player = join();
        wear(player, "the_magician");
        server.tick();
        assertEquals(3, eat(player, EquipmentSlot.OFFHAND, Items.GOLDEN_APPLE));
        // The off hand is menu slot 45.
        assertEquals(45, lastPacket(player).getSlot());
        assertEquals(3, eat(player, EquipmentSlot.MAINHAND, Items.CHORUS_FRUIT));
        // Apples, golden apples and chorus fruit are spared; rotten flesh is eaten as usual, going
        // from 3 to 2.
        assertEquals(2, eat(player, EquipmentSlot.MAINHAND, Items.ROTTEN_FLESH));
        ServerPlayer without = join();
        server.tick();
        assertEquals(2, eat(without, EquipmentSlot.MAINHAND, Items.APPLE));
        // Without the card, no slot is resent.
        assertTrue(without.connection.getSent().isEmpty());
    }

    @Test
    void highPriestessRemovesPoisonAndSlownessOnly() {
        ServerPlayer player = join();
        for (MobEffect effect : List.of(MobEffects.POISON, MobEffects.f_19597_, MobEffects.f_19615_)) player.m_7292_(new MobEffectInstance(effect, 600, 0));
        wear(player, "the_high_priestess");
        server.tick();
        // Of the three effects, only f_19615_ stays.
        assertEquals(List.of(false, false, true), has(player, MobEffects.POISON, MobEffects.f_19597_, MobEffects.f_19615_));
    }

    @Test
    void highPriestessFollowsTheWhitelistOrRemovesEveryHarmfulEffect() {
        // The list mixes a malformed id, an unknown id and a valid one; the bad entries cause no
        // failure.
        config("[effects]", "high_priestess_debuff_whitelist = [\"Not An Id\", \"nosuch:effect\", \"minecraft:wither\"]");
        ServerPlayer player = join();
        List<MobEffect> effects = List.of(MobEffects.POISON, MobEffects.f_19615_, MobEffects.f_19619_, MobEffects.REGENERATION, MobEffects.f_19606_);
        for (MobEffect effect : effects) player.m_7292_(new MobEffectInstance(effect, 600, 0));
        wear(player, "the_high_priestess");
        server.tick();
        // With the whitelist set, only f_19615_ of the five effects is removed.
        assertEquals(List.of(true, false, true, true, true), has(player, effects.toArray(MobEffect[]::new)));
        // Turning remove-all on takes effect on the next tick. POISON, f_19615_ and f_19619_ go,
        // while REGENERATION and f_19606_ stay.
        config("[effects]", "high_priestess_remove_all_debuffs = true");
        server.tick();
        assertEquals(List.of(false, false, false, true, true), has(player, effects.toArray(MobEffect[]::new)));
    }

    @Test
    void towerGrantsCreativeFlightAndFastMiningOffTheGround() {
        // Registered before the player joins and the card is worn.
        Attribute flight = creativeFlight();
        config("[effects]", "tower_disable_flying_hunger_penalty = true");
        ServerPlayer player = join();
        wear(player, "the_tower");
        server.tick();
        assertEquals(1.0, attribute(player, flight), 1e-9);
        player.setOnGround(false);
        // With the flag on, mining speed is 1.0 off the ground, the same as on it.
        assertEquals(1.0F, player.getDigSpeed(), 1e-6);
        player.setOnGround(true);
        assertEquals(1.0F, player.getDigSpeed(), 1e-6);
        curios(player).setEquippedCurio("curio", 0, ItemStack.EMPTY);
        server.tick(20);
        // Taking the card off returns the attribute to 0 within 20 ticks.
        assertEquals(0.0, attribute(player, flight), 1e-9);
    }

    @Test
    void towerLeavesAirMiningSlowWithoutTheFlagOrTheCard() {
        ServerPlayer wearer = join(), other = join();
        wear(wearer, "the_tower");
        server.tick();
        wearer.setOnGround(false);
        // Without the flag, the wearer mines at 0.2 in the air.
        assertEquals(0.2F, wearer.getDigSpeed(), 1e-6);
        config("[effects]", "tower_disable_flying_hunger_penalty = true");
        other.setOnGround(false);
        // The flag alone does nothing for a player without the card.
        assertEquals(0.2F, other.getDigSpeed(), 1e-6);
    }

    @Test
    void worldSpeedsUpMarksFoesStopsEndermenAndFallsAndGreetsANewDimension() {
        ServerPlayer player = join();
        Monster zombie = spawn(new Monster(overworld, "zombie"), 8, 0, 0);
        Monster farZombie = spawn(new Monster(overworld, "zombie"), 30, 0, 0);
        Villager villager = spawn(new Villager(overworld), 0, 0, 8);
        EnderMan enderman = spawn(new EnderMan(overworld), 10, 0, 0);
        wear(player, "the_world");
        // One second of ticks applies the card's periodic effects.
        server.tick(20);
        assertEquals(0.12, attribute(player, Attributes.f_22279_), 1e-9);
        // Only the zombie at 8 gets f_19619_, for 200 ticks; the zombie at 30 and the villager do
        // not.
        assertEquals(200, zombie.getEffect(MobEffects.f_19619_).getDuration());
        assertNull(farZombie.getEffect(MobEffects.f_19619_));
        assertNull(villager.getEffect(MobEffects.f_19619_));
        // The enderman 10 away cannot teleport and stays at x 10.
        assertFalse(enderman.teleport());
        assertEquals(10.0, enderman.getX());
        player.causeFallDamage(10);
        // A fall of 10 does no damage in the overworld.
        assertEquals(20.0F, player.getHealth());
        player.changeDimension(server.getLevel(Level.NETHER));
        // Entering the Nether sends one action-bar message.
        assertEquals(List.of("[action bar] The World: Nether effects active"), player.getMessages());
    }

    @Test
    void worldLeavesFarEndermenAndNetherFallsAloneAndNamesEachDimension() {
        config("[world]", "world_effect_actionbar_message_enabled = false", "world_effect_chat_message_enabled = true");
        ServerPlayer player = join();
        EnderMan enderman = spawn(new EnderMan(overworld), 20, 0, 0);
        wear(player, "the_world");
        server.tick();
        // At 20 blocks away, the enderman teleports as usual.
        assertTrue(enderman.teleport());
        ServerLevel other = server.createLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("mymod:dim")), false);
        // The End, a custom dimension, the Overworld and the Nether, in turn, give one chat
        // message each. The custom dimension gets the generic word "dimension".
        for (ServerLevel level : List.of(server.getLevel(Level.END), other, overworld, server.getLevel(Level.NETHER))) player.changeDimension(level);
        assertEquals(List.of("[chat] The World: End effects active", "[chat] The World: dimension effects active",
                "[chat] The World: Overworld effects active", "[chat] The World: Nether effects active"), player.getMessages());
        player.causeFallDamage(10);
        // In the Nether the fall of 10 takes 7, from 20 to 13, so the fall protection does not
        // apply there.
        assertEquals(13.0F, player.getHealth());
    }

    @Test
    void emperorLootsAVillagerOnRightClickUnlessTurnedOff() {
        ServerPlayer player = join();
        Villager villager = spawn(new Villager(overworld), 1, 0, 0);
        wear(player, "the_emperor");
        server.tick();
        // The 7th of the eight rolls is 3 to 5 diamonds.
        long seed = seedWhere(s -> new Random(s).nextInt(8) == 6);
        Random roll = new Random(seed);
        roll.nextInt(8);
        // The test draws the same numbers the card should: first the pick out of eight, then 3 to
        // 5 diamonds.
        int diamonds = roll.nextInt(3) + 3;
        player.m_217043_().setSeed(seed);
        assertTrue(player.interactOn(villager));
        assertEquals(diamonds + " minecraft:diamond", player.getInventory().items.get(0).toString());
        // Looting also costs the villager 5 health, from 20 to 15.
        assertEquals(15.0F, villager.getHealth());
        Minecraft.getInstance().pressKey(GLFW.GLFW_KEY_I);
        server.tick();
        player.interactOn(villager);
        // Two identical messages follow the toggle and the second right-click. The villager's
        // health and the empty second slot show that nothing was taken.
        assertEquals(List.of("[action bar] Emperor villager looting: disabled", "[action bar] Emperor villager looting: disabled"), player.getMessages());
        assertEquals(15.0F, villager.getHealth());
        assertTrue(player.getInventory().items.get(1).isEmpty());
    }

    @Test
    void emperorLootsNothingFromOtherEntitiesOrWithoutTheCard() {
        ServerPlayer wearer = join(), other = join();
        Villager villager = spawn(new Villager(overworld), 1, 0, 0);
        Monster zombie = spawn(new Monster(overworld, "zombie"), 1, 0, 0);
        wear(wearer, "the_emperor");
        server.tick();
        // A zombie is not a villager, and the other player wears no card, so neither right-click
        // loots or hurts anything.
        wearer.interactOn(zombie);
        other.interactOn(villager);
        assertEquals(List.of(20.0F, 20.0F), List.of(zombie.getHealth(), villager.getHealth()));
        assertTrue(Stream.of(wearer, other).allMatch(p -> p.getInventory().items.stream().allMatch(ItemStack::isEmpty)));
    }

    @Test
    void villagersOwnedPetsAndTeamMatesAreAllies() {
        ServerPlayer owner = join(), mate = join(), stranger = join();
        Villager villager = spawn(new Villager(overworld), 3, 0, 0);
        // The wolf belongs to the joined owner; the stray's owner is a random UUID that matches no
        // player.
        TamableAnimal wolf = tamed(owner.m_20148_()), stray = tamed(UUID.randomUUID());
        Monster zombie = spawn(new Monster(overworld, "zombie"), 3, 0, 0);
        // The villager and the owned pet are flagged as allies; the stray and the zombie are not.
        assertEquals(List.of(true, true, false, false), allyFlags(villager, wolf, stray, zombie));
        Scoreboard scoreboard = server.m_129896_();
        PlayerTeam team = scoreboard.addPlayerTeam("red");
        scoreboard.addPlayerToTeam(owner.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(mate.getScoreboardName(), team);
        wear(owner, "the_lovers");
        // Ten ticks is one Lovers interval. The teammate gets f_19606_; the player outside the
        // team does not.
        server.tick(10);
        assertNotNull(mate.getEffect(MobEffects.f_19606_));
        assertNull(stranger.getEffect(MobEffects.f_19606_));
    }

    @Test
    void villagersAreNotMarkedWhenTheConfigSaysNo() {
        config("[effects]", "auto_mark_villager_as_ally = false");
        ServerPlayer owner = join();
        Villager villager = spawn(new Villager(overworld), 3, 0, 0);
        // With the villager flag turned off, the owned pet is still an ally.
        assertEquals(List.of(false, true), allyFlags(villager, tamed(owner.m_20148_())));
    }

    @Test
    void healthSurvivesSavingAndLoadingWithTheCardsApplied() {
        ServerPlayer player = join();
        wear(player, "justice");
        server.tick();
        // 35 is above the default 20, so it only holds under the Justice maximum of 40.
        player.setHealth(35.0F);
        server.disconnect(player);
        ServerPlayer again = logInAgain(player);
        assertEquals(40.0F, again.getMaxHealth());
        assertEquals(35.0F, again.getHealth());
    }

    @Test
    void restoredHealthIsCappedAtTheMaxHealthOnLoading() {
        ServerPlayer player = join();
        wear(player, "justice");
        server.tick();
        player.setHealth(35.0F);
        server.disconnect(player);
        // The config changes while the player is offline, so the maximum on loading is 30 and the
        // saved 35 is cut down to it.
        config("[effects]", "justice_health_multiplier = 0.5");
        ServerPlayer again = logInAgain(player);
        assertEquals(30.0F, again.getMaxHealth());
        assertEquals(30.0F, again.getHealth());
    }

    /** The first seed whose java.util.Random makes the roll certain. */
    private static long seedWhere(LongPredicate roll) {
        // Scans seeds upward from 0; the loop never ends if no seed satisfies the predicate.
        long seed = 0;
        while (!roll.test(seed)) seed++;
        return seed;
    }

    /** A player wearing the Magician with every other built-in effect turned off by score. */
    private ServerPlayer magicianWith(String effect) {
        ServerPlayer player = join();
        Scoreboard scoreboard = server.m_129896_();
        for (String id : List.of("luck100", "speedAttack", "crit", "turtleMaster", "luck20")) {
            // Setting a score of 1 on magician_<id> for every effect except the chosen one leaves
            // only that one to be picked.
            if (!id.equals(effect)) scoreboard.m_83471_(player.getScoreboardName(), scoreboard.m_83477_("magician_" + id)).setScore(1);
        }
        wear(player, "the_magician");
        server.tick();
        return player;
    }

    /** Finishes eating a stack of three from that hand; returns what is left in the hand. */
    private static int eat(Player player, EquipmentSlot hand, Item food) {
        // The stack is always three, so a return of 3 means nothing was used up and 2 means one
        // item was.
        player.setItemSlot(hand, new ItemStack(food, 3));
        player.completeUsingItem(hand);
        return player.getItemBySlot(hand).getCount();
    }

    private static ClientboundContainerSetSlotPacket lastPacket(ServerPlayer player) {
        List<Packet> sent = player.connection.getSent();
        // Casts the newest packet; a packet of a different kind, or an empty list, makes the call
        // throw.
        return (ClientboundContainerSetSlotPacket) sent.get(sent.size() - 1);
    }

    private ServerPlayer logInAgain(ServerPlayer player) {
        // Reuses the scoreboard name rather than join's counter, so the server takes this as the
        // same player logging back in.
        ServerPlayer again = new ServerPlayer(overworld, player.getScoreboardName());
        server.placeNewPlayer(again);
        return again;
    }

    private TamableAnimal tamed(UUID owner) {
        TamableAnimal pet = new TamableAnimal(overworld, "wolf");
        pet.setOwnerUUID(owner);
        return spawn(pet, 2, 0, 0);
    }

    private static List<Boolean> allyFlags(LivingEntity... entities) {
        // Reads the is_ally flag from each entity's persistent data, in argument order.
        return Stream.of(entities).map(e -> e.getPersistentData().m_128471_("is_ally")).toList();
    }

    private static List<Boolean> has(LivingEntity entity, MobEffect... effects) {
        return Stream.of(effects).map(entity::m_21023_).toList();
    }

    private static List<Integer> effect(LivingEntity entity, MobEffect effect) {
        MobEffectInstance instance = entity.getEffect(effect);
        return List.of(instance.getAmplifier(), instance.getDuration());
    }

    private static ItemStack damaged(Item item, int damage) {
        ItemStack stack = new ItemStack(item);
        // Sets the damage on a fresh stack; 0 leaves it undamaged.
        stack.m_41721_(damage);
        return stack;
    }

    private static List<Integer> damage(ItemStack... stacks) {
        return Stream.of(stacks).map(ItemStack::m_41773_).toList();
    }

    /** Another mod's attribute, registered once per JVM as that mod would register it. */
    private static synchronized Attribute creativeFlight() {
        // The registry lives longer than each test, so it is checked first and the attribute is
        // registered only once per JVM; synchronized keeps two callers from both registering it.
        Attribute registered = ForgeRegistries.ATTRIBUTES.getValue(CREATIVE_FLIGHT);
        return registered != null ? registered : ForgeRegistries.ATTRIBUTES.register(CREATIVE_FLIGHT, new Attribute(0, 0, 1));
    }
}
