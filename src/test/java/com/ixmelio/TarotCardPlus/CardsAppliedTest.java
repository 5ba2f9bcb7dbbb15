/*
 * Checks, on a running host, how worn and carried tarot cards turn into effects: which inventory,
 * armor, hand, Curios and deck positions count, and in which order deck tag layouts are read. It
 * also covers how fast cards apply and are undone, with their equip events, permission scores that
 * withhold one card at a time, and the ITarotCardAPI queries. Other tests cover temporary
 * modifiers and their sweep, config-driven Magician and dimension effects, and how often the
 * Magician pick can switch. The server, the overworld and helpers such as join, wear, card,
 * curios, spawn, config and attribute come from HostTestBase. The local score, deck and items
 * helpers build the scoreboard and NBT setups.
 */
package com.ixmelio.TarotCardPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmelio.TarotCardPlus.api.CardEvents;
import com.ixmelio.TarotCardPlus.api.ITarotCardAPI;
import com.ixmelio.TarotCardPlus.api.MagicianEffectDefinition;
import com.ixmelio.TarotCardPlus.api.TarotCards;
import com.ixmelio.TarotCardPlus.api.TemporaryModifierHandle;
import com.ixmelio.TarotCardPlus.core.MagicianEffectManager;
import com.ixmelio.TarotCardPlus.core.TemporaryModifierManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import tarotcards.TarotCardsItems;

class CardsAppliedTest extends HostTestBase {
    /**
     * Scoring 1 on "magician_" plus one of these ids removes it from the Magician pool, so scoring
     * all five leaves only extra or registered effects.
     */
    private static final String[] MAGICIAN_BUILT_INS = {"luck100", "speedAttack", "crit", "turtleMaster", "luck20"};
    private final ITarotCardAPI api = ITarotCardAPI.getInstance();

    @Test
    void cardCountsWornHeldCarriedInCuriosOrInADeck() {
        // The id has the_world as its path but another namespace. The item at slot 12 must not
        // count as the World card, and it is registered only when missing so repeated runs reuse
        // it.
        ResourceLocation lookalike = new ResourceLocation("othermod", "the_world");
        if (ForgeRegistries.ITEMS.getValue(lookalike) == null) ForgeRegistries.ITEMS.register(lookalike, new Item());
        ServerPlayer player = join();
        player.setItemSlot(EquipmentSlot.HEAD, card("death"));
        player.setItemSlot(EquipmentSlot.MAINHAND, card("judgement"));
        player.setItemSlot(EquipmentSlot.OFFHAND, card("justice"));
        player.getInventory().items.set(9, card("strength"));
        wear(player, "temperance");
        ItemStack inCapability = deck();
        handler(inCapability).insertItem(3, card("the_chariot"), false);
        player.getInventory().items.set(10, inCapability);
        // A deck in an armor slot counts too; this one stores its card in a nested
        // ForgeCaps/Parent Items list.
        player.setItemSlot(EquipmentSlot.CHEST, deck("ForgeCaps/Parent", "the_devil"));
        curios(player).setEquippedCurio("curio", 1, deck("held_cards", "the_emperor"));
        player.setItemSlot(EquipmentSlot.FEET, deck("TarotDeckInventory", "the_empress"));
        // The apple and the lookalike item add nothing, which is why WORLD is absent from the
        // expected set.
        player.getInventory().items.set(11, new ItemStack(Items.APPLE));
        player.getInventory().items.set(12, new ItemStack(ForgeRegistries.ITEMS.getValue(lookalike)));
        server.tick();
        assertEquals(Set.of(TarotCards.DEATH, TarotCards.JUDGEMENT, TarotCards.JUSTICE, TarotCards.STRENGTH, TarotCards.TEMPERANCE,
                TarotCards.CHARIOT, TarotCards.DEVIL, TarotCards.EMPEROR, TarotCards.EMPRESS), api.getActiveCards(player));
        // Justice among the nine cards lifts f_22276_ from the 20.0 seen without it to 40.0.
        assertEquals(40.0, attribute(player, Attributes.f_22276_), 1e-9);
    }

    @Test
    void deckIsReadFromItsFirstLayoutThatHoldsCards() {
        ServerPlayer player = join();
        // This deck holds the_sun in its item handler and the_moon under held_cards, and only
        // the_sun counts, so handler contents are read before the held_cards tag.
        ItemStack capabilityFirst = deck("held_cards", "the_moon");
        handler(capabilityFirst).insertItem(0, card("the_sun"), false);
        // An empty ForgeCaps/Parent list is passed over; held_cards then wins over
        // TarotDeckInventory, giving the_star and not the_lovers.
        ItemStack emptyCapability = deck("ForgeCaps/Parent");
        emptyCapability.m_41784_().m_128365_("held_cards", items("the_star"));
        emptyCapability.m_41784_().m_128365_("TarotDeckInventory", items("the_lovers"));
        // An empty held_cards list is passed over too, so the_hermit comes from
        // TarotDeckInventory.
        ItemStack lastLayout = deck("held_cards");
        lastLayout.m_41784_().m_128365_("TarotDeckInventory", items("the_hermit"));
        curios(player).setEquippedCurio("curio", 0, capabilityFirst);
        curios(player).setEquippedCurio("curio", 1, emptyCapability);
        curios(player).setEquippedCurio("curio", 2, lastLayout);
        server.tick();
        assertEquals(Set.of(TarotCards.SUN, TarotCards.STAR, TarotCards.HERMIT), api.getActiveCards(player));
    }

    @Test
    void newCardAppliesWithinTwentyTicksAndRemovedOneIsUndone() {
        ServerPlayer player = join();
        List<String> events = new ArrayList<>();
        // Both listeners filter on this player because the event bus is global and other entities
        // can post the same events.
        MinecraftForge.EVENT_BUS.addListener((CardEvents.CardEquipEvent e) -> { if (e.getEntity() == player) events.add("+" + e.getCardId()); });
        MinecraftForge.EVENT_BUS.addListener((CardEvents.CardUnequipEvent e) -> { if (e.getEntity() == player) events.add("-" + e.getCardId()); });
        wear(player, "justice");
        server.tick();
        assertEquals(List.of("+tarotcards:justice"), events);
        curios(player).setEquippedCurio("curio", 1, card("strength"));
        // Strength's equip event is in by the 19th tick after it went into the slot, and its
        // f_22281_ share takes the value from 1.0 to 2.0.
        server.tick(19);
        assertEquals(List.of("+tarotcards:justice", "+tarotcards:strength"), events);
        assertEquals(2.0, attribute(player, Attributes.f_22281_), 1e-9);
        curios(player).setEquippedCurio("curio", 1, ItemStack.EMPTY);
        // Twenty ticks are enough for the removed strength to post its unequip and drop f_22281_
        // back to 1.0, while justice keeps f_22276_ at 40.0.
        server.tick(20);
        assertEquals(List.of("+tarotcards:justice", "+tarotcards:strength", "-tarotcards:strength"), events);
        assertEquals(1.0, attribute(player, Attributes.f_22281_), 1e-9);
        assertEquals(40.0, attribute(player, Attributes.f_22276_), 1e-9);

        // A refresh right after a removal undoes the card at once; no later tick undoes it again.
        curios(player).setEquippedCurio("curio", 0, ItemStack.EMPTY);
        api.refreshCardEffects(player);
        // Justice's share is gone at once, 40.0 back to 20.0, with no tick in between.
        assertEquals(20.0, attribute(player, Attributes.f_22276_), 1e-9);
        server.tick(20);
        assertEquals(List.of("+tarotcards:justice", "+tarotcards:strength", "-tarotcards:strength", "-tarotcards:justice"), events);
    }

    @Test
    void mobWearingOrHoldingACardGetsItsEffect() {
        Monster zombie = spawn(new Monster(overworld, "zombie"), 3, 0, 3);
        zombie.setItemSlot(EquipmentSlot.HEAD, card("justice"));
        zombie.setItemSlot(EquipmentSlot.MAINHAND, card("strength"));
        server.tick();
        assertEquals(40.0, attribute(zombie, Attributes.f_22276_), 1e-9);
        // The mob's cards act as they do on players: f_22276_ 40.0 from justice and f_22281_ 4.0
        // with strength.
        assertEquals(4.0, attribute(zombie, Attributes.f_22281_), 1e-9);
        // Gone from the level, the mob is gone from the card cache too.
        zombie.discard();
        // The empty set comes right after discard, with no tick between.
        assertEquals(Set.of(), api.getActiveCards(zombie));
    }

    @Test
    void permissionWithholdsACardUntilAScoreOfOne() {
        // The config helper writes this line under the permission section, making justice depend
        // on the tarot_justice score.
        config("[permission]", "justice_requiresPermission = true");
        // The mod creates these objectives: one per card, per Magician effect, and for the Death
        // and Empress kill counters.
        for (String name : List.of("tarot_justice", "tarot_the_world", "magician_luck100", "magician_infiniteApple", "tarot_death_kills", "tarot_empress_kills")) {
            assertNotNull(server.m_129896_().m_83477_(name), name);
        }
        // Only allowed gets a score of 1; denied has none.
        ServerPlayer denied = join(), allowed = join();
        score(allowed, "tarot_justice", 1);
        wear(denied, "justice", "strength");
        wear(allowed, "justice");
        server.tick(20);
        assertEquals(20.0, attribute(denied, Attributes.f_22276_), 1e-9);
        // Strength still acts on denied while justice is withheld, so withholding is per card, not
        // per player.
        assertEquals(2.0, attribute(denied, Attributes.f_22281_), 1e-9);
        assertEquals(40.0, attribute(allowed, Attributes.f_22276_), 1e-9);
    }

    @Test
    void refreshOrLoggingInAgainKeepsTheCardWithheld() {
        config("[permission]", "justice_requiresPermission = true");
        ServerPlayer player = join();
        wear(player, "justice");
        server.tick(20);
        server.disconnect(player);
        server.placeNewPlayer(player);
        server.tick(20);
        // Leaving and joining again does not lift the withholding.
        assertEquals(20.0, attribute(player, Attributes.f_22276_), 1e-9);
        api.refreshCardEffects(player);
        // A refresh keeps justice withheld as well.
        assertEquals(20.0, attribute(player, Attributes.f_22276_), 1e-9);
    }

    @Test
    void apiAnswersForALivePlayer() throws Exception {
        config("[permission]", "the_sun_requiresPermission = true");
        ServerPlayer player = join();
        // With all five built-ins scored out, the registered effect is the only pick left, so
        // f_19609_ shows it was applied.
        for (String effect : MAGICIAN_BUILT_INS) score(player, "magician_" + effect, 1);
        // The id is the other mod's own name for it, not the effect's registry name.
        api.registerMagicianEffect(new MagicianEffectDefinition("othermod:veil", 300, 0, MobEffects.f_19609_));
        wear(player, "death", "the_empress", "the_world", "strength", "the_sun", "the_magician");
        server.tick();
        // getActiveCards still lists the_sun although it is withheld; hasCard below answers false
        // for it.
        assertEquals(Set.of(TarotCards.DEATH, TarotCards.EMPRESS, TarotCards.WORLD, TarotCards.STRENGTH, TarotCards.SUN, TarotCards.MAGICIAN),
                api.getActiveCards(player));
        assertTrue(api.hasCard(player, TarotCards.STRENGTH));
        assertFalse(api.hasCard(player, TarotCards.SUN));
        assertFalse(api.hasCard(player, TarotCards.MOON));
        assertTrue(api.hasWorldCard(player));
        assertTrue(player.m_21023_(MobEffects.f_19609_));
        // A config reload keeps it in the pool.
        ModLoader.reloadConfigs();
        ServerPlayer later = join();
        for (String effect : MAGICIAN_BUILT_INS) score(later, "magician_" + effect, 1);
        wear(later, "the_magician");
        server.tick();
        assertTrue(later.m_21023_(MobEffects.f_19609_));
        // Other tests expect the built-in pool: the registration is undone, and the reload after
        // this test rebuilds the pool without it.
        Field external = MagicianEffectManager.class.getDeclaredField("EXTERNAL_EFFECTS");
        external.setAccessible(true);
        ((List<?>) external.get(null)).clear();

        Monster zombie = spawn(new Monster(overworld, "zombie"), 1, 0, 0);
        // At health 1 one attack kills the zombie, so each of the two kill counters reads 1.
        zombie.setHealth(1);
        player.attack(zombie);
        assertEquals(1, api.getDeathKills(player));
        assertEquals(1, api.getEmpressKills(player));

        double damage = attribute(player, Attributes.f_22281_);
        // The factor of 3.0 adds exactly 2.0 to f_22281_, and removing the handle takes exactly
        // those 2.0 back.
        TemporaryModifierHandle tripled = api.addTemporaryCardModifier(player, TarotCards.STRENGTH, "damage_multiplier", 3.0, -1);
        assertEquals(damage + 2.0, attribute(player, Attributes.f_22281_), 1e-9);
        api.removeTemporaryModifier(tripled);
        assertEquals(damage, attribute(player, Attributes.f_22281_), 1e-9);

        long now = overworld.m_46467_();
        // The cooldown is stored as the game time of the last teleport. A stamp 10 ticks back
        // leaves 30, so the full cooldown is 40 ticks.
        player.getPersistentData().m_128356_("tarot_card_plus:world_end_teleport_cooldown", now - 10);
        assertEquals(30, api.getWorldEndTeleportCooldown(player));
        server.tick(35);
        // After 35 more ticks, 30 − 35 would be −5, but the remaining cooldown reads 0, so it
        // never goes below zero.
        assertEquals(0, api.getWorldEndTeleportCooldown(player));
        assertTrue(api.isWorldNetherResurrectionAvailable(player));
        // The Nether resurrection cooldown is stored as the absolute game time when it ends: now +
        // 100 is unavailable until 100 ticks pass.
        player.getPersistentData().m_128356_("tarot_card_plus:world_nether_cooldown", overworld.m_46467_() + 100);
        assertFalse(api.isWorldNetherResurrectionAvailable(player));
        server.tick(100);
        assertTrue(api.isWorldNetherResurrectionAvailable(player));
    }

    @Test
    void temporaryModifierEndsAfterItsDurationAndIsSwept() throws Exception {
        ServerPlayer player = join();
        wear(player, "justice");
        server.tick();
        api.addTemporaryCardModifier(player, TarotCards.JUSTICE, "health_multiplier", 3.0, 10);
        // The_sun is not worn here, and its modifier still gets an entry with a 5-tick duration.
        api.addTemporaryCardModifier(player, TarotCards.SUN, "damage_multiplier", 2.0, 5);
        server.tick(10);
        api.refreshCardEffects(player);
        // Ten ticks after it was added, the 10-tick health multiplier still counts: 80.0 in place
        // of 40.0.
        assertEquals(80.0, attribute(player, Attributes.f_22276_), 1e-9);
        server.tick();
        api.refreshCardEffects(player);
        // One tick later it has ended and f_22276_ is back to justice's 40.0.
        assertEquals(40.0, attribute(player, Attributes.f_22276_), 1e-9);
        // The sweep leaves no trace but the modifier table itself.
        Field field = TemporaryModifierManager.class.getDeclaredField("TEMP_MODIFIERS");
        field.setAccessible(true);
        Map<?, ?> modifiers = (Map<?, ?>) field.get(null);
        // The entry keyed by this player outlives the modifier's end until the sweep runs.
        assertTrue(modifiers.containsKey(player.m_20148_()));
        server.tick(8);
        assertFalse(modifiers.containsKey(player.m_20148_()));
    }

    @Test
    void extraMagicianEffectsJoinThePoolUnlessScored() {
        // Two usable entries, one line that is not an id,duration,level triple and one unknown
        // effect id; only the usable ones should join the pool.
        config("[magician]", "extra_effects = [\"minecraft:regeneration,200,1\", \"minecraft:invisibility,300,0\", \"nonsense\", \"minecraft:no_such,100,0\"]");
        // A fresh server is started so the changed config is read at startup.
        server = new MinecraftServer();
        server.start();
        overworld = server.m_129783_();
        // The objective name is magician_ plus the effect id with ':' replaced by '_'.
        assertNotNull(server.m_129896_().m_83477_("magician_minecraft_regeneration"));
        ServerPlayer player = join();
        for (String effect : MAGICIAN_BUILT_INS) score(player, "magician_" + effect, 1);
        // With the built-ins and invisibility scored out, regeneration is the only pick left,
        // unless the unknown id had joined.
        score(player, "magician_minecraft_invisibility", 1);
        // A seed whose first roll of two is 1: had the unknown id joined, it would be the pick.
        long seed = 0;
        while (new Random(seed).nextInt(2) != 1) seed++;
        player.m_217043_().setSeed(seed);
        wear(player, "the_magician");
        server.tick();
        MobEffectInstance regeneration = player.getEffect(MobEffects.REGENERATION);
        // Duration 200 and amplifier 1 come straight from the "minecraft:regeneration,200,1"
        // entry.
        assertEquals(200, regeneration.getDuration());
        assertEquals(1, regeneration.getAmplifier());
        assertFalse(player.m_21023_(MobEffects.f_19609_));
    }

    @Test
    void extraDimensionEffectsHoldOnlyInTheirDimension() {
        // Three entries for mymod:dim: damage ×1.5, speed ×2.0, armor ×1.5, each applied only
        // while the player is in that dimension.
        config("[effects]", "extra_dimension_effects = [\"mymod:dim,damage_multiplier,1.5\", \"mymod:dim,speed_multiplier,2.0\", \"mymod:dim,armor_multiplier,1.5\"]");
        ServerLevel dim = server.createLevel(dimension("mymod:dim"), false);
        ServerLevel other = server.createLevel(dimension("mymod:other"), false);
        ServerPlayer player = join();
        // Armor as worn armor gives it, on a base of 0.
        player.m_21051_(Attributes.f_22284_).m_22118_(new AttributeModifier(UUID.randomUUID(), "armor", 10, AttributeModifier.Operation.ADDITION));
        wear(player, "the_world");
        server.tick();
        player.changeDimension(dim);
        server.tick();
        assertEquals(1.5, attribute(player, Attributes.f_22281_), 1e-9);
        // Speed is base 0.1 × (1 + 0.2 + 1.0) = 0.22. The 0.2 share remains in mymod:other (0.12),
        // so only the 1.0 from the 2.0 multiplier comes from the entry.
        assertEquals(0.1 * (1 + 0.2 + 1.0), attribute(player, Attributes.f_22279_), 1e-9);
        // Armor is 10 × 1.5 = 15.0, on top of the added modifier.
        assertEquals(15.0, attribute(player, Attributes.f_22284_), 1e-9);
        player.changeDimension(other);
        server.tick();
        assertEquals(1.0, attribute(player, Attributes.f_22281_), 1e-9);
        assertEquals(10.0, attribute(player, Attributes.f_22284_), 1e-9);
        assertEquals(0.1 * 1.2, attribute(player, Attributes.f_22279_), 1e-9);
        player.changeDimension(dim);
        // Going through mymod:dim again and then to the overworld leaves no ×1.5 damage behind.
        server.tick();
        player.changeDimension(overworld);
        server.tick();
        assertEquals(1.0, attribute(player, Attributes.f_22281_), 1e-9);
    }

    @Test
    void magicianSwitchIsPostedWhenThePickChanges() {
        ServerPlayer player = join();
        List<String> switches = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((CardEvents.MagicianEffectSwitchEvent e) -> {
            if (e.getEntity() == player) switches.add(e.getOldEffectId() + ">" + e.getNewEffectId());
        });
        // Only luck100 is left in the pool, so the first pick is luck100 and f_22286_ reads 100.0.
        onlyMagicianEffect(player, "luck100");
        wear(player, "the_magician");
        server.tick();
        assertEquals(100.0, attribute(player, Attributes.f_22286_), 1e-9);
        onlyMagicianEffect(player, "luck20");
        // 1 + 2398 ticks since the card went on: still no switch, although luck100 is now scored
        // out.
        server.tick(2398);
        assertEquals(List.of(), switches);
        // The switch comes on the 2400th tick, so the pick is redone every 2400 ticks.
        server.tick();
        assertEquals(List.of("luck100>luck20"), switches);
        assertEquals(20.0, attribute(player, Attributes.f_22286_), 1e-9);
        server.tick(2400);
        // The next re-pick picks luck20 again and posts nothing, because the event is only posted
        // when the pick changes.
        assertEquals(List.of("luck100>luck20"), switches);
    }

    private void score(Player player, String objective, int value) {
        // Sets the player's score on the objective with that name; the objective must exist.
        server.m_129896_().m_83471_(player.m_6302_(), server.m_129896_().m_83477_(objective)).setScore(value);
    }

    private void onlyMagicianEffect(Player player, String kept) {
        // The kept effect gets 0 and each other built-in gets 1, so only the kept one stays in the
        // pool.
        for (String effect : MAGICIAN_BUILT_INS) score(player, "magician_" + effect, effect.equals(kept) ? 0 : 1);
    }

    private static ResourceKey<Level> dimension(String id) { return ResourceKey.create(Registries.DIMENSION, new ResourceLocation(id)); }

    /**
     * Returns null when the stack has no item handler.
     */
    private static IItemHandler handler(ItemStack deck) { return deck.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null); }

    private static ItemStack deck() { return new ItemStack(TarotCardsItems.get("tarot_deck")); }

    /** A deck whose tag holds these cards under the given path (e.g. "ForgeCaps/Parent") as an Items list. */
    private static ItemStack deck(String path, String... ids) {
        ItemStack deck = deck();
        CompoundTag tag = deck.m_41784_();
        // "ForgeCaps/Parent" gives keys ForgeCaps and Parent; a path without '/' is a single key
        // at the tag's top.
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            CompoundTag child = new CompoundTag();
            // Each inner key gets a new, empty compound, so any compound already under that key is
            // replaced.
            tag.m_128365_(keys[i], child);
            tag = child;
        }
        // The last key gets {Items: [...]}; with no ids this is an empty Items list, as the
        // empty-layout decks need.
        tag.m_128365_(keys[keys.length - 1], items(ids));
        return deck;
    }

    private static CompoundTag items(String... ids) {
        ListTag list = new ListTag();
        for (String id : ids) {
            // An id with a namespace is looked up in the item registry as written; a bare name
            // goes through card. Each stack is saved into a fresh compound.
            list.add(id.contains(":") ? new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id))).m_41739_(new CompoundTag())
                    : card(id).m_41739_(new CompoundTag()));
        }
        CompoundTag holder = new CompoundTag();
        holder.m_128365_("Items", list);
        return holder;
    }
}
