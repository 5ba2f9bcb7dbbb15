/*
 * Applies the effects of tarot card items to living entities through the Forge event bus. An
 * entity's cards are found by scanning its equipment, main inventory, Curios slots and the
 * contents of a deck item. onLivingTickInternal rescans whenever the entity's f_19797_ counter is
 * a multiple of 20, compares the result with the cached set in entityOwnedCards, and calls
 * applyCardEffect or removeCardEffect for each card gained or lost. Lasting effects are attribute
 * modifiers under fixed UUIDs, with counters and toggles kept in the entity's persistent data or
 * in a tarot_card_plus tag on the card stack. Combat handlers read the cached card set, and
 * several of their numbers are scaled by per-player temporary multipliers from TEMP_MODIFIERS via
 * getCurrentModifier.
 */
package com.ixmelio.TarotCardPlus;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ixmelio.TarotCardPlus.api.CardEvents;
import com.ixmelio.TarotCardPlus.api.MagicianEffectDefinition;
import com.ixmelio.TarotCardPlus.api.TemporaryModifierHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class TarotCardEffectHandler {
    /**
     * Registry names of the handled card items. The switches in applyCardEffect, removeCardEffect
     * and the tooltip code match these exact strings. Any other item in the tarotcards namespace
     * is still collected as a card by addCardFromStack but has no case of its own.
     */
    private static final String DEATH_CARD_ID = "tarotcards:death";
    private static final String JUDGEMENT_CARD_ID = "tarotcards:judgement";
    private static final String JUSTICE_CARD_ID = "tarotcards:justice";
    private static final String STRENGTH_CARD_ID = "tarotcards:strength";
    private static final String TEMPERANCE_CARD_ID = "tarotcards:temperance";
    private static final String CHARIOT_CARD_ID = "tarotcards:the_chariot";
    private static final String DEVIL_CARD_ID = "tarotcards:the_devil";
    private static final String EMPEROR_CARD_ID = "tarotcards:the_emperor";
    private static final String EMPRESS_CARD_ID = "tarotcards:the_empress";
    private static final String FOOL_CARD_ID = "tarotcards:the_fool";
    private static final String HANGED_MAN_CARD_ID = "tarotcards:the_hanged_man";
    private static final String HERMIT_CARD_ID = "tarotcards:the_hermit";
    private static final String HIEROPHANT_CARD_ID = "tarotcards:the_hierophant";
    private static final String LOVERS_CARD_ID = "tarotcards:the_lovers";
    private static final String MAGICIAN_CARD_ID = "tarotcards:the_magician";
    private static final String MOON_CARD_ID = "tarotcards:the_moon";
    private static final String STAR_CARD_ID = "tarotcards:the_star";
    private static final String SUN_CARD_ID = "tarotcards:the_sun";
    private static final String WORLD_CARD_ID = "tarotcards:the_world";
    private static final String WHEEL_OF_FORTUNE_CARD_ID = "tarotcards:wheel_of_fortune";
    private static final String TOWER_CARD_ID = "tarotcards:the_tower";
    private static final String HIGH_PRIESTESS_CARD_ID = "tarotcards:the_high_priestess";
    /**
     * The deck item never counts as a card itself; addCardFromStack replaces it with the ids of
     * the cards stored inside it.
     */
    private static final String DECK_CARD_ID = "tarotcards:tarot_deck";

    /**
     * Each modifier has its own fixed UUID so it can be found and removed later. Every helper
     * removes the UUID before adding, so reapplying replaces the modifier instead of stacking a
     * second copy.
     */
    private static final UUID DEATH_DAMAGE_MODIFIER_UUID = UUID.fromString("ab30e9e3-1d71-4ef2-8bd1-2d40c108bbe7");
    private static final UUID JUSTICE_HEALTH_MODIFIER_UUID = UUID.fromString("d3fdb952-5903-49ee-9c8c-ff715e0ecb7a");
    private static final UUID STRENGTH_DAMAGE_MODIFIER_UUID = UUID.fromString("09ac77a3-7567-47af-891b-dad3b2905fba");
    private static final UUID CHARIOT_ARMOR_MODIFIER_UUID = UUID.fromString("a68c3473-8a25-47b5-8e9f-db191541998c");
    private static final UUID FOOL_ARMOR_MODIFIER_UUID = UUID.fromString("b575d267-04d7-47fe-b3e8-f907ef9c01a6");
    /**
     * The two luck results of the Magician use separate UUIDs, so removing one leaves any modifier
     * under the other untouched.
     */
    private static final UUID MAGICIAN_LUCK_100_UUID = UUID.fromString("cdce6dc2-8412-4c6f-b657-0b4f8a635f0b");
    private static final UUID MAGICIAN_SPEED_UUID = UUID.fromString("e3dd47e8-16ef-4841-94cc-deeb25c47397");
    private static final UUID MAGICIAN_ATTACK_SPEED_UUID = UUID.fromString("88fb541b-9033-41d4-b1e8-bd4d9668f94e");
    private static final UUID MAGICIAN_HEALTH_UUID = UUID.fromString("cdeadb86-f4f7-478e-a1a9-0e57d223e59d");
    private static final UUID MAGICIAN_LUCK_20_UUID = UUID.fromString("9e65aed4-1290-44ba-a3cb-b0ae43be0e65");
    private static final UUID STAR_ATTACK_SPEED_MODIFIER_UUID = UUID.fromString("c235039a-26dd-4dac-8fab-1aa21743f74a");
    private static final UUID WORLD_SPEED_MODIFIER_UUID = UUID.fromString("73a7c966-d2b0-4494-9373-4e87a300f048");
    private static final UUID EMPRESS_HEALTH_MODIFIER_UUID = UUID.fromString("2c04f015-8dfa-4243-a5a0-a419c89ce47c");
    private static final UUID EMPEROR_ALLY_DAMAGE_UUID = UUID.fromString("0cdadb62-d3b1-41e2-b5c5-1a4be89ce253");
    private static final UUID EMPEROR_ALLY_TOUGHNESS_UUID = UUID.fromString("810382b3-408e-473f-a6c5-325b79cdb798");
    /**
     * Holds the damage bonus granted by the nether resurrection; it is removed once
     * WORLD_NETHER_BUFF_END_TIME has passed or when the World card is lost.
     */
    private static final UUID WORLD_NETHER_DAMAGE_UUID = UUID.fromString("98ead63b-cba5-475c-9f48-d8015ede37e3");

    /**
     * Persistent-data keys for the Magician rotation: a tick counter that rolls over at 2400, the
     * id of the effect now applied, and the flag that onLivingHurt reads for the 30% double-damage
     * roll.
     */
    private static final String MAGICIAN_TIMER_KEY = "tarot_card_plus:magician_timer";
    private static final String MAGICIAN_CURRENT_EFFECT_KEY = "tarot_card_plus:magician_effect_id";
    private static final String MAGICIAN_CRIT_FLAG = "tarot_card_plus:magician_crit";
    /**
     * Integer codes that the int overload of removeMagicianTempEffect switches on. EFFECT_NONE and
     * EFFECT_INFINITE_APPLE have no case there, so passing them removes nothing.
     */
    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_LUCK_100 = 1;
    private static final int EFFECT_SPEED_ATTACK = 2;
    private static final int EFFECT_INFINITE_APPLE = 3;
    private static final int EFFECT_TURTLE_MASTER = 4;
    private static final int EFFECT_CRIT = 5;
    private static final int EFFECT_LUCK_20 = 6;
    /**
     * Pool of Magician effects, searched by id and drawn from at random.
     * ensureMagicianEffectsLoaded or onConfigReload fills it with built-ins first, then config
     * extras, then API registrations. That order matters because findEffectById returns the first
     * id match and selectRandomMagicianTempEffect falls back to the first entry.
     */
    private static final java.util.List<MagicianEffectInfo> MAGICIAN_ALL_EFFECTS = new java.util.ArrayList<>();
    /**
     * Keeps API registrations apart from the pool so that onConfigReload, which clears
     * MAGICIAN_ALL_EFFECTS, can add them back after the rebuild.
     */
    private static final java.util.List<MagicianEffectInfo> EXTERNAL_MAGICIAN_EFFECTS = new java.util.ArrayList<>();

    /**
     * Devil flags in persistent data. The swimming flag is set when the card is applied and read
     * by hasDevilCard. The two accumulators are cleared or defaulted here, and only the reflect
     * one is read in this class, in the non-ServerPlayer branch of onLivingHurt.
     */
    private static final String DEVIL_SWIMMING_TAG = "tarot_card_plus:devil_swimming";
    private static final String DEVIL_ACCUMULATED_HEAL = "tarot_card_plus:devil_accumulated_heal";
    private static final String DEVIL_ACCUMULATED_REFLECT = "tarot_card_plus:devil_accumulated_reflect";
    /**
     * When this key is absent, updateHermitEffect treats the effect as enabled. onPlayerLoad
     * writes true for players who lack it.
     */
    private static final String HERMIT_ENABLED_KEY = "tarot_card_plus:hermit_enabled";
    /**
     * World-card state. The damage-buff key and last-target key hold the same-target hit streak
     * used in onLivingHurt. The overworld keys are cleared whenever the holder is outside
     * Level.f_46428_ or loses the card.
     */
    private static final String WORLD_DAMAGE_BUFF_KEY = "tarot_card_plus:world_damage_buff";
    private static final String WORLD_LAST_TARGET = "tarot_card_plus:world_last_target";
    private static final String WORLD_COOLDOWN_KEY = "tarot_card_plus:world_cooldown";
    private static final String WORLD_RESURRECTED_KEY = "tarot_card_plus:world_resurrected";
    private static final String WORLD_RESURRECTED_TIME = "tarot_card_plus:world_resurrected_time";
    private static final String WORLD_PHASE_KEY = "tarot_card_plus:world_phase";
    /**
     * Package-visible key holding the game time at which the nether resurrection becomes available
     * again. A value of 0 or any past time means it is ready.
     */
    static final String WORLD_NETHER_RESURRECT_COOLDOWN = "tarot_card_plus:world_nether_cooldown";
    private static final String WORLD_NETHER_BUFF_ACTIVE = "tarot_card_plus:world_nether_buff_active";
    private static final String WORLD_NETHER_BUFF_END_TIME = "tarot_card_plus:world_nether_buff_end";

    /**
     * Maps a dimension id to effect names such as damage_multiplier or speed_multiplier, each with
     * its multiplier. reloadExtraDimensionEffects rebuilds it, and the player tick reads it to add
     * the WORLD_EXTRA_* modifiers.
     */
    private static final Map<ResourceLocation, Map<String, Double>> EXTRA_DIMENSION_EFFECTS = new ConcurrentHashMap<>();
    private static final UUID WORLD_EXTRA_DAMAGE_UUID = UUID.fromString("6b7ca229-46f6-4473-9547-b6162663e35f");
    private static final UUID WORLD_EXTRA_SPEED_UUID = UUID.fromString("23865a69-2ce5-4dfa-8ec5-1749e3b756f3");
    private static final UUID WORLD_EXTRA_HEALTH_UUID = UUID.fromString("98288b5a-f190-44c1-bd5e-6a4e0e358aa4");
    private static final UUID WORLD_EXTRA_ARMOR_UUID = UUID.fromString("f113121f-fdb3-42ee-a896-6bcba5d23aeb");

    private static final String WORLD_GLOW_ENABLED_KEY = "tarot_card_plus:world_glow_enabled";
    /**
     * GLOW_RADIUS is the amount, in blocks, by which the holder's bounding box is grown when
     * looking for entities to light up. GLOW_INTERVAL is the number of ticks between refreshes.
     */
    private static final int GLOW_RADIUS = 16;
    private static final int GLOW_INTERVAL = 20;

    private static final String EMPEROR_LOOT_ENABLED_KEY = "tarot_card_plus:emperor_loot_enabled";

    /**
     * Keys inside each card stack's own tarot_card_plus tag. Because they live on the item rather
     * than the entity, Hanged Man progress and the unlock flag travel with the card.
     */
    private static final String UNLOCKED_TAG = "unlocked";
    private static final String HANGED_RECORDED = "hanged_recorded";
    private static final String HANGED_TRIGGERED = "hanged_triggered";
    private static final String HANGED_ATTACKS_LEFT = "hanged_attacks";
    private static final String HANGED_EXPIRE_TIME = "hanged_expire";

    /**
     * Last scanned card set for each entity UUID. Tick rescans compare against it to find gained
     * and lost cards, and the combat handlers read it through getEntityCards, so they see the
     * cards as of the most recent scan.
     */
    private static final Map<UUID, Set<String>> entityOwnedCards = new ConcurrentHashMap<>();
    /**
     * Card ids of a player's deck, captured when the deck is equipped in a Curios slot and dropped
     * when it is unequipped.
     */
    private static final Map<UUID, List<String>> playerDeckContents = new ConcurrentHashMap<>();

    /**
     * Short-lived dedupe keys, each discarded one second after it is written. Hanged Man uses them
     * to act once per card, victim and tick. Fool holds one only while its bonus hit runs.
     */
    private static final Cache<String, Boolean> processedAttacks = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .concurrencyLevel(1)
            .build();

    /**
     * Victim-and-tick keys held while onLivingHurt runs for that victim. Any hurt event for the
     * same victim in the same game tick that arrives during that time, including the Fool bonus
     * hit, returns at once.
     */
    private static final Set<String> processingEvents = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * One Magician effect choice: an id, a duration and amplifier used for extra effects, and
     * whether it is resolved through the effect registry.
     */
    private static class MagicianEffectInfo {
        final String id;
        final int duration;
        final int amplifier;
        /**
         * True for config and API entries, which are applied as mob effects through getEffect.
         * Built-ins are false and are applied by the id switches in applyMagicianTempEffect and
         * removeMagicianTempEffect.
         */
        final boolean isExtra;
        /**
         * Cached mob effect. It stays null until getEffect resolves it, and
         * registerExternalMagicianEffect sets it directly.
         */
        MobEffect effect;

        MagicianEffectInfo(String id, int duration, int amplifier) {
            this.id = id;
            this.duration = duration;
            this.amplifier = amplifier;
            this.isExtra = false;
        }

        MagicianEffectInfo(String id, int duration, int amplifier, boolean isExtra) {
            this.id = id;
            this.duration = duration;
            this.amplifier = amplifier;
            this.isExtra = isExtra;
        }

        /**
         * For extra entries, looks up the id in the mob-effect registry on first use and caches
         * the result. A failed lookup leaves the field null, so it is tried again on the next
         * call. Built-in entries return null, which is why their ids are handled by name
         * elsewhere.
         */
        MobEffect getEffect() {
            if (effect == null && isExtra) {
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (loc != null) {
                    effect = ForgeRegistries.MOB_EFFECTS.getValue(loc);
                }
            }
            return effect;
        }
    }

    /**
     * Appends the six built-ins without clearing the list, so callers call it on an empty list or
     * clear first. The duration and amplifier stored here are not read for built-ins, because the
     * switch in applyMagicianTempEffect uses its own values.
     */
    private static void initBuiltinEffects() {
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("luck100", 2400, 100));
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("speedAttack", 2400, 0));
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("infiniteApple", 2400, 0));
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("crit", 2400, 0));
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("turtleMaster", 2400, 2));
        MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo("luck20", 2400, 20));
    }

    /**
     * Adds configured mob effects to the pool, marked isExtra so that they are applied through the
     * registry lookup.
     */
    private static void loadExtraEffects() {
        List<String> extras = Config.getMagicianExtraEffects();
        for (String entry : extras) {
            String[] parts = entry.split(",");
            // Entries have the form "id,duration,amplifier"; one with a non-integer field is
            // skipped.
            if (parts.length >= 3) {
                String id = parts[0].trim();
                int duration, amplifier;
                try {
                    duration = Integer.parseInt(parts[1].trim());
                    amplifier = Integer.parseInt(parts[2].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                // An id that does not parse, or that names no registered effect, is reported to
                // standard error and skipped. An entry with fewer than three comma-separated
                // fields is dropped without a message, and fields after the third are ignored.
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (loc != null && ForgeRegistries.MOB_EFFECTS.getValue(loc) != null) {
                    MAGICIAN_ALL_EFFECTS.add(new MagicianEffectInfo(id, duration, amplifier, true));
                } else {
                    System.err.println("[TarotCardPlus] Unknown effect: " + id);
                }
            }
        }
    }

    /**
     * A multiplier from the API. expiryTick is the game time after which it stops counting, or -1
     * for no expiry. handleId tells a replaced modifier apart from its replacement under the same
     * key.
     */
    private static class TempModifier {
        double multiplier;
        long expiryTick;
        UUID handleId;
    }

    /**
     * Nested as player UUID, then card id, then effect key, with at most one modifier per key. A
     * newer addTemporaryCardModifier call for the same key replaces the older entry.
     */
    private static final Map<UUID, Map<String, Map<String, TempModifier>>> TEMP_MODIFIERS = new ConcurrentHashMap<>();

    /**
     * Non-player entities may always use any card. For players the config is asked with the part
     * of the id after the colon, so "tarotcards:the_sun" is checked as "the_sun".
     */
    public static boolean canEntityUseCard(LivingEntity entity, String cardId) {
        if (entity instanceof Player) {
            Player player = (Player) entity;
            String key = getConfigKey(cardId);
            return Config.canPlayerReceiveEffect(player, key);
        }
        return true;
    }

    /**
     * Reads card ids from a deck stack, trying four sources in order and returning the first that
     * yields any ids: the item-handler capability, then the saved capability data, then
     * held_cards, then TarotDeckInventory. If all four are empty or absent, an empty list is
     * returned.
     */
    private static List<String> getAllCardIdsFromDeck(ItemStack deckStack) {
        List<String> result = new ArrayList<>();
        LazyOptional<IItemHandler> capability = deckStack.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (capability.isPresent()) {
            IItemHandler handler = capability.orElse(null);
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack card = handler.getStackInSlot(i);
                    // The capability path keeps only tarotcards ids. The NBT fallbacks below add
                    // whatever id string each slot holds.
                    if (!card.m_41619_()) {
                        String id = getItemId(card);
                        if (id.startsWith("tarotcards:")) {
                            result.add(id);
                        }
                    }
                }
                // A capability whose slots hold no cards falls through to the NBT readers, rather
                // than returning an empty list.
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }

        CompoundTag tag = deckStack.m_41783_();
        if (tag == null) return result;

        // The numbers are NBT tag type ids: 10 is a compound, 9 a list and 8 a string. This reads
        // the capability data as saved under ForgeCaps.Parent.Items.
        if (tag.m_128425_("ForgeCaps", 10)) {
            CompoundTag caps = tag.m_128469_("ForgeCaps");
            if (caps.m_128425_("Parent", 10)) {
                CompoundTag parent = caps.m_128469_("Parent");
                if (parent.m_128425_("Items", 9)) {
                    ListTag items = parent.m_128437_("Items", 10);
                    for (int i = 0; i < items.size(); i++) {
                        CompoundTag slot = items.m_128728_(i);
                        if (slot.m_128425_("id", 8)) {
                            result.add(slot.m_128461_("id"));
                        }
                    }
                    if (!result.isEmpty()) return result;
                }
            }
        }

        // Second fallback, reading a held_cards compound with the same Items layout.
        if (tag.m_128425_("held_cards", 10)) {
            CompoundTag held = tag.m_128469_("held_cards");
            if (held.m_128425_("Items", 9)) {
                ListTag items = held.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8)) {
                        result.add(slot.m_128461_("id"));
                    }
                }
                if (!result.isEmpty()) return result;
            }
        }

        // Last fallback. Its result is returned even when empty.
        if (tag.m_128425_("TarotDeckInventory", 10)) {
            CompoundTag inv = tag.m_128469_("TarotDeckInventory");
            if (inv.m_128425_("Items", 9)) {
                ListTag items = inv.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8)) {
                        result.add(slot.m_128461_("id"));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds a fresh card set from the m_6168_ stacks, both hands and equipped Curios, plus the
     * main inventory list f_35974_ for players. Being a set, it holds a card carried in several
     * places only once.
     */
    private static Set<String> scanEntityCards(LivingEntity entity) {
        Set<String> cards = new HashSet<>();
        for (ItemStack stack : entity.m_6168_()) {
            addCardFromStack(stack, cards);
        }
        addCardFromStack(entity.m_21205_(), cards);
        addCardFromStack(entity.m_21206_(), cards);
        if (entity instanceof Player) {
            Player player = (Player) entity;
            for (ItemStack stack : player.m_150109_().f_35974_) {
                addCardFromStack(stack, cards);
            }
            CuriosApi.getCuriosInventory(player).ifPresent(curios -> {
                IItemHandlerModifiable equippedCurios = curios.getEquippedCurios();
                for (int i = 0; i < equippedCurios.getSlots(); i++) {
                    addCardFromStack(equippedCurios.getStackInSlot(i), cards);
                }
            });
        } else {
            CuriosApi.getCuriosInventory(entity).ifPresent(curios -> {
                IItemHandlerModifiable equippedCurios = curios.getEquippedCurios();
                for (int i = 0; i < equippedCurios.getSlots(); i++) {
                    addCardFromStack(equippedCurios.getStackInSlot(i), cards);
                }
            });
        }
        return cards;
    }

    /**
     * Adds a card id, or for a deck every id inside it, to the set. Items from other namespaces
     * and stacks that pass the m_41619_ check are ignored.
     */
    private static void addCardFromStack(ItemStack stack, Set<String> cards) {
        if (stack.m_41619_()) return;
        String id = getItemId(stack);
        if (id.startsWith("tarotcards:")) {
            if (DECK_CARD_ID.equals(id)) {
                List<String> deckCards = getAllCardIdsFromDeck(stack);
                cards.addAll(deckCards);
            } else {
                cards.add(id);
            }
        }
    }

    /**
     * Returns the cached set from the last scan, or an empty set for an entity that has not been
     * scanned yet, such as a mob in its first 20 ticks.
     */
    public static Set<String> getEntityCards(LivingEntity entity) {
        return entityOwnedCards.getOrDefault(entity.m_20148_(), Collections.emptySet());
    }

    /**
     * Lists every stack of one card id, with no dedupe across places, so that per-stack counters
     * can be read or updated on each copy. Stacks found directly get a no-op save. Only cards
     * inside a Curios-equipped deck carry a save that writes the stack back into the deck.
     */
    private static List<CardItemWrapper> getAllCardStacks(LivingEntity entity, String cardId) {
        List<CardItemWrapper> result = new ArrayList<>();
        for (ItemStack stack : entity.m_6168_()) {
            if (!stack.m_41619_() && cardId.equals(getItemId(stack))) {
                result.add(new CardItemWrapper(stack, () -> {}));
            }
        }
        if (!entity.m_21205_().m_41619_() && cardId.equals(getItemId(entity.m_21205_()))) {
            result.add(new CardItemWrapper(entity.m_21205_(), () -> {}));
        }
        if (!entity.m_21206_().m_41619_() && cardId.equals(getItemId(entity.m_21206_()))) {
            result.add(new CardItemWrapper(entity.m_21206_(), () -> {}));
        }

        // Curios slots are searched for every entity, not only for players.
        CuriosApi.getCuriosInventory(entity).ifPresent(curios -> {
            IItemHandlerModifiable equippedCurios = curios.getEquippedCurios();
            for (int i = 0; i < equippedCurios.getSlots(); i++) {
                ItemStack stack = equippedCurios.getStackInSlot(i);
                if (!stack.m_41619_() && cardId.equals(getItemId(stack))) {
                    result.add(new CardItemWrapper(stack, () -> {}));
                }
            }
        });

        if (entity instanceof Player) {
            Player player = (Player) entity;
            for (ItemStack stack : player.m_150109_().f_35974_) {
                // The selected hotbar stack is the main hand, already listed above.
                if (stack != entity.m_21205_() && !stack.m_41619_() && cardId.equals(getItemId(stack))) {
                    result.add(new CardItemWrapper(stack, () -> {}));
                }
            }
            // Deck contents are searched only for players, and only the deck found by
            // getDeckStack.
            List<CardItemWrapper> deckWrappers = getDeckCards(player, cardId);
            result.addAll(deckWrappers);
        }
        return result;
    }

    /**
     * Pairs a card stack with the action that stores edits made to it. Callers that change the
     * stack's tag run save afterwards; direct stacks have a save that does nothing.
     */
    private static class CardItemWrapper {
        final ItemStack stack;
        final Runnable save;
        CardItemWrapper(ItemStack stack, Runnable save) {
            this.stack = stack;
            this.save = save;
        }
    }

    /**
     * Finds the copies of one card inside the player's Curios deck and attaches a save that writes
     * each edited copy back to its slot. Like getAllCardIdsFromDeck it tries the capability first,
     * but its NBT fallback reads only held_cards and TarotDeckInventory.
     */
    private static List<CardItemWrapper> getDeckCards(Player player, String cardId) {
        List<CardItemWrapper> result = new ArrayList<>();
        Optional<ItemStack> deckOpt = getDeckStack(player);
        if (deckOpt.isEmpty()) return result;
        ItemStack deckStack = deckOpt.get();

        LazyOptional<IItemHandler> cap = deckStack.getCapability(ForgeCapabilities.ITEM_HANDLER);
        if (cap.isPresent()) {
            IItemHandler handler = cap.orElse(null);
            if (handler != null) {
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack cardInDeck = handler.getStackInSlot(i);
                    if (!cardInDeck.m_41619_() && cardId.equals(getItemId(cardInDeck))) {
                        int finalI = i;
                        result.add(new CardItemWrapper(cardInDeck, () -> {
                            // Saving empties the slot completely and then inserts the card stack,
                            // so the slot ends up holding the edited stack.
                            handler.extractItem(finalI, handler.getSlotLimit(finalI), false);
                            handler.insertItem(finalI, cardInDeck, false);
                        }));
                    }
                }
                if (!result.isEmpty()) return result;
            }
        }

        CompoundTag tag = deckStack.m_41783_();
        if (tag == null) return result;

        if (tag.m_128425_("held_cards", 10)) {
            CompoundTag held = tag.m_128469_("held_cards");
            if (held.m_128425_("Items", 9)) {
                ListTag items = held.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8) && cardId.equals(slot.m_128461_("id"))) {
                        ItemStack cardInDeck = ItemStack.m_41712_(slot);
                        int finalI = i;
                        result.add(new CardItemWrapper(cardInDeck, () -> {
                            CompoundTag deckTag = deckStack.m_41784_();
                            CompoundTag invTag = deckTag.m_128469_("held_cards");
                            ListTag itemsTag = invTag.m_128437_("Items", 10);
                            // Pads the Items list with empty compounds until index finalI exists,
                            // so writing to that slot cannot run past the end of the list.
                            while (itemsTag.size() <= finalI) {
                                itemsTag.add(new CompoundTag());
                            }
                            CompoundTag slotTag = itemsTag.m_128728_(finalI);
                            // The stack is written into the slot tag with m_41739_, and then the
                            // list and the inventory compound are put back, so the edited tags are
                            // the ones stored on the deck.
                            cardInDeck.m_41739_(slotTag);
                            invTag.m_128365_("Items", itemsTag);
                            deckTag.m_128365_("held_cards", invTag);
                        }));
                    }
                }
                if (!result.isEmpty()) return result;
            }
        }

        if (tag.m_128425_("TarotDeckInventory", 10)) {
            CompoundTag inv = tag.m_128469_("TarotDeckInventory");
            if (inv.m_128425_("Items", 9)) {
                ListTag items = inv.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag slot = items.m_128728_(i);
                    if (slot.m_128425_("id", 8) && cardId.equals(slot.m_128461_("id"))) {
                        ItemStack cardInDeck = ItemStack.m_41712_(slot);
                        int finalI = i;
                        result.add(new CardItemWrapper(cardInDeck, () -> {
                            CompoundTag deckTag = deckStack.m_41784_();
                            CompoundTag invTag = deckTag.m_128469_("TarotDeckInventory");
                            ListTag itemsTag = invTag.m_128437_("Items", 10);
                            while (itemsTag.size() <= finalI) {
                                itemsTag.add(new CompoundTag());
                            }
                            CompoundTag slotTag = itemsTag.m_128728_(finalI);
                            cardInDeck.m_41739_(slotTag);
                            invTag.m_128365_("Items", itemsTag);
                            deckTag.m_128365_("TarotDeckInventory", invTag);
                        }));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the first deck in the player's Curios slots. A deck kept only in the main inventory
     * still adds its cards to scanEntityCards, but is not searched here, so getAllCardStacks finds
     * no per-stack copies inside it.
     */
    private static Optional<ItemStack> getDeckStack(Player player) {
        return CuriosApi.getCuriosInventory(player)
                .map(curios -> curios.findFirstCurio(stack -> DECK_CARD_ID.equals(getItemId(stack))))
                .orElse(Optional.empty())
                .map(SlotResult::stack);
    }

    /**
     * A card that has no tarot_card_plus tag counts as having 0 kills.
     */
    private static int getKillCountFromStack(ItemStack stack, String key) {
        CompoundTag tag = stack.m_41737_("tarot_card_plus");
        return tag != null ? tag.m_128451_(key) : 0;
    }

    /**
     * Writes the count into the stack's tarot_card_plus tag, which m_41698_ supplies.
     */
    private static void setKillCountInStack(ItemStack stack, String key, int count) {
        CompoundTag tag = stack.m_41698_("tarot_card_plus");
        tag.m_128405_(key, count);
    }

    public static int getKillCount(LivingEntity entity, String killKey) {
        if (entity instanceof Player) {
            int total = 0;
            // For players, the kill count is the sum over every stack of the count's card (the
            // Empress for empress_kills, else Death), including cards in the deck. With two cards,
            // each holding 5, the total is 10.
            for (CardItemWrapper wrapper : getAllCardStacks(entity, killKey.equals("empress_kills") ? EMPRESS_CARD_ID : DEATH_CARD_ID)) {
                total += getKillCountFromStack(wrapper.stack, killKey);
            }
            return total;
        } else {
            return entity.getPersistentData().m_128451_(killKey);
        }
    }

    /**
     * For players, every matching stack is raised by the increment. With two Death cards at 5
     * each, one kill leaves both at 6, and getKillCount then reports 12. Other entities keep a
     * single counter in their persistent data.
     */
    private static void addKillCount(LivingEntity entity, String killKey, int increment) {
        if (entity instanceof Player) {
            for (CardItemWrapper wrapper : getAllCardStacks(entity, killKey.equals("empress_kills") ? EMPRESS_CARD_ID : DEATH_CARD_ID)) {
                int current = getKillCountFromStack(wrapper.stack, killKey);
                setKillCountInStack(wrapper.stack, killKey, current + increment);
                if (wrapper.save != null) wrapper.save.run();
            }
        } else {
            CompoundTag data = entity.getPersistentData();
            int current = data.m_128451_(killKey);
            data.m_128405_(killKey, current + increment);
        }
    }

    /**
     * The bonus is coefficient times kills raised to exponent, scaled by the player's Death
     * damage_multiplier temporary modifier, capped, then added as a MULTIPLY_BASE modifier. With
     * coefficient 0.01, exponent 0.5 and 25 kills, the bonus is 0.01 × 5 = 0.05, a 5% rise in base
     * value.
     */
    private static void updateDeathDamageModifier(LivingEntity entity, int totalKills) {
        var attr = entity.m_21051_(Attributes.f_22281_);
        if (attr == null) return;

        // Removing first means zero kills leaves no modifier, and any other count replaces the old
        // one.
        attr.m_22120_(DEATH_DAMAGE_MODIFIER_UUID);

        if (totalKills > 0) {
            double exponent = Config.getDeathDamagePowerExponent();
            double coefficient = Config.getDeathDamagePowerCoefficient();
            double bonus = coefficient * Math.pow(totalKills, exponent);

            if (entity instanceof Player) {
                double mod = getCurrentModifier((Player) entity, DEATH_CARD_ID, "damage_multiplier");
                bonus *= mod;
            }

            double maxBonus = Config.getDeathDamageBonusMax();
            // A negative configured maximum disables the cap.
            if (maxBonus >= 0 && bonus > maxBonus) {
                bonus = maxBonus;
            }
            attr.m_22118_(new AttributeModifier(
                    DEATH_DAMAGE_MODIFIER_UUID,
                    "Death Card Damage Bonus",
                    bonus,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * Computes an ADDITION bonus of floor(coefficient × kills^exponent), capped by the configured
     * maximum unless that maximum is negative. With coefficient 0.5, exponent 1 and 7 kills, the
     * raw 3.5 becomes +3.
     */
    private static void updateEmpressHealthBonus(LivingEntity entity, int totalKills) {
        if (totalKills <= 0) {
            removeModifier(entity, Attributes.f_22276_, EMPRESS_HEALTH_MODIFIER_UUID);
            return;
        }
        double coefficient = Config.getEmpressHealthPowerCoefficient();
        double exponent = Config.getEmpressHealthPowerExponent();
        double rawBonus = coefficient * Math.pow(totalKills, exponent);
        int healthBonus = (int) Math.floor(rawBonus);
        double maxBonus = Config.getEmpressHealthBonusMax();
        if (maxBonus >= 0 && healthBonus > maxBonus) {
            healthBonus = (int) maxBonus;
        }
        var attr = entity.m_21051_(Attributes.f_22276_);
        if (attr != null) {
            attr.m_22120_(EMPRESS_HEALTH_MODIFIER_UUID);
            // A bonus that floors to 0, such as a raw 0.8, leaves no modifier after the removal
            // above.
            if (healthBonus > 0) {
                attr.m_22118_(new AttributeModifier(
                        EMPRESS_HEALTH_MODIFIER_UUID,
                        "Empress Health Bonus",
                        healthBonus,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }
    }

    /**
     * Uses the Justice config multiplier, times the player's Justice health_multiplier temporary
     * modifier, as a MULTIPLY_BASE modifier. The value is the same whatever UUID is passed in.
     */
    private static void applyHealthModifier(LivingEntity entity, UUID uuid) {
        double multiplier = Config.getJusticeHealthMultiplier();
        if (entity instanceof Player) {
            double mod = getCurrentModifier((Player) entity, JUSTICE_CARD_ID, "health_multiplier");
            multiplier *= mod;
        }
        var attr = entity.m_21051_(Attributes.f_22276_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Health Bonus",
                    multiplier,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * For players the amount is scaled by the Strength damage_multiplier temporary modifier
     * whatever UUID is passed, so the World nether damage buff, which also uses this method, is
     * scaled by it too.
     */
    private static void applyDamageModifier(LivingEntity entity, UUID uuid, double amount) {
        if (entity instanceof Player) {
            double mod = getCurrentModifier((Player) entity, STRENGTH_CARD_ID, "damage_multiplier");
            amount *= mod;
        }
        var attr = entity.m_21051_(Attributes.f_22281_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Damage Bonus",
                    amount,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * Adds a flat ADDITION modifier, for example +100 for luck100 or +20 for luck20.
     */
    private static void applyLuckModifier(LivingEntity entity, UUID uuid, double value) {
        var attr = entity.m_21051_(Attributes.f_22286_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Luck Bonus",
                    value,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    /**
     * The Star config multiplier, scaled by the Star temporary modifier, is used for both the Star
     * card and the Magician speedAttack result.
     */
    private static void applyAttackSpeedModifier(LivingEntity entity, UUID uuid) {
        double multiplier = Config.getStarAttackSpeedMultiplier();
        if (entity instanceof Player) {
            double mod = getCurrentModifier((Player) entity, STAR_CARD_ID, "attack_speed_multiplier");
            multiplier *= mod;
        }
        var attr = entity.m_21051_(Attributes.f_22283_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Attack Speed Bonus",
                    multiplier,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * The World speed_multiplier temporary modifier scales every caller's value, including the
     * Magician speedAttack 0.2. With a temporary multiplier of 1.5 that becomes 0.3.
     */
    private static void applySpeedModifier(LivingEntity entity, UUID uuid, double multiplier) {
        if (entity instanceof Player) {
            double mod = getCurrentModifier((Player) entity, WORLD_CARD_ID, "speed_multiplier");
            multiplier *= mod;
        }
        var attr = entity.m_21051_(Attributes.f_22279_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Speed Bonus",
                    multiplier,
                    AttributeModifier.Operation.MULTIPLY_BASE
            ));
        }
    }

    /**
     * Adds a flat ADDITION modifier under the given UUID after removing any previous one.
     */
    private static void applyArmorModifier(LivingEntity entity, UUID uuid, double amount) {
        var attr = entity.m_21051_(Attributes.f_22284_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(
                    uuid,
                    "Tarot Armor Bonus",
                    amount,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    /**
     * Does nothing when the entity lacks the attribute, so callers need not check first.
     */
    private static void removeModifier(LivingEntity entity, Attribute attribute, UUID uuid) {
        var attr = entity.m_21051_(attribute);
        if (attr != null) {
            attr.m_22120_(uuid);
        }
    }

    private static void repairEntityEquipment(LivingEntity entity) {
        for (ItemStack stack : entity.m_6168_()) {
            repairItem(stack);
        }
        repairItem(entity.m_21205_());
        repairItem(entity.m_21206_());
    }

    /**
     * Lowers the m_41773_ value by one when the stack passes m_41763_ and the value is above zero.
     * With Temperance this happens once for each piece every 20 ticks.
     */
    private static void repairItem(ItemStack stack) {
        if (!stack.m_41619_() && stack.m_41763_() && stack.m_41773_() > 0) {
            stack.m_41721_(stack.m_41773_() - 1);
        }
    }

    /**
     * Returns the registry name as "namespace:path", or an empty string for stacks that pass
     * m_41619_ or items without a registry key. This lets callers use startsWith checks without
     * null tests.
     */
    private static String getItemId(ItemStack stack) {
        if (stack.m_41619_()) return "";
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null ? key.toString() : "";
    }

    /**
     * Takes everything after the first colon. An id without a colon comes back whole, because
     * indexOf then gives -1 and substring starts at 0.
     */
    private static String getConfigKey(String fullId) {
        return fullId.substring(fullId.indexOf(':') + 1);
    }

    /**
     * Returns null at once for an empty id, the value stored when no Magician effect is active,
     * without loading the pool. Otherwise the first entry with that id wins, so a duplicated id
     * resolves to the earliest of the built-in, config and API entries.
     */
    private static MagicianEffectInfo findEffectById(String id) {
        if (id.isEmpty()) return null;
        // 确保列表已加载
        ensureMagicianEffectsLoaded();
        for (MagicianEffectInfo info : MAGICIAN_ALL_EFFECTS) {
            if (info.id.equals(id)) return info;
        }
        return null;
    }

    /**
     * Gives the translation key shown in the Magician tooltip. Built-ins map to this mod's keys,
     * and other ids use the registered effect's m_19481_ key, or the raw id when nothing is
     * registered under it.
     */
    private static String getMagicianEffectDisplayNameKey(String effectId) {
        return switch (effectId) {
            case "luck100" -> "effect.tarot_card_plus.magician.luck100";
            case "speedAttack" -> "effect.tarot_card_plus.magician.speed_attack";
            case "infiniteApple" -> "effect.tarot_card_plus.magician.infinite_apple";
            case "crit" -> "effect.tarot_card_plus.magician.crit";
            case "turtleMaster" -> "effect.tarot_card_plus.magician.turtle_master";
            case "luck20" -> "effect.tarot_card_plus.magician.luck20";
            default -> {
                ResourceLocation loc = ResourceLocation.m_135820_(effectId);
                if (loc != null) {
                    MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(loc);
                    if (effect != null) {
                        yield effect.m_19481_();
                    }
                }
                yield effectId;
            }
        };
    }

    /**
     * Draws a Magician effect at random. infiniteApple is never drawn, because it is granted
     * separately as a permanent flag.
     */
    private static MagicianEffectInfo selectRandomMagicianTempEffect(LivingEntity entity) {
        ensureMagicianEffectsLoaded();
        Scoreboard scoreboard = null;
        if (entity instanceof Player) {
            scoreboard = ((Player) entity).m_36329_();
        }
        List<MagicianEffectInfo> available = new ArrayList<>();
        for (MagicianEffectInfo info : MAGICIAN_ALL_EFFECTS) {
            if (info.id.equals("infiniteApple")) continue;
            if (scoreboard != null) {
                // A player can turn an effect off with a scoreboard objective named "magician_"
                // plus the id with colons replaced by underscores. For example "some:effect" is
                // looked up as "magician_some_effect".
                String objectiveName = "magician_" + info.id.replace(":", "_");
                Objective obj = scoreboard.m_83477_(objectiveName);
                if (obj != null) {
                    // Any nonzero score for the entity excludes the effect. A missing objective or
                    // a score of 0 keeps it in the draw.
                    int score = scoreboard.m_83471_(entity.m_6302_(), obj).m_83400_();
                    if (score != 0) continue;
                }
            }
            available.add(info);
        }
        // When every effect is excluded, the first non-infiniteApple entry is used anyway, so a
        // holder always has some effect.
        if (available.isEmpty()) {
            return MAGICIAN_ALL_EFFECTS.stream().filter(e -> !e.id.equals("infiniteApple")).findFirst().orElse(MAGICIAN_ALL_EFFECTS.get(0));
        }
        // Each remaining effect is equally likely to be drawn.
        return available.get(entity.m_217043_().m_188503_(available.size()));
    }

    /**
     * Applies a drawn effect and tells a ServerPlayer about it. Built-in ids use fixed modifiers
     * or flags, and any other id is applied as the mob effect from getEffect with its own duration
     * and amplifier.
     */
    private static void applyMagicianTempEffect(LivingEntity entity, MagicianEffectInfo effect) {
        switch (effect.id) {
            case "luck100" -> applyLuckModifier(entity, MAGICIAN_LUCK_100_UUID, 100.0);
            case "speedAttack" -> {
                applySpeedModifier(entity, MAGICIAN_SPEED_UUID, 0.2);
                applyAttackSpeedModifier(entity, MAGICIAN_ATTACK_SPEED_UUID);
            }
            case "infiniteApple" -> {
            }
            case "crit" -> {
                // This flag is read by onLivingHurt, which gives a 30% chance of doubling the
                // holder's outgoing damage.
                entity.getPersistentData().m_128379_(MAGICIAN_CRIT_FLAG, true);
            }
            case "turtleMaster" -> {
                // Both effects last 2400 ticks, one full Magician rotation, with amplifiers 3 and
                // 2.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2400, 3));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2400, 2));
            }
            case "luck20" -> applyLuckModifier(entity, MAGICIAN_LUCK_20_UUID, 20.0);
            default -> {
                MobEffect mobEffect = effect.getEffect();
                if (mobEffect != null) {
                    // Extra effects are applied with the m_7292_ call and the flags false, false,
                    // true from this MobEffectInstance constructor.
                    entity.m_7292_(new MobEffectInstance(mobEffect, effect.duration, effect.amplifier, false, false, true));
                }
            }
        }
        // Only a ServerPlayer is messaged. The actionbar and chat copies are sent independently,
        // each gated by its own config switch.
        if (entity instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) entity;
            Component message;
            if (effect.isExtra) {
                Component effectName = Component.m_237115_(effect.getEffect().m_19481_());
                message = Component.m_237110_("message.tarot_card_plus.magician.extra_effect", effectName)
                        .m_130940_(ChatFormatting.GREEN);
            } else {
                String key = switch (effect.id) {
                    case "luck100" -> "message.tarot_card_plus.magician.luck100";
                    case "speedAttack" -> "message.tarot_card_plus.magician.speed_attack";
                    case "crit" -> "message.tarot_card_plus.magician.crit";
                    case "turtleMaster" -> "message.tarot_card_plus.magician.turtle_master";
                    case "luck20" -> "message.tarot_card_plus.magician.luck20";
                    default -> "message.tarot_card_plus.magician.unknown";
                };
                message = Component.m_237115_(key).m_130940_(ChatFormatting.GREEN);
            }
            if (Config.isMagicianEffectActionbarMessageEnabled()) {
                serverPlayer.m_5661_(message, true);
            }
            if (Config.isMagicianEffectChatMessageEnabled()) {
                serverPlayer.m_5661_(message, false);
            }
        }
    }

    /**
     * Undoes an effect by id, mirroring applyMagicianTempEffect. Mob effects are removed by type,
     * so one of that type applied from any other source is removed too.
     */
    private static void removeMagicianTempEffect(LivingEntity entity, MagicianEffectInfo effect) {
        switch (effect.id) {
            case "luck100" -> removeModifier(entity, Attributes.f_22286_, MAGICIAN_LUCK_100_UUID);
            case "speedAttack" -> {
                removeModifier(entity, Attributes.f_22279_, MAGICIAN_SPEED_UUID);
                removeModifier(entity, Attributes.f_22283_, MAGICIAN_ATTACK_SPEED_UUID);
            }
            case "infiniteApple" -> {
            }
            case "crit" -> {
                entity.getPersistentData().m_128473_(MAGICIAN_CRIT_FLAG);
            }
            case "turtleMaster" -> {
                entity.m_21195_(MobEffects.f_19597_);
                entity.m_21195_(MobEffects.f_19606_);
            }
            case "luck20" -> removeModifier(entity, Attributes.f_22286_, MAGICIAN_LUCK_20_UUID);
            default -> {
                MobEffect mobEffect = effect.getEffect();
                if (mobEffect != null) {
                    entity.m_21195_(mobEffect);
                }
            }
        }
    }

    /**
     * The same removal keyed by the integer codes instead of an effect entry.
     */
    private static void removeMagicianTempEffect(Player player, int effect) {
        switch (effect) {
            case EFFECT_LUCK_100 -> removeModifier(player, Attributes.f_22286_, MAGICIAN_LUCK_100_UUID);
            case EFFECT_SPEED_ATTACK -> {
                removeModifier(player, Attributes.f_22279_, MAGICIAN_SPEED_UUID);
                removeModifier(player, Attributes.f_22283_, MAGICIAN_ATTACK_SPEED_UUID);
            }
            case EFFECT_TURTLE_MASTER -> {
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19606_);
            }
            case EFFECT_CRIT -> {
                player.getPersistentData().m_128473_(MAGICIAN_CRIT_FLAG);
            }
            case EFFECT_LUCK_20 -> removeModifier(player, Attributes.f_22286_, MAGICIAN_LUCK_20_UUID);
        }
    }

    /**
     * The effect list is rebuilt, external effects kept, and every eligible online player
     * immediately gets a fresh random effect with its timer reset.
     */
    public static void onConfigReload() {
        // The pool is rebuilt from scratch. Because built-ins come first, findEffectById still
        // resolves their ids after a reload. A config extra removed from the list is no longer
        // found, so it is not removed by id below.
        MAGICIAN_ALL_EFFECTS.clear();
        initBuiltinEffects();
        loadExtraEffects();
        MAGICIAN_ALL_EFFECTS.addAll(EXTERNAL_MAGICIAN_EFFECTS);
        reloadExtraDimensionEffects();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (getEntityCards(player).contains(MAGICIAN_CARD_ID) && canEntityUseCard(player, MAGICIAN_CARD_ID)) {
                CompoundTag data = player.getPersistentData();
                if (!data.m_128471_("tarot_card_plus:infinite_apple")) {
                    data.m_128379_("tarot_card_plus:infinite_apple", true);
                }
                // The old effect is removed before the new one is applied, so a redraw of the same
                // luck or speed effect ends with exactly one modifier set.
                String currentId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                MagicianEffectInfo currentEffect = findEffectById(currentId);
                if (currentEffect != null) {
                    removeMagicianTempEffect(player, currentEffect);
                }
                MagicianEffectInfo newEffect = selectRandomMagicianTempEffect(player);
                applyMagicianTempEffect(player, newEffect);
                data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, newEffect.id);
                data.m_128405_(MAGICIAN_TIMER_KEY, 0);
            }
        }
    }

    /**
     * Counts as an ally: the source itself, any target with the is_ally persistent flag, or a
     * target on the same PlayerTeam of the server scoreboard, found by scoreboard name. A source
     * with no team matches only itself and is_ally targets.
     */
    private static boolean isAlly(LivingEntity source, LivingEntity target) {
        if (source == target) return true;
        if (target.getPersistentData().m_128471_("is_ally")) return true;
        Scoreboard scoreboard = source.m_9236_().m_7654_().m_129896_();
        PlayerTeam team = scoreboard.m_83500_(source.m_6302_());
        if (team != null) {
            PlayerTeam targetTeam = scoreboard.m_83500_(target.m_6302_());
            if (targetTeam == team) return true;
        }
        return false;
    }

    /**
     * Counts allies, other than the entity itself, among living entities inside its bounding box
     * grown by 16 blocks in every direction.
     */
    private static int countAllies(LivingEntity entity) {
        int count = 0;
        double range = 16.0;
        java.util.List<LivingEntity> nearby = entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(range));
        for (LivingEntity other : nearby) {
            if (other == entity) continue;
            if (isAlly(entity, other)) count++;
        }
        return count;
    }

    /**
     * Each ally adds 0.02 to both MULTIPLY_BASE modifiers. Five allies give 0.10 to the f_22281_
     * and f_22285_ attributes, and with no allies both modifiers are simply removed.
     */
    private static void updateEmperorAlliesBonus(LivingEntity entity) {
        int allyCount = countAllies(entity);
        double bonusDamage = allyCount * 0.02;
        double bonusToughness = allyCount * 0.02;
        var damageAttr = entity.m_21051_(Attributes.f_22281_);
        var toughnessAttr = entity.m_21051_(Attributes.f_22285_);
        if (damageAttr != null) {
            damageAttr.m_22120_(EMPEROR_ALLY_DAMAGE_UUID);
            if (allyCount > 0) {
                damageAttr.m_22118_(new AttributeModifier(
                        EMPEROR_ALLY_DAMAGE_UUID,
                        "Emperor Ally Bonus",
                        bonusDamage,
                        AttributeModifier.Operation.MULTIPLY_BASE
                ));
            }
        }
        if (toughnessAttr != null) {
            toughnessAttr.m_22120_(EMPEROR_ALLY_TOUGHNESS_UUID);
            if (allyCount > 0) {
                toughnessAttr.m_22118_(new AttributeModifier(
                        EMPEROR_ALLY_TOUGHNESS_UUID,
                        "Emperor Ally Toughness",
                        bonusToughness,
                        AttributeModifier.Operation.MULTIPLY_BASE
                ));
            }
        }
    }

    /**
     * A missing key reads as false, so the first toggle turns loot on. onPlayerLoad defaults the
     * key to true for players.
     */
    public static void toggleEmperorLoot(Player player) {
        CompoundTag data = player.getPersistentData();
        boolean current = data.m_128471_(EMPEROR_LOOT_ENABLED_KEY);
        data.m_128379_(EMPEROR_LOOT_ENABLED_KEY, !current);
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            Component msg = Component.m_237115_("message.tarot_card_plus.emperor_loot." + (!current ? "enabled" : "disabled"))
                    .m_130940_(ChatFormatting.GREEN);
            serverPlayer.m_5661_(msg, true);
        }
    }

    /**
     * While the holder's health is above half of its maximum, each hit's damage is added to the
     * card's recorded total. The first hit taken at or below half arms the card with 5 bonus
     * attacks and an expiry 600 ticks later, and that hit's damage is not recorded.
     */
    private static void processHangedManHurt(LivingEntity entity, ItemStack card, LivingHurtEvent event) {
        CompoundTag modTag = card.m_41698_("tarot_card_plus");
        boolean triggered = modTag.m_128471_(HANGED_TRIGGERED);
        if (!triggered) {
            float currentHealth = entity.m_21223_();
            float maxHealth = entity.m_21233_();
            // Health is read before this hit is subtracted, because LivingHurtEvent fires before
            // damage is applied. With a maximum of 20, a 4-damage hit at 15 health is recorded,
            // while any hit arriving at 10 health arms the card.
            if (currentHealth > maxHealth * 0.5f) {
                float damage = event.getAmount();
                float recorded = modTag.m_128457_(HANGED_RECORDED);
                modTag.m_128350_(HANGED_RECORDED, recorded + damage);
            } else {
                modTag.m_128379_(HANGED_TRIGGERED, true);
                modTag.m_128405_(HANGED_ATTACKS_LEFT, 5);
                modTag.m_128356_(HANGED_EXPIRE_TIME, entity.m_9236_().m_46467_() + 600);
            }
        }
    }

    /**
     * Parses entries of the form "dimension,type,value", for example
     * "some:dim,damage_multiplier,1.5". An entry that does not split into exactly three fields,
     * has an unparsable dimension or has a non-numeric value is skipped. A later entry for the
     * same dimension and type overwrites the earlier one.
     */
    public static void reloadExtraDimensionEffects() {
        EXTRA_DIMENSION_EFFECTS.clear();
        List<String> entries = Config.getWorldExtraDimensionEffects();
        for (String entry : entries) {
            String[] parts = entry.split(",");
            if (parts.length != 3) continue;
            ResourceLocation dim = ResourceLocation.m_135820_(parts[0].trim());
            if (dim == null) continue;
            String type = parts[1].trim();
            double value;
            try {
                value = Double.parseDouble(parts[2].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            EXTRA_DIMENSION_EFFECTS.computeIfAbsent(dim, k -> new HashMap<>()).put(type, value);
        }
    }

    /**
     * True only when the World card is in the cached set and the entity is allowed to use it.
     */
    public static boolean hasWorldCard(LivingEntity entity) {
        return getEntityCards(entity).contains(WORLD_CARD_ID) && canEntityUseCard(entity, WORLD_CARD_ID);
    }

    /**
     * Spends one of an armed Hanged Man card's bonus attacks on the victim, dealing half the
     * recorded damage as a separate hit of type DamageTypes.f_286979_ caused by the holder.
     */
    private static void processHangedManAttack(LivingEntity entity, ItemStack card, LivingHurtEvent event) {
        // The bonus hit uses this damage type with the holder as cause, so skipping such hits
        // stops a bonus hit from triggering another bonus.
        if (event.getSource().m_276093_(DamageTypes.f_286979_) && event.getSource().m_7639_() == entity) {
            return;
        }

        // The key combines holder, card, victim and game time, so the same card adds a bonus to
        // the same victim at most once in a tick while the key is cached.
        String eventKey = entity.m_20148_().toString() + "_" + card.hashCode() + "_" + event.getEntity().hashCode() + "_" + entity.m_9236_().m_46467_();
        if (processedAttacks.getIfPresent(eventKey) != null) {
            return;
        }

        CompoundTag modTag = card.m_41737_("tarot_card_plus");
        if (modTag == null) return;

        boolean triggered = modTag.m_128471_(HANGED_TRIGGERED);
        if (!triggered) return;

        int attacksLeft = modTag.m_128451_(HANGED_ATTACKS_LEFT);
        if (attacksLeft <= 0) return;

        float recorded = modTag.m_128457_(HANGED_RECORDED);
        // The extra damage is half the recorded total. With 7 damage recorded, each of the five
        // attacks adds 3.5.
        float extraDamage = recorded / 2.0f;
        if (extraDamage > 0) {
            // The key is stored only when there is damage to deal, so a card with nothing recorded
            // uses neither attacks nor keys.
            processedAttacks.put(eventKey, Boolean.TRUE);

            // The count drops before the hit is dealt, so the sixth attack after arming finds 0
            // and returns above.
            modTag.m_128405_(HANGED_ATTACKS_LEFT, attacksLeft - 1);

            // The hit is handed to the server's executor, and both the holder and the victim must
            // pass m_6084_ when it runs.
            entity.m_20194_().execute(() -> {
                if (entity.m_6084_() && event.getEntity().m_6084_()) {
                    Holder<DamageType> damageType = entity.m_9236_().m_9598_()
                            .m_175515_(Registries.f_268580_)
                            .m_246971_(DamageTypes.f_286979_);
                    DamageSource trueDamageSource = new DamageSource(damageType, entity);
                    event.getEntity().m_6469_(trueDamageSource, extraDamage);
                }
            });
        }
    }

    /**
     * Once the world time reaches the expiry, unspent attacks turn into healing equal to the full
     * recorded damage. With 2 attacks left and 7 recorded, the holder heals 7. All four keys are
     * then cleared so recording starts over, and true is returned so the caller saves the stack.
     */
    private static boolean checkHangedManTimeout(LivingEntity entity, ItemStack card) {
        CompoundTag modTag = card.m_41737_("tarot_card_plus");
        if (modTag == null) return false;
        if (modTag.m_128471_(HANGED_TRIGGERED)) {
            long expireTime = modTag.m_128454_(HANGED_EXPIRE_TIME);
            long currentTime = entity.m_9236_().m_46467_();
            if (currentTime >= expireTime) {
                int attacksLeft = modTag.m_128451_(HANGED_ATTACKS_LEFT);
                float recorded = modTag.m_128457_(HANGED_RECORDED);
                if (attacksLeft > 0 && recorded > 0) {
                    entity.m_5634_(recorded);
                }
                modTag.m_128473_(HANGED_TRIGGERED);
                modTag.m_128473_(HANGED_ATTACKS_LEFT);
                modTag.m_128473_(HANGED_EXPIRE_TIME);
                modTag.m_128473_(HANGED_RECORDED);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up the lasting part of a card when it is first seen. Cards without a case here, such as
     * Hermit, Lovers, Temperance or Judgement, act only through the tick or combat handlers.
     * Nothing is applied when the entity may not use the card.
     */
    private static void applyCardEffect(LivingEntity entity, String cardId) {
        if (!canEntityUseCard(entity, cardId)) {
            return;
        }
        switch (cardId) {
            case DEATH_CARD_ID -> {
                // Kills are summed from every Death stack for players, so the bonus reflects all
                // copies as soon as the card appears.
                int kills = getKillCount(entity, "death_kills");
                updateDeathDamageModifier(entity, kills);
            }
            case JUSTICE_CARD_ID -> applyHealthModifier(entity, JUSTICE_HEALTH_MODIFIER_UUID);
            case STRENGTH_CARD_ID -> applyDamageModifier(entity, STRENGTH_DAMAGE_MODIFIER_UUID, Config.getStrengthDamageMultiplier());
            case TOWER_CARD_ID -> {
                if (entity instanceof Player player) {
                    // Runs only when the level's f_46443_ flag is false; it sets f_35936_ on the
                    // player's abilities and then calls m_6885_.
                    if (!player.m_9236_().f_46443_) {
                        player.m_150110_().f_35936_ = true;
                        player.m_6885_();
                    }
                }
            }
            case MAGICIAN_CARD_ID -> {
                CompoundTag data = entity.getPersistentData();
                // The infinite-apple flag and its message are handled once; the flag then stays
                // set until the card is removed.
                if (!data.m_128471_("tarot_card_plus:infinite_apple")) {
                    data.m_128379_("tarot_card_plus:infinite_apple", true);
                    if (entity instanceof ServerPlayer) {
                        ServerPlayer serverPlayer = (ServerPlayer) entity;
                        Component msg = Component.m_237115_("message.tarot_card_plus.magician.infinite_apple").m_130940_(ChatFormatting.GREEN);
                        if (Config.isMagicianEffectActionbarMessageEnabled()) {
                            serverPlayer.m_5661_(msg, true);
                        }
                        if (Config.isMagicianEffectChatMessageEnabled()) {
                            serverPlayer.m_5661_(msg, false);
                        }
                    }
                }
                String currentEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                // A new effect is drawn only when none is stored, so a holder whose data survived
                // a rejoin keeps its current effect and timer.
                if (currentEffectId.isEmpty()) {
                    MagicianEffectInfo newEffect = selectRandomMagicianTempEffect(entity);
                    applyMagicianTempEffect(entity, newEffect);
                    data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, newEffect.id);
                    data.m_128405_(MAGICIAN_TIMER_KEY, 0);
                }
            }
            case STAR_CARD_ID -> applyAttackSpeedModifier(entity, STAR_ATTACK_SPEED_MODIFIER_UUID);
            case WORLD_CARD_ID -> {
                applySpeedModifier(entity, WORLD_SPEED_MODIFIER_UUID, 0.2);
                // The glow toggle defaults to on the first time only. After that, the value chosen
                // with toggleWorldGlow is kept.
                if (!entity.getPersistentData().m_128441_(WORLD_GLOW_ENABLED_KEY)) {
                    entity.getPersistentData().m_128379_(WORLD_GLOW_ENABLED_KEY, true);
                }
            }
            case EMPRESS_CARD_ID -> {
                int kills = getKillCount(entity, "empress_kills");
                updateEmpressHealthBonus(entity, kills);
            }
            case DEVIL_CARD_ID -> {
                entity.getPersistentData().m_128379_(DEVIL_SWIMMING_TAG, true);
            }
            case EMPEROR_CARD_ID -> {
                // At apply time only players get the ally bonus, but the tick handler refreshes it
                // for any entity holding the card.
                if (entity instanceof Player) {
                    updateEmperorAlliesBonus(entity);
                }
            }
        }
    }

    /**
     * Undoes what applyCardEffect set up and clears related persistent state. The stack argument
     * is used only by the Hanged Man case, and both calls in this class pass null, so that case
     * clears nothing when called from them.
     */
    private static void removeCardEffect(LivingEntity entity, String cardId, ItemStack stack) {
        switch (cardId) {
            case DEATH_CARD_ID -> removeModifier(entity, Attributes.f_22281_, DEATH_DAMAGE_MODIFIER_UUID);
            case JUSTICE_CARD_ID -> removeModifier(entity, Attributes.f_22276_, JUSTICE_HEALTH_MODIFIER_UUID);
            case STRENGTH_CARD_ID -> removeModifier(entity, Attributes.f_22281_, STRENGTH_DAMAGE_MODIFIER_UUID);
            case FOOL_CARD_ID -> removeModifier(entity, Attributes.f_22284_, FOOL_ARMOR_MODIFIER_UUID);
            case HANGED_MAN_CARD_ID -> {
                if (stack != null && entity instanceof Player) {
                    CompoundTag modTag = stack.m_41737_("tarot_card_plus");
                    if (modTag != null) {
                        modTag.m_128473_(HANGED_TRIGGERED);
                        modTag.m_128473_(HANGED_ATTACKS_LEFT);
                        modTag.m_128473_(HANGED_EXPIRE_TIME);
                        modTag.m_128473_(HANGED_RECORDED);
                    }
                }
            }
            case TOWER_CARD_ID -> {
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    if (!player.m_9236_().f_46443_) {
                        // Both f_35936_ and f_35935_ are reset, and m_6885_ is called again.
                        player.m_150110_().f_35936_ = false;
                        player.m_150110_().f_35935_ = false;
                        player.m_6885_();
                    }
                }
            }
            case MAGICIAN_CARD_ID -> {
                CompoundTag data = entity.getPersistentData();
                // Mirrors the tick-time cleanup: the apple flag, the active effect, the timer and
                // the crit flag are all cleared.
                data.m_128473_("tarot_card_plus:infinite_apple");
                String oldEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                MagicianEffectInfo oldEffect = findEffectById(oldEffectId);
                if (oldEffect != null) {
                    removeMagicianTempEffect(entity, oldEffect);
                }
                data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, "");
                data.m_128405_(MAGICIAN_TIMER_KEY, 0);
                data.m_128473_(MAGICIAN_CRIT_FLAG);
            }
            case STAR_CARD_ID -> removeModifier(entity, Attributes.f_22283_, STAR_ATTACK_SPEED_MODIFIER_UUID);
            // Clearing the nether keys also resets the resurrection cooldown, so the card gives a
            // fresh resurrection when it is next acquired.
            case WORLD_CARD_ID -> {
                removeModifier(entity, Attributes.f_22279_, WORLD_SPEED_MODIFIER_UUID);
                entity.getPersistentData().m_128473_(WORLD_DAMAGE_BUFF_KEY);
                entity.getPersistentData().m_128473_(WORLD_LAST_TARGET);
                entity.getPersistentData().m_128473_(WORLD_COOLDOWN_KEY);
                entity.getPersistentData().m_128473_(WORLD_RESURRECTED_KEY);
                entity.getPersistentData().m_128473_(WORLD_RESURRECTED_TIME);
                entity.getPersistentData().m_128473_(WORLD_PHASE_KEY);
                entity.getPersistentData().m_128473_(WORLD_NETHER_RESURRECT_COOLDOWN);
                entity.getPersistentData().m_128473_(WORLD_NETHER_BUFF_ACTIVE);
                entity.getPersistentData().m_128473_(WORLD_NETHER_BUFF_END_TIME);
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    player.getPersistentData().m_128473_(WORLD_GLOW_ENABLED_KEY);
                    // f_19619_ is removed from every living entity within 16 blocks of the player,
                    // including any that got it from another source.
                    player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(16.0))
                            .forEach(e -> e.m_21195_(MobEffects.f_19619_));
                }
                removeModifier(entity, Attributes.f_22281_, WORLD_NETHER_DAMAGE_UUID);
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    // f_19794_ is reset to false unless the player passes m_5833_.
                    if (!player.m_5833_()) {
                        player.f_19794_ = false;
                    }
                }
            }
            case EMPRESS_CARD_ID -> removeModifier(entity, Attributes.f_22276_, EMPRESS_HEALTH_MODIFIER_UUID);
            case DEVIL_CARD_ID -> {
                entity.getPersistentData().m_128473_(DEVIL_SWIMMING_TAG);
                entity.getPersistentData().m_128473_(DEVIL_ACCUMULATED_HEAL);
                entity.getPersistentData().m_128473_(DEVIL_ACCUMULATED_REFLECT);
            }
            case EMPEROR_CARD_ID -> {
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    var damageAttr = player.m_21051_(Attributes.f_22281_);
                    var toughnessAttr = player.m_21051_(Attributes.f_22285_);
                    if (damageAttr != null) damageAttr.m_22120_(EMPEROR_ALLY_DAMAGE_UUID);
                    if (toughnessAttr != null) toughnessAttr.m_22120_(EMPEROR_ALLY_TOUGHNESS_UUID);
                }
            }
            // Chariot has nothing to undo, because it only acts when drops are generated.
            case CHARIOT_CARD_ID -> {
            }
        }
    }

    /**
     * Refreshes the unlocked flag on every tarot card the player carries in the three inventory
     * lists and the Curios slots. Decks are walked slot by slot through syncDeckCardsUnlockStatus.
     */
    private static void syncCardUnlockStatus(Player player) {
        List<ItemStack> allStacks = new ArrayList<>();
        allStacks.addAll(player.m_150109_().f_35974_);
        allStacks.addAll(player.m_150109_().f_35975_);
        allStacks.addAll(player.m_150109_().f_35976_);
        CuriosApi.getCuriosInventory(player).ifPresent(curios -> {
            IItemHandlerModifiable equippedCurios = curios.getEquippedCurios();
            for (int i = 0; i < equippedCurios.getSlots(); i++) {
                allStacks.add(equippedCurios.getStackInSlot(i));
            }
        });

        for (ItemStack stack : allStacks) {
            String id = getItemId(stack);
            if (!id.startsWith("tarotcards:")) continue;
            if (DECK_CARD_ID.equals(id)) {
                syncDeckCardsUnlockStatus(player, stack);
            } else {
                updateSingleCardUnlockStatus(player, stack, id);
            }
        }
    }

    /**
     * A card is unlocked when its config key needs no permission, or when the scoreboard objective
     * "tarot_" plus the key exists and the player's score in it is at least 1. For example, the
     * Sun checks "tarot_the_sun".
     */
    private static void updateSingleCardUnlockStatus(Player player, ItemStack cardStack, String cardId) {
        String key = getConfigKey(cardId);
        boolean requiresPerm = Config.requiresPermission(key);
        boolean shouldUnlock = !requiresPerm ||
                (player.m_36329_().m_83477_("tarot_" + key) != null &&
                        player.m_36329_().m_83471_(player.m_6302_(), player.m_36329_().m_83477_("tarot_" + key)).m_83400_() >= 1);

        CompoundTag modTag = cardStack.m_41698_("tarot_card_plus");
        // The flag is written only when it differs, so unchanged cards are not modified every
        // second.
        if (modTag.m_128471_(UNLOCKED_TAG) != shouldUnlock) {
            modTag.m_128379_(UNLOCKED_TAG, shouldUnlock);
        }
    }

    /**
     * The same unlock rule applied to each card in a deck through the item-handler capability. A
     * deck without the capability is left alone.
     */
    private static void syncDeckCardsUnlockStatus(Player player, ItemStack deckStack) {
        LazyOptional<IItemHandler> cap = deckStack.getCapability(ForgeCapabilities.ITEM_HANDLER);
        cap.ifPresent(itemHandler -> {
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                ItemStack cardInDeck = itemHandler.getStackInSlot(i);
                if (cardInDeck.m_41619_()) continue;
                String cardId = getItemId(cardInDeck);
                if (!cardId.startsWith("tarotcards:")) continue;
                String key = getConfigKey(cardId);
                boolean requiresPerm = Config.requiresPermission(key);
                boolean shouldUnlock = !requiresPerm ||
                        (player.m_36329_().m_83477_("tarot_" + key) != null &&
                                player.m_36329_().m_83471_(player.m_6302_(), player.m_36329_().m_83477_("tarot_" + key)).m_83400_() >= 1);

                CompoundTag modTag = cardInDeck.m_41698_("tarot_card_plus");
                if (modTag.m_128471_(UNLOCKED_TAG) != shouldUnlock) {
                    modTag.m_128379_(UNLOCKED_TAG, shouldUnlock);
                    // After a change the slot is emptied and the edited card inserted again, so
                    // the deck's handler holds the updated stack.
                    itemHandler.extractItem(i, itemHandler.getSlotLimit(i), false);
                    itemHandler.insertItem(i, cardInDeck, false);
                }
            }
        });
    }

    /**
     * Turning the glow off also strips f_19619_ from every living entity within GLOW_RADIUS at
     * once, instead of waiting for it to run out.
     */
    public static void toggleWorldGlow(Player player) {
        CompoundTag data = player.getPersistentData();
        boolean current = data.m_128471_(WORLD_GLOW_ENABLED_KEY);
        boolean newState = !current;
        data.m_128379_(WORLD_GLOW_ENABLED_KEY, newState);
        if (!newState) {
            player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS))
                    .forEach(e -> e.m_21195_(MobEffects.f_19619_));
        }
    }

    /**
     * Calls m_6596_ on the inventory, and m_38946_ on the open container when f_36096_ is present.
     */
    private static void syncInventory(Player player) {
        player.m_150109_().m_6596_();
        if (player.f_36096_ != null) {
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Reads the flag that applyCardEffect sets and removeCardEffect clears, so it follows the card
     * set as of the last scan.
     */
    public static boolean hasDevilCard(Player player) {
        return player.getPersistentData().m_128471_(DEVIL_SWIMMING_TAG);
    }

    /**
     * Keeps an endless invisibility effect, with duration -1, on holders who have the toggle on.
     * It is checked every 20 ticks from the tick handler and again immediately on toggle.
     */
    private static void updateHermitEffect(LivingEntity entity) {
        boolean hasHermit = getEntityCards(entity).contains(HERMIT_CARD_ID) && canEntityUseCard(entity, HERMIT_CARD_ID);
        CompoundTag data = entity.getPersistentData();
        boolean enabled = data.m_128441_(HERMIT_ENABLED_KEY) ? data.m_128471_(HERMIT_ENABLED_KEY) : true;

        if (hasHermit && enabled) {
            if (!entity.m_21023_(MobEffects.f_19609_)) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, -1, 0, false, false));
            }
        } else if (entity.m_21124_(MobEffects.f_19609_) != null && entity.m_21124_(MobEffects.f_19609_).m_19557_() == -1) {
            // Only the card's endless invisibility is taken away; a potion's runs its course.
            entity.m_21195_(MobEffects.f_19609_);
        }
    }

    /**
     * Flips the toggle and applies the result at once, without waiting for the next 20-tick check.
     */
    public static void toggleHermitEffect(Player player) {
        CompoundTag data = player.getPersistentData();
        boolean current = data.m_128471_(HERMIT_ENABLED_KEY);
        data.m_128379_(HERMIT_ENABLED_KEY, !current);
        updateHermitEffect(player);
    }

    /**
     * Rescans immediately, outside the 20-tick cycle. Lost cards are removed before new ones are
     * applied, and unlike the tick path each change also posts a CardEquipEvent or
     * CardUnequipEvent.
     */
    public static void refreshEntityCards(LivingEntity entity) {
        Set<String> current = scanEntityCards(entity);
        Set<String> previous = entityOwnedCards.getOrDefault(entity.m_20148_(), Collections.emptySet());

        for (String card : previous) {
            if (!current.contains(card)) {
                removeCardEffect(entity, card, null);
                MinecraftForge.EVENT_BUS.post(new CardEvents.CardUnequipEvent(entity, card));
            }
        }
        for (String card : current) {
            if (!previous.contains(card)) {
                applyCardEffect(entity, card);
                MinecraftForge.EVENT_BUS.post(new CardEvents.CardEquipEvent(entity, card));
            }
        }
        entityOwnedCards.put(entity.m_20148_(), current);
    }

    public static TemporaryModifierHandle addTemporaryCardModifier(Player player, String cardId, String effectKey, double multiplier, int durationTicks) {
        UUID playerId = player.m_20148_();
        // The expiry is the current game time plus the duration, so 200 ticks added at tick 1000
        // counts up to tick 1200. A duration of -1 never expires.
        long expiry = durationTicks == -1 ? -1 : player.m_9236_().m_46467_() + durationTicks;
        TempModifier mod = new TempModifier();
        mod.multiplier = multiplier;
        mod.expiryTick = expiry;
        mod.handleId = UUID.randomUUID();
        TEMP_MODIFIERS
                .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(cardId, k -> new ConcurrentHashMap<>())
                .put(effectKey, mod);
        // The card set is refreshed, and a card already held is applied again so the attribute
        // takes the new multiplier.
        refreshEntityCards(player);
        if (getEntityCards(player).contains(cardId)) applyCardEffect(player, cardId);
        // The handle records the player, card, key and handleId that removeTemporaryModifier needs
        // to find and match this entry.
        return new TemporaryModifierHandleImpl(playerId, cardId, effectKey, mod.handleId);
    }

    /**
     * Removes the handle's modifier, prunes empty maps and, if the player is online, reapplies the
     * card so the attribute loses the multiplier.
     */
    public static void removeTemporaryModifier(TemporaryModifierHandle handle) {
        if (handle instanceof TemporaryModifierHandleImpl) {
            TemporaryModifierHandleImpl impl = (TemporaryModifierHandleImpl) handle;
            Map<String, Map<String, TempModifier>> playerMap = TEMP_MODIFIERS.get(impl.getPlayerId());
            if (playerMap != null) {
                Map<String, TempModifier> cardMap = playerMap.get(impl.getCardId());
                if (cardMap != null) {
                    // Only this handle's modifier goes; a newer one under the same key stays.
                    cardMap.computeIfPresent(impl.getEffectKey(), (k, mod) -> mod.handleId.equals(impl.getHandleId()) ? null : mod);
                    // Empty inner maps are dropped so that getCurrentModifier finds no entry and
                    // returns 1.0.
                    if (cardMap.isEmpty()) playerMap.remove(impl.getCardId());
                    if (playerMap.isEmpty()) TEMP_MODIFIERS.remove(impl.getPlayerId());
                }
            }
            Player player = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(impl.getPlayerId());
            if (player != null) refreshEntityCards(player);
            if (player != null && getEntityCards(player).contains(impl.getCardId())) applyCardEffect(player, impl.getCardId());
        }
    }

    /**
     * Returns the active multiplier, or 1.0 when there is none. An entry added at tick 1000 for
     * 200 ticks still counts at tick 1200 and returns 1.0 from tick 1201, when it is also removed
     * from the map.
     */
    private static double getCurrentModifier(Player player, String cardId, String effectKey) {
        if (player == null) return 1.0;
        Map<String, Map<String, TempModifier>> playerMap = TEMP_MODIFIERS.get(player.m_20148_());
        if (playerMap == null) return 1.0;
        Map<String, TempModifier> cardMap = playerMap.get(cardId);
        if (cardMap == null) return 1.0;
        TempModifier mod = cardMap.get(effectKey);
        if (mod == null) return 1.0;
        if (mod.expiryTick == -1) return mod.multiplier;
        if (player.m_9236_().m_46467_() > mod.expiryTick) {
            cardMap.remove(effectKey);
            return 1.0;
        }
        return mod.multiplier;
    }

    /**
     * Drops expired modifiers from all players, comparing with the time of the level from
     * m_129783_, and then prunes empty maps. It runs at each 20-tick rescan of any entity.
     */
    private static void cleanExpiredModifiers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = server.m_129783_().m_46467_();
        TEMP_MODIFIERS.forEach((playerId, playerMap) -> {
            playerMap.forEach((cardId, cardMap) -> {
                cardMap.entrySet().removeIf(entry -> {
                    TempModifier mod = entry.getValue();
                    return mod.expiryTick != -1 && now > mod.expiryTick;
                });
            });
            playerMap.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        });
        TEMP_MODIFIERS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * The pool is filled before the API entry is added. Otherwise a registration made before first
     * use would make the list non-empty, and ensureMagicianEffectsLoaded would then skip the
     * built-ins.
     */
    public static void registerExternalMagicianEffect(MagicianEffectDefinition def) {
        ensureMagicianEffectsLoaded();
        if (def.getEffect() != null) {
            MagicianEffectInfo info = new MagicianEffectInfo(def.getId(), def.getDuration(), def.getAmplifier(), true);
            // The id need not be a registry name, so the effect handed in is kept.
            info.effect = def.getEffect();
            EXTERNAL_MAGICIAN_EFFECTS.add(info);
            MAGICIAN_ALL_EFFECTS.add(info);
        } else {
            System.err.println("[TarotCardPlus] External magician effect without a potion effect is not supported: " + def.getId());
        }
    }

    /**
     * Fills the pool on first use only; a pool that already has entries is left as it is.
     */
    private static void ensureMagicianEffectsLoaded() {
        if (MAGICIAN_ALL_EFFECTS.isEmpty()) {
            initBuiltinEffects();
            loadExtraEffects();
        }
    }

    /**
     * Cancels an EnderMan teleport when the nearest player within 16 blocks holds a usable World
     * card.
     */
    @SubscribeEvent
    public static void onEntityTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof EnderMan) {
            EnderMan enderman = (EnderMan) event.getEntity();
            Player nearestPlayer = enderman.m_9236_().m_45930_(enderman, 16.0D);
            if (nearestPlayer != null && hasWorldCard(nearestPlayer)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Players with a usable World card take no fall damage while in Level.f_46430_.
     */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (hasWorldCard(player) && player.m_9236_().m_46472_().equals(Level.f_46430_)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Creates the scoreboard objectives the config defines and loads the dimension table before
     * players join.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        Config.createScoreboardObjectives(event);
        reloadExtraDimensionEffects();
    }

    /**
     * Records the deck's card ids when a player equips it in a Curios slot.
     */
    @SubscribeEvent
    public static void onCurioEquip(CurioEquipEvent event) {
        SlotContext ctx = event.getSlotContext();
        if (ctx.entity() instanceof Player) {
            Player player = (Player) ctx.entity();
            ItemStack stack = event.getStack();
            String itemId = getItemId(stack);
            if (DECK_CARD_ID.equals(itemId)) {
                playerDeckContents.put(player.m_20148_(), new ArrayList<>(getAllCardIdsFromDeck(stack)));
            }
        }
    }

    @SubscribeEvent
    public static void onCurioUnequip(CurioUnequipEvent event) {
        SlotContext ctx = event.getSlotContext();
        if (ctx.entity() instanceof Player) {
            Player player = (Player) ctx.entity();
            ItemStack stack = event.getStack();
            String itemId = getItemId(stack);
            if (DECK_CARD_ID.equals(itemId)) {
                playerDeckContents.remove(player.m_20148_());
            }
        }
    }

    /**
     * Multiplies break speed by 5 for a Tower holder, but only when the config switch is on and
     * the player does not pass m_20096_. A base speed of 2.0 becomes 10.0. This rescans the player
     * rather than using the cached set.
     */
    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (!Config.isTowerDisableFlyingHungerPenalty() || player.m_20096_()) {
            return;
        }
        Set<String> playerCards = scanEntityCards(player);
        if (playerCards.contains(TOWER_CARD_ID) && canEntityUseCard(player, TOWER_CARD_ID)) {
            event.setNewSpeed(event.getOriginalSpeed() * 5.0F);
        }
    }

    /**
     * Runs once per tick: from PlayerTickEvent for players and from LivingTickEvent for every
     * other entity. Counters such as the temperance tick and the magician timer advance once per
     * call.
     */
    private static void onLivingTickInternal(LivingEntity entity) {
        // Returns at once when the level's f_46443_ flag is set.
        if (entity.m_9236_().f_46443_) return;

        // The rescan and modifier cleanup run only when f_19797_ is a multiple of 20, which keeps
        // full inventory scans to one in 20 ticks.
        if (entity.f_19797_ % 20 == 0) {
            cleanExpiredModifiers();
            UUID uuid = entity.m_20148_();
            Set<String> currentCards = scanEntityCards(entity);
            Set<String> previousCards = entityOwnedCards.get(uuid);

            // An entity scanned for the first time has every card applied. Nothing is removed,
            // because there is no earlier set to compare with.
            if (previousCards == null) {
                for (String cardId : currentCards) {
                    applyCardEffect(entity, cardId);
                }
                entityOwnedCards.put(uuid, currentCards);
            } else {
                // Only cards whose presence changed are applied or removed, so card effects that
                // are already present are not rebuilt each cycle.
                Set<String> toAdd = new HashSet<>(currentCards);
                toAdd.removeAll(previousCards);
                Set<String> toRemove = new HashSet<>(previousCards);
                toRemove.removeAll(currentCards);

                for (String cardId : toAdd) {
                    applyCardEffect(entity, cardId);
                }
                for (String cardId : toRemove) {
                    removeCardEffect(entity, cardId, null);
                }
                entityOwnedCards.put(uuid, currentCards);
            }
        }

        // The per-tick effects below read the cached set, so cards gained since the last rescan
        // act at most 19 ticks later.
        Set<String> owned = entityOwnedCards.getOrDefault(entity.m_20148_(), Collections.emptySet());

        // The Temperance counter lives in persistent data so it survives reloads, and it is
        // deleted while the card is absent so each new holding starts from 0.
        if (owned.contains(TEMPERANCE_CARD_ID) && canEntityUseCard(entity, TEMPERANCE_CARD_ID)) {
            CompoundTag data = entity.getPersistentData();
            int tickCounter = data.m_128451_("tarot_card_plus:temperance_tick");
            tickCounter++;
            // Every 20th counted tick repairs each piece of equipment once.
            if (tickCounter >= 20) {
                tickCounter = 0;
                repairEntityEquipment(entity);
            }
            data.m_128405_("tarot_card_plus:temperance_tick", tickCounter);
        } else {
            entity.getPersistentData().m_128473_("tarot_card_plus:temperance_tick");
        }

        // Runs every tick, so a matching effect is removed as soon as it is applied.
        if (owned.contains(HIGH_PRIESTESS_CARD_ID) && canEntityUseCard(entity, HIGH_PRIESTESS_CARD_ID)) {
            if (Config.isHighPriestessRemoveAllDebuffs()) {
                // iterate over a copy, removing effects changes the live collection
                for (MobEffectInstance effect : new ArrayList<>(entity.m_21220_())) {
                    // In remove-all mode, every active effect whose type fails m_19486_ is
                    // stripped.
                    if (!effect.m_19544_().m_19486_()) {
                        entity.m_21195_(effect.m_19544_());
                    }
                }
            } else {
                List<String> whitelist = Config.getHighPriestessDebuffWhitelist();
                for (String effectId : whitelist) {
                    ResourceLocation loc = ResourceLocation.m_135820_(effectId);
                    if (loc != null) {
                        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(loc);
                        if (effect != null) {
                            entity.m_21195_(effect);
                        }
                    }
                }
            }
        }

        if (entity.f_19797_ % 20 == 0) {
            updateHermitEffect(entity);
        }

        // Every 10 ticks, allies within 10 blocks get a 40-tick f_19606_ effect at amplifier 1.
        // Because 40 is longer than 10, the effect stays on without gaps while the allies stay
        // nearby.
        if (entity.f_19797_ % 10 == 0) {
            if (owned.contains(LOVERS_CARD_ID) && canEntityUseCard(entity, LOVERS_CARD_ID)) {
                List<LivingEntity> nearby = entity.m_9236_().m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(10.0));
                for (LivingEntity other : nearby) {
                    if (other == entity) continue;
                    if (isAlly(entity, other)) {
                        other.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, false, true));
                    }
                }
            }
        }

        // Holders get their ally count refreshed every 20 ticks. Anyone without the card, or not
        // allowed to use it, loses both modifiers every tick.
        if (owned.contains(EMPEROR_CARD_ID) && canEntityUseCard(entity, EMPEROR_CARD_ID)) {
            if (entity.f_19797_ % 20 == 0) {
                updateEmperorAlliesBonus(entity);
            }
        } else {
            var damageAttr = entity.m_21051_(Attributes.f_22281_);
            var toughnessAttr = entity.m_21051_(Attributes.f_22285_);
            if (damageAttr != null) damageAttr.m_22120_(EMPEROR_ALLY_DAMAGE_UUID);
            if (toughnessAttr != null) toughnessAttr.m_22120_(EMPEROR_ALLY_TOUGHNESS_UUID);
        }

        // Hanged Man expiry is checked only every 20 ticks, so healing and reset can come up to 19
        // ticks after the stored expire time.
        if (entity.f_19797_ % 20 == 0) {
            if (owned.contains(HANGED_MAN_CARD_ID) && canEntityUseCard(entity, HANGED_MAN_CARD_ID)) {
                for (CardItemWrapper wrapper : getAllCardStacks(entity, HANGED_MAN_CARD_ID)) {
                    if (checkHangedManTimeout(entity, wrapper.stack)) {
                        if (wrapper.save != null) wrapper.save.run();
                    }
                }
            }
        }

        if (entity instanceof Player) {
            Player player = (Player) entity;
            UUID playerId = player.m_20148_();
            Set<String> playerOwned = entityOwnedCards.getOrDefault(playerId, Collections.emptySet());

            // Magician rotation for players: the timer advances one step per tick, the remaining
            // time is written to each Magician stack for the tooltip, and a new effect is drawn
            // every 2400 ticks.
            if (playerOwned.contains(MAGICIAN_CARD_ID) && canEntityUseCard(player, MAGICIAN_CARD_ID)) {
                CompoundTag data = player.getPersistentData();
                if (!data.m_128471_("tarot_card_plus:infinite_apple")) {
                    data.m_128379_("tarot_card_plus:infinite_apple", true);
                    if (player instanceof ServerPlayer) {
                        ServerPlayer serverPlayer = (ServerPlayer) player;
                        Component msg = Component.m_237115_("message.tarot_card_plus.magician.infinite_apple").m_130940_(ChatFormatting.GREEN);
                        if (Config.isMagicianEffectActionbarMessageEnabled()) {
                            serverPlayer.m_5661_(msg, true);
                        }
                        if (Config.isMagicianEffectChatMessageEnabled()) {
                            serverPlayer.m_5661_(msg, false);
                        }
                    }
                }

                int timer = data.m_128451_(MAGICIAN_TIMER_KEY);
                timer++;
                String currentEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                MagicianEffectInfo currentEffect = findEffectById(currentEffectId);
                // A stored id that no longer resolves, for example after the effect list was
                // reloaded without it, is replaced right away, and the new effect starts a full
                // cycle.
                if (currentEffect == null) {
                    currentEffect = selectRandomMagicianTempEffect(player);
                    currentEffectId = currentEffect.id;
                    data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, currentEffectId);
                    applyMagicianTempEffect(player, currentEffect);
                    timer = 0;
                }

                for (CardItemWrapper wrapper : getAllCardStacks(player, MAGICIAN_CARD_ID)) {
                    CompoundTag modTag = wrapper.stack.m_41698_("tarot_card_plus");
                    // The remaining seconds are rounded up. Timer 1 gives (2400 − 1 + 19) / 20 =
                    // 120, timer 2381 gives 1, and timer 2400 gives 0.
                    int remainingSeconds = (2400 - timer + 19) / 20;
                    modTag.m_128405_("magician_time", remainingSeconds);
                    modTag.m_128359_("magician_effect", currentEffectId);
                    if (wrapper.save != null) wrapper.save.run();
                }

                // If the draw picks the effect already active, it is left in place and only the
                // timer restarts.
                if (timer >= 2400) {
                    timer = 0;
                    MagicianEffectInfo newEffect = selectRandomMagicianTempEffect(player);
                    if (!newEffect.id.equals(currentEffectId)) {
                        removeMagicianTempEffect(player, currentEffect);
                        applyMagicianTempEffect(player, newEffect);
                        data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, newEffect.id);

                    }
                }
                data.m_128405_(MAGICIAN_TIMER_KEY, timer);
            } else {
                // Without a usable Magician card, the flag, effect, timer and crit flag are
                // cleared every tick.
                CompoundTag data = player.getPersistentData();
                data.m_128473_("tarot_card_plus:infinite_apple");
                String oldEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                MagicianEffectInfo oldEffect = findEffectById(oldEffectId);
                if (oldEffect != null) {
                    removeMagicianTempEffect(player, oldEffect);
                }
                data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, "");
                data.m_128405_(MAGICIAN_TIMER_KEY, 0);
                data.m_128473_(MAGICIAN_CRIT_FLAG);
            }

            // Outside Level.f_46428_, or without the card, the same-target hit streak and
            // overworld keys are cleared, so a streak does not carry across dimensions.
            if (hasWorldCard(player)) {
                Level dim = player.m_9236_();
                if (!dim.m_46472_().equals(Level.f_46428_)) {
                    player.getPersistentData().m_128473_(WORLD_DAMAGE_BUFF_KEY);
                    player.getPersistentData().m_128473_(WORLD_LAST_TARGET);
                    player.getPersistentData().m_128473_(WORLD_COOLDOWN_KEY);
                    player.getPersistentData().m_128473_(WORLD_RESURRECTED_KEY);
                    player.getPersistentData().m_128473_(WORLD_RESURRECTED_TIME);
                    player.getPersistentData().m_128473_(WORLD_PHASE_KEY);
                    if (!player.m_5833_()) player.f_19794_ = false;
                }
            } else {
                player.getPersistentData().m_128473_(WORLD_DAMAGE_BUFF_KEY);
                player.getPersistentData().m_128473_(WORLD_LAST_TARGET);
                player.getPersistentData().m_128473_(WORLD_COOLDOWN_KEY);
                player.getPersistentData().m_128473_(WORLD_RESURRECTED_KEY);
                player.getPersistentData().m_128473_(WORLD_RESURRECTED_TIME);
                player.getPersistentData().m_128473_(WORLD_PHASE_KEY);
                if (!player.m_5833_()) player.f_19794_ = false;
            }

            CompoundTag data = player.getPersistentData();
            // The nether buff expires by game time: once past the end time, the flag is lowered
            // and its damage modifier removed.
            if (data.m_128471_(WORLD_NETHER_BUFF_ACTIVE)) {
                long currentTime = player.m_9236_().m_46467_();
                long buffEndTime = data.m_128454_(WORLD_NETHER_BUFF_END_TIME);
                if (currentTime > buffEndTime) {
                    data.m_128379_(WORLD_NETHER_BUFF_ACTIVE, false);
                    removeModifier(player, Attributes.f_22281_, WORLD_NETHER_DAMAGE_UUID);
                }
            }

            // In a dimension listed in the config, each configured multiplier becomes a
            // MULTIPLY_BASE modifier of multiplier minus 1. So 1.5 gives +0.5, and 0.8 gives −0.2.
            if (hasWorldCard(player)) {
                ResourceLocation currentDim = player.m_9236_().m_46472_().m_135782_();
                boolean isVanillaSpecial = currentDim.equals(Level.f_46428_.m_135782_()) ||
                        currentDim.equals(Level.f_46429_.m_135782_()) ||
                        currentDim.equals(Level.f_46430_.m_135782_());
                // The three levels Level.f_46428_, f_46429_ and f_46430_ never get the extra
                // modifiers, even if listed. Types missing for the current dimension, or a
                // dimension not listed, have their modifier removed.
                if (!isVanillaSpecial && EXTRA_DIMENSION_EFFECTS.containsKey(currentDim)) {
                    Map<String, Double> effects = EXTRA_DIMENSION_EFFECTS.get(currentDim);
                    if (effects.containsKey("damage_multiplier")) {
                        double mult = effects.get("damage_multiplier");
                        var attr = player.m_21051_(Attributes.f_22281_);
                        if (attr != null) {
                            attr.m_22120_(WORLD_EXTRA_DAMAGE_UUID);
                            attr.m_22118_(new AttributeModifier(
                                    WORLD_EXTRA_DAMAGE_UUID,
                                    "World Extra Damage",
                                    mult - 1.0,
                                    AttributeModifier.Operation.MULTIPLY_BASE
                            ));
                        }
                    } else removeModifier(player, Attributes.f_22281_, WORLD_EXTRA_DAMAGE_UUID);

                    if (effects.containsKey("speed_multiplier")) {
                        double mult = effects.get("speed_multiplier");
                        var attr = player.m_21051_(Attributes.f_22279_);
                        if (attr != null) {
                            attr.m_22120_(WORLD_EXTRA_SPEED_UUID);
                            attr.m_22118_(new AttributeModifier(
                                    WORLD_EXTRA_SPEED_UUID,
                                    "World Extra Speed",
                                    mult - 1.0,
                                    AttributeModifier.Operation.MULTIPLY_BASE
                            ));
                        }
                    } else removeModifier(player, Attributes.f_22279_, WORLD_EXTRA_SPEED_UUID);

                    if (effects.containsKey("health_multiplier")) {
                        double mult = effects.get("health_multiplier");
                        var attr = player.m_21051_(Attributes.f_22276_);
                        if (attr != null) {
                            attr.m_22120_(WORLD_EXTRA_HEALTH_UUID);
                            attr.m_22118_(new AttributeModifier(
                                    WORLD_EXTRA_HEALTH_UUID,
                                    "World Extra Health",
                                    mult - 1.0,
                                    AttributeModifier.Operation.MULTIPLY_BASE
                            ));
                        }
                    } else removeModifier(player, Attributes.f_22276_, WORLD_EXTRA_HEALTH_UUID);

                    if (effects.containsKey("armor_multiplier")) {
                        double mult = effects.get("armor_multiplier");
                        var attr = player.m_21051_(Attributes.f_22284_);
                        if (attr != null) {
                            attr.m_22120_(WORLD_EXTRA_ARMOR_UUID);
                            attr.m_22118_(new AttributeModifier(
                                    WORLD_EXTRA_ARMOR_UUID,
                                    "World Extra Armor",
                                    mult - 1.0,
                                    AttributeModifier.Operation.MULTIPLY_BASE
                            ));
                        }
                    } else removeModifier(player, Attributes.f_22284_, WORLD_EXTRA_ARMOR_UUID);
                } else {
                    removeModifier(player, Attributes.f_22281_, WORLD_EXTRA_DAMAGE_UUID);
                    removeModifier(player, Attributes.f_22279_, WORLD_EXTRA_SPEED_UUID);
                    removeModifier(player, Attributes.f_22276_, WORLD_EXTRA_HEALTH_UUID);
                    removeModifier(player, Attributes.f_22284_, WORLD_EXTRA_ARMOR_UUID);
                }
            }

            if (hasWorldCard(player)) {
                boolean glowEnabled = player.getPersistentData().m_128471_(WORLD_GLOW_ENABLED_KEY);
                if (glowEnabled) {
                    // Every 20 ticks, non-allies within range get a 40-tick f_19619_ effect. The
                    // overlap keeps them lit without gaps, and the effect runs out within 40 ticks
                    // of leaving range.
                    if (player.f_19797_ % GLOW_INTERVAL == 0) {
                        List<LivingEntity> entities = player.m_9236_().m_6443_(
                                LivingEntity.class,
                                player.m_20191_().m_82400_(GLOW_RADIUS),
                                e -> e != player && !isAlly(player, e)
                        );
                        for (LivingEntity target : entities) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
                        }
                    }
                } else {
                    // With the toggle off, the glow is cleared around the holder every tick.
                    player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS))
                            .forEach(e -> e.m_21195_(MobEffects.f_19619_));
                }
            } else if (getEntityCards(player).contains(WORLD_CARD_ID)) {
                // Only a holder whose card is withheld clears its glow; other players leave glow
                // alone.
                player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS))
                        .forEach(e -> e.m_21195_(MobEffects.f_19619_));
            }

            // Unlock flags are refreshed every 20 ticks, so permission changes reach the tooltip
            // within a second.
            if (player.f_19797_ % 20 == 0) {
                syncCardUnlockStatus(player);
            }
        } else {
            // Non-player Magician holders follow the same timer and rotation, without messages or
            // tooltip tags on their card stacks.
            Set<String> entityOwned = entityOwnedCards.getOrDefault(entity.m_20148_(), Collections.emptySet());
            if (entityOwned.contains(MAGICIAN_CARD_ID) && canEntityUseCard(entity, MAGICIAN_CARD_ID)) {
                CompoundTag data = entity.getPersistentData();
                if (!data.m_128471_("tarot_card_plus:infinite_apple")) {
                    data.m_128379_("tarot_card_plus:infinite_apple", true);
                }

                int timer = data.m_128451_(MAGICIAN_TIMER_KEY);
                timer++;
                String currentEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                MagicianEffectInfo currentEffect = findEffectById(currentEffectId);
                if (currentEffect == null) {
                    currentEffect = selectRandomMagicianTempEffect(entity);
                    currentEffectId = currentEffect.id;
                    data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, currentEffectId);
                    applyMagicianTempEffect(entity, currentEffect);
                    timer = 0;
                }
                if (timer >= 2400) {
                    timer = 0;
                    MagicianEffectInfo newEffect = selectRandomMagicianTempEffect(entity);
                    if (!newEffect.id.equals(currentEffectId)) {
                        removeMagicianTempEffect(entity, currentEffect);
                        applyMagicianTempEffect(entity, newEffect);
                        data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, newEffect.id);

                    }
                }
                data.m_128405_(MAGICIAN_TIMER_KEY, timer);
            } else {
                CompoundTag data = entity.getPersistentData();
                // Cleanup runs only when the flag key exists, so entities that never held the card
                // skip the lookups.
                if (data.m_128441_("tarot_card_plus:infinite_apple")) {
                    data.m_128473_("tarot_card_plus:infinite_apple");
                    String oldEffectId = data.m_128461_(MAGICIAN_CURRENT_EFFECT_KEY);
                    MagicianEffectInfo oldEffect = findEffectById(oldEffectId);
                    if (oldEffect != null) {
                        removeMagicianTempEffect(entity, oldEffect);
                    }
                    data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, "");
                    data.m_128405_(MAGICIAN_TIMER_KEY, 0);
                    data.m_128473_(MAGICIAN_CRIT_FLAG);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // A mob that dies or unloads drops its entry; players keep theirs between logins.
        if (!(event.getEntity() instanceof Player)) entityOwnedCards.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires for both phases; taking only END runs the shared logic once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        onLivingTickInternal(event.player);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity() instanceof Player) return; // players tick through onPlayerTick
        onLivingTickInternal(event.getEntity());
    }

    /**
     * Credits kills to the entity returned by m_7639_ of the damage source, when that is a living
     * entity.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof LivingEntity)) return;
        LivingEntity killer = (LivingEntity) source.m_7639_();

        // The count is raised and the modifier refreshed right away, so the bonus from this kill
        // applies without waiting for the next rescan.
        if (getEntityCards(killer).contains(DEATH_CARD_ID) && canEntityUseCard(killer, DEATH_CARD_ID)) {
            addKillCount(killer, "death_kills", 1);
            int totalKills = getKillCount(killer, "death_kills");
            updateDeathDamageModifier(killer, totalKills);
        }
        if (getEntityCards(killer).contains(EMPRESS_CARD_ID) && canEntityUseCard(killer, EMPRESS_CARD_ID)) {
            addKillCount(killer, "empress_kills", 1);
            int totalKills = getKillCount(killer, "empress_kills");
            updateEmpressHealthBonus(killer, totalKills);
        }

        if (killer instanceof Player) {
            Player player = (Player) killer;
            CompoundTag data = player.getPersistentData();
            // While the nether buff lasts, each kill heals 10% of maximum health, so 2 health at a
            // maximum of 20. A kill after the end time instead closes the buff.
            if (data.m_128471_(WORLD_NETHER_BUFF_ACTIVE)) {
                long currentTime = player.m_9236_().m_46467_();
                long buffEndTime = data.m_128454_(WORLD_NETHER_BUFF_END_TIME);
                if (currentTime <= buffEndTime) {
                    player.m_5634_(player.m_21233_() * 0.1f);
                } else {
                    data.m_128379_(WORLD_NETHER_BUFF_ACTIVE, false);
                    removeModifier(player, Attributes.f_22281_, WORLD_NETHER_DAMAGE_UUID);
                }
            }
        }
    }

    /**
     * Gives a Chariot holder's kill a second roll of the victim's loot table, added to the normal
     * drops.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof LivingEntity)) return;
        LivingEntity killer = (LivingEntity) source.m_7639_();
        if (!getEntityCards(killer).contains(CHARIOT_CARD_ID)) return;
        if (!canEntityUseCard(killer, CHARIOT_CARD_ID)) return;

        LivingEntity entity = event.getEntity();
        ResourceLocation lootTableLocation = entity.m_5743_();
        // Entities with no loot table, or whose table is LootTable.f_79105_, get nothing extra.
        if (lootTableLocation == null || lootTableLocation.equals(LootTable.f_79105_)) return;
        if (entity.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
            // The context carries the victim, its position, the damage source, the killer, the
            // direct entity from m_7640_, and the killer as last player only when it is a Player.
            LootParams.Builder builder = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81455_, entity)
                    .m_287286_(LootContextParams.f_81460_, entity.m_20182_())
                    .m_287286_(LootContextParams.f_81457_, source)
                    .m_287289_(LootContextParams.f_81458_, killer)
                    .m_287289_(LootContextParams.f_81459_, source.m_7640_())
                    .m_287289_(LootContextParams.f_81456_, killer instanceof Player ? (Player) killer : null);
            LootParams params = builder.m_287235_(LootContextParamSets.f_81415_);
            LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(entity.m_5743_());
            List<ItemStack> items = lootTable.m_287195_(params);
            for (ItemStack stack : items) {
                if (!stack.m_41619_()) {
                    ItemEntity itemEntity = new ItemEntity(entity.m_9236_(),
                            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), stack);
                    event.getDrops().add(itemEntity);
                }
            }
        }
    }

    /**
     * Runs attacker effects first and victim effects second. Attacker multipliers compound in
     * order: Hierophant, Sun, the Fool bonus taken from that total, the Magician crit, then the
     * World streak. With base 10, ×1.5 and ×1.2 give 18, Fool deals a separate 0.36, and a crit
     * makes 36.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The key is the victim's UUID plus the game time. Hurt events for the same victim in the
        // same tick that arrive while this one runs are ignored.
        String entityKey = event.getEntity().m_20148_().toString() + "_" + event.getEntity().m_9236_().m_46467_();
        if (processingEvents.contains(entityKey)) return;
        processingEvents.add(entityKey);
        try {
            if (event.getSource().m_7639_() instanceof LivingEntity) {
                LivingEntity attacker = (LivingEntity) event.getSource().m_7639_();
                Set<String> attackerCards = getEntityCards(attacker);

                if (attackerCards.contains(DEVIL_CARD_ID) && canEntityUseCard(attacker, DEVIL_CARD_ID)) {
                    // Devil heals the attacker by the damage times the vampire ratio. With a ratio
                    // of 0.1, a 12-damage hit heals 1.2.
                    float healAmount = event.getAmount() * (float) Config.getDevilVampireRatio();
                    attacker.m_5634_(healAmount);

                    if (attacker instanceof ServerPlayer) {
                        ServerPlayer player = (ServerPlayer) attacker;
                        CompoundTag data = player.getPersistentData();
                        String counterKey = "tarot_card_plus:devil_attack_counter";
                        int counter = data.m_128451_(counterKey);
                        counter++;
                        // Every second hit adds one food point, up to 20. The counter keeps any
                        // remainder, so it runs 1, 0, 1, 0 across hits.
                        if (counter >= 2) {
                            int currentFood = player.m_36324_().m_38702_();
                            if (currentFood < 20) {
                                player.m_36324_().m_38705_(currentFood + 1);
                            }
                            counter -= 2;
                        }
                        data.m_128405_(counterKey, counter);
                        data.m_128473_(DEVIL_ACCUMULATED_HEAL);
                    } else if (attacker instanceof Player) {
                        Player player = (Player) attacker;
                        CompoundTag data = player.getPersistentData();
                        String counterKey = "tarot_card_plus:devil_attack_counter";
                        int counter = data.m_128451_(counterKey);
                        counter++;
                        if (counter >= 2) {
                            int newFood = Math.min(player.m_36324_().m_38702_() + 1, 20);
                            player.m_36324_().m_38705_(newFood);
                            counter -= 2;
                        }
                        data.m_128405_(counterKey, counter);
                    }
                }

                if (attackerCards.contains(JUDGEMENT_CARD_ID) && canEntityUseCard(attacker, JUDGEMENT_CARD_ID)) {
                    double chance = Config.getJudgementKillChance();
                    if (attacker instanceof Player) {
                        double mod = getCurrentModifier((Player) attacker, JUDGEMENT_CARD_ID, "kill_chance");
                        chance *= mod;
                    }
                    // On a successful roll, damage below the target's current health is raised to
                    // that health. A hit of 4 against a target at 30 health becomes 30, while a
                    // hit that already matches or exceeds the health is left alone.
                    if (attacker.m_217043_().m_188501_() < chance) {
                        float originalDamage = event.getAmount();
                        float targetHealth = event.getEntity().m_21223_();
                        if (targetHealth > originalDamage) {
                            event.setAmount(targetHealth);
                        }
                    }
                }

                if (attackerCards.contains(HIEROPHANT_CARD_ID) && canEntityUseCard(attacker, HIEROPHANT_CARD_ID)) {
                    if (event.getEntity() instanceof Monster) {
                        Monster monster = (Monster) event.getEntity();
                        // Only Monster victims that pass m_6126_ take the Hierophant multiplier.
                        if (monster.m_6126_()) {
                            float multiplier = (float) Config.getHierophantDamageMultiplier();
                            if (attacker instanceof Player) {
                                double mod = getCurrentModifier((Player) attacker, HIEROPHANT_CARD_ID, "damage_multiplier");
                                multiplier *= mod;
                            }
                            event.setAmount(event.getAmount() * multiplier);
                        }
                    }
                }

                if (attackerCards.contains(SUN_CARD_ID) && canEntityUseCard(attacker, SUN_CARD_ID)) {
                    // The Sun multiplier applies while the attacker's level passes m_46461_.
                    if (attacker.m_9236_().m_46461_()) {
                        float multiplier = (float) Config.getSunDayDamageMultiplier();
                        if (attacker instanceof Player) {
                            double mod = getCurrentModifier((Player) attacker, SUN_CARD_ID, "damage_multiplier");
                            multiplier *= mod;
                        }
                        event.setAmount(event.getAmount() * multiplier);
                    }
                }

                if (attackerCards.contains(FOOL_CARD_ID) && canEntityUseCard(attacker, FOOL_CARD_ID)) {
                    // Fool deals 2% of the damage as it stands after the earlier multipliers, as a
                    // separate hit. An 18-damage hit adds 0.36.
                    float extra = event.getAmount() * 0.02f;
                    if (extra > 0) {
                        // The key is held only while the bonus hit runs, so that hit cannot add one
                        // of its own, while every real hit gets its bonus.
                        final String foolKey = attacker.m_20148_().toString() + "_" + event.getEntity().m_20148_().toString();
                        if (processedAttacks.getIfPresent(foolKey) == null) {
                            processedAttacks.put(foolKey, Boolean.TRUE);
                            Holder<DamageType> damageType = attacker.m_9236_().m_9598_()
                                    .m_175515_(Registries.f_268580_)
                                    .m_246971_(DamageTypes.f_286979_);
                            DamageSource trueDamageSource = new DamageSource(damageType, attacker);
                            event.getEntity().m_6469_(trueDamageSource, extra);
                            processedAttacks.invalidate(foolKey);
                        }
                    }
                }

                if (attacker.getPersistentData().m_128471_(MAGICIAN_CRIT_FLAG)) {
                    // The Magician crit doubles damage on 30% of hits.
                    if (attacker.m_217043_().m_188501_() < 0.30f) {
                        event.setAmount(event.getAmount() * 2.0f);
                    }
                }

                if (attacker instanceof LivingEntity) {
                    LivingEntity entity = (LivingEntity) attacker;
                    // Each Hanged Man copy the attacker carries can add its own bonus hit, and
                    // each copy is saved after.
                    if (attackerCards.contains(HANGED_MAN_CARD_ID) && canEntityUseCard(entity, HANGED_MAN_CARD_ID)) {
                        for (CardItemWrapper wrapper : getAllCardStacks(entity, HANGED_MAN_CARD_ID)) {
                            processHangedManAttack(entity, wrapper.stack, event);
                            if (wrapper.save != null) wrapper.save.run();
                        }
                    }
                }

                // In Level.f_46428_, consecutive hits on the same target build a streak worth 1%
                // each. The first hit sets the streak to 0, the second hit gives 1.01×, the third
                // 1.02×, and switching targets resets it.
                if (hasWorldCard(attacker) && attacker.m_9236_().m_46472_().equals(Level.f_46428_)) {
                    CompoundTag data = attacker.getPersistentData();
                    UUID targetId = event.getEntity().m_20148_();
                    UUID lastTarget = data.m_128441_(WORLD_LAST_TARGET) ? data.m_128342_(WORLD_LAST_TARGET) : null;
                    int stack = data.m_128451_(WORLD_DAMAGE_BUFF_KEY);
                    if (targetId.equals(lastTarget)) {
                        stack = stack + 1;
                        data.m_128405_(WORLD_DAMAGE_BUFF_KEY, stack);
                    } else {
                        stack = 0;
                        data.m_128405_(WORLD_DAMAGE_BUFF_KEY, 0);
                        data.m_128362_(WORLD_LAST_TARGET, targetId);
                    }
                    if (stack > 0) {
                        float original = event.getAmount();
                        event.setAmount(original * (1.0f + stack * 0.01f));
                    }
                }
            }

            LivingEntity victim = event.getEntity();
            Set<String> victimCards = getEntityCards(victim);

            if (victimCards.contains(WHEEL_OF_FORTUNE_CARD_ID) && canEntityUseCard(victim, WHEEL_OF_FORTUNE_CARD_ID)) {
                // Dodge chance is 0.2 plus luck/300, clamped to the range 0 to 0.8. Luck 60 gives
                // 0.4, luck 180 or more gives 0.8, and non-players use 0.2.
                float luck = (victim instanceof Player) ? ((Player) victim).m_36336_() : 0.0f;
                double dodgeChance = 0.2 + luck / 300.0;
                dodgeChance = Math.max(0, Math.min(0.8, dodgeChance));
                if (victim.m_217043_().m_188500_() < dodgeChance) {
                    event.setCanceled(true);
                    // A dodge cancels the event and skips every victim effect below; the finally
                    // block still releases the key.
                    return;
                }
            }

            if (victimCards.contains(MOON_CARD_ID) && canEntityUseCard(victim, MOON_CARD_ID)) {
                // Moon applies while the victim's level passes m_46462_. With a maximum of 20 and
                // fractions 0.05, 0.5 and 0.1: a 0.5 hit is cancelled, a 15 hit is capped at 10
                // and then cut to 8, and a 3 hit becomes 1.
                if (victim.m_9236_().m_46462_()) {
                    float damage = event.getAmount();
                    float maxHealth = victim.m_21233_();
                    float thresholdLow = maxHealth * (float) Config.getMoonDamageThresholdLow();
                    float thresholdHigh = maxHealth * (float) Config.getMoonDamageThresholdHigh();
                    float reduction = maxHealth * (float) Config.getMoonDamageReduction();

                    if (victim instanceof Player) {
                        double modLow = getCurrentModifier((Player) victim, MOON_CARD_ID, "damage_threshold_low");
                        double modHigh = getCurrentModifier((Player) victim, MOON_CARD_ID, "damage_threshold_high");
                        double modReduction = getCurrentModifier((Player) victim, MOON_CARD_ID, "damage_reduction");
                        thresholdLow *= modLow;
                        thresholdHigh *= modHigh;
                        reduction *= modReduction;
                    }

                    if (damage < thresholdLow) {
                        event.setCanceled(true);
                        return;
                    } else if (damage > thresholdHigh) {
                        damage = thresholdHigh;
                    }
                    damage = damage - reduction;
                    if (damage < 0) damage = 0;
                    event.setAmount(damage);
                }
            }

            // In Level.f_46429_, a hit that would bring health to 0 or below is cancelled and
            // health restored to maximum, once per 6000 ticks. The holder also gets a 6000-tick
            // f_19615_ effect and a damage buff lasting 3600 ticks.
            if (hasWorldCard(victim) && victim.m_9236_().m_46472_().equals(Level.f_46429_)) {
                CompoundTag data = victim.getPersistentData();
                long currentTime = victim.m_9236_().m_46467_();
                long cooldownEnd = data.m_128454_(WORLD_NETHER_RESURRECT_COOLDOWN);
                if (cooldownEnd <= currentTime) {
                    float damage = event.getAmount();
                    float remainingHealth = victim.m_21223_() - damage;
                    if (remainingHealth <= 0) {
                        event.setCanceled(true);
                        victim.m_21153_(victim.m_21233_());
                        data.m_128356_(WORLD_NETHER_RESURRECT_COOLDOWN, currentTime + 6000);
                        victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 6000, 0));
                        // The buff goes through applyDamageModifier, so a player's Strength
                        // damage_multiplier temporary modifier scales it too.
                        applyDamageModifier(victim, WORLD_NETHER_DAMAGE_UUID, Config.WORLD_NETHER_DAMAGE_MULTIPLIER.get());
                        long buffEndTime = currentTime + 3600;
                        data.m_128356_(WORLD_NETHER_BUFF_END_TIME, buffEndTime);
                        data.m_128379_(WORLD_NETHER_BUFF_ACTIVE, true);
                        if (victim instanceof ServerPlayer) {
                            ((ServerPlayer) victim).m_5661_(
                                    Component.m_237115_("message.tarot_card_plus.world.nether_resurrect")
                                            .m_130940_(ChatFormatting.GOLD),
                                    true
                            );
                        }
                    }
                }
            }

            if (victimCards.contains(DEVIL_CARD_ID) && canEntityUseCard(victim, DEVIL_CARD_ID)) {
                Entity attacker = event.getSource().m_7639_();
                if (attacker instanceof LivingEntity && attacker != victim) {
                    LivingEntity livingAttacker = (LivingEntity) attacker;
                    float currentDamage = event.getAmount();
                    float reflectRatio = (float) Config.getDevilReflectRatio();
                    float rawReflect = currentDamage * reflectRatio;
                    float maxReflect = (float) Config.getDevilMaxReflectDamage();
                    // Reflected damage is the hit times the reflect ratio, capped by the
                    // configured maximum and then raised to at least 1.
                    float reflectDamage = Math.min(rawReflect, maxReflect);
                    if (reflectDamage < 1.0f) reflectDamage = 1.0f;

                    if (reflectDamage > 0) {
                        if (victim instanceof ServerPlayer) {
                            ServerPlayer player = (ServerPlayer) victim;
                            // The holder pays 1 food point for every started 10 reflected, with a
                            // minimum of 1. Reflecting 25 costs 3; at 1 food the holder drops to 0
                            // and takes (3 − 1) × 2 = 4 damage from its own damage sources.
                            int hungerCost = Math.max(1, (int) Math.ceil(reflectDamage / 10.0f));
                            int currentFood = player.m_36324_().m_38702_();
                            if (currentFood >= hungerCost) {
                                player.m_36324_().m_38705_(currentFood - hungerCost);
                            } else {
                                int missing = hungerCost - currentFood;
                                player.m_36324_().m_38705_(0);
                                player.m_6469_(player.m_269291_().m_269064_(), missing * 2.0f);
                            }
                            player.getPersistentData().m_128473_(DEVIL_ACCUMULATED_REFLECT);
                        } else if (victim instanceof Player) {
                            Player player = (Player) victim;
                            CompoundTag data = player.getPersistentData();
                            float acc = data.m_128457_(DEVIL_ACCUMULATED_REFLECT);
                            acc += reflectDamage;
                            // Here cost is the whole tens in the running total. With 12
                            // accumulated, 1 food point is taken and 2 is stored.
                            int cost = (int) (acc / 10.0f);
                            if (cost > 0) {
                                int newFood = Math.max(player.m_36324_().m_38702_() - cost, 0);
                                player.m_36324_().m_38705_(newFood);
                                acc -= cost * 10;
                                data.m_128350_(DEVIL_ACCUMULATED_REFLECT, acc);
                            }
                        }
                        // The reflected hit is built from the victim's damage sources and aimed at
                        // the attacker.
                        livingAttacker.m_6469_(victim.m_269291_().m_269374_(victim), reflectDamage);
                    }
                }
            }

            if (victim instanceof LivingEntity) {
                LivingEntity entity = (LivingEntity) victim;
                // Each Hanged Man copy the victim carries records or arms on its own, and each is
                // saved after.
                if (victimCards.contains(HANGED_MAN_CARD_ID) && canEntityUseCard(entity, HANGED_MAN_CARD_ID)) {
                    for (CardItemWrapper wrapper : getAllCardStacks(entity, HANGED_MAN_CARD_ID)) {
                        processHangedManHurt(entity, wrapper.stack, event);
                        if (wrapper.save != null) wrapper.save.run();
                    }
                }
            }
        } finally {
            // Releasing the key in finally keeps an exception or early return from blocking later
            // hurt events on this victim.
            processingEvents.remove(entityKey);
        }
    }

    /**
     * Tells a World holder which kind of dimension it entered, with actionbar and chat copies
     * controlled by separate config switches.
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (hasWorldCard(player) && canEntityUseCard(player, WORLD_CARD_ID)) {
            ResourceLocation newDim = event.getTo().m_135782_();
            String key;
            Component message;
            if (newDim.equals(Level.f_46428_.m_135782_())) {
                key = "message.tarot_card_plus.world.enter_overworld";
                message = Component.m_237115_(key).m_130940_(ChatFormatting.GREEN);
            } else if (newDim.equals(Level.f_46429_.m_135782_())) {
                key = "message.tarot_card_plus.world.enter_nether";
                message = Component.m_237115_(key).m_130940_(ChatFormatting.GREEN);
            } else if (newDim.equals(Level.f_46430_.m_135782_())) {
                key = "message.tarot_card_plus.world.enter_end";
                message = Component.m_237115_(key).m_130940_(ChatFormatting.GREEN);
            } else {
                key = "message.tarot_card_plus.world.enter_other";
                message = Component.m_237115_(key).m_130940_(ChatFormatting.GREEN);
            }
            if (Config.isWorldEffectActionbarMessageEnabled()) {
                player.m_5661_(message, true);
            }
            if (Config.isWorldEffectChatMessageEnabled()) {
                player.m_5661_(message, false);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (!(event.getTarget() instanceof Villager)) return;
        Villager villager = (Villager) event.getTarget();
        // An Emperor holder who interacts with a villager and has loot turned on gets one random
        // reward, and the villager takes 5 damage from the player.
        if (getEntityCards(player).contains(EMPEROR_CARD_ID) && canEntityUseCard(player, EMPEROR_CARD_ID)) {
            if (player.m_9236_().f_46443_) return;
            if (!player.getPersistentData().m_128471_(EMPEROR_LOOT_ENABLED_KEY)) {
                if (player instanceof ServerPlayer) {
                    ((ServerPlayer) player).m_5661_(
                            Component.m_237115_("message.tarot_card_plus.emperor_loot.disabled")
                                    .m_130940_(ChatFormatting.RED),
                            true
                    );
                }
                return;
            }
            // Each row is an item, a minimum count and a maximum count. A row is picked uniformly.
            Object[][] rewards = {
                    {Items.f_42413_, 32, 45},
                    {Items.f_42416_, 12, 15},
                    {Items.f_42417_, 12, 15},
                    {Items.f_42534_, 8, 12},
                    {Items.f_42451_, 8, 12},
                    {Items.f_42616_, 4, 8},
                    {Items.f_42415_, 3, 5},
                    {Items.f_42419_, 1, 3}
            };
            int index = player.m_217043_().m_188503_(rewards.length);
            int min = (int) rewards[index][1];
            int max = (int) rewards[index][2];
            // The count is uniform over the inclusive range. The first row's range of 32 to 45
            // gives nextInt(14) + 32.
            int amount = player.m_217043_().m_188503_(max - min + 1) + min;
            ItemStack reward = new ItemStack((Item) rewards[index][0], amount);
            player.m_36356_(reward);
            villager.m_6469_(player.m_269291_().m_269075_(player), 5.0f);
        }
    }

    /**
     * Magician holders with the infinite-apple flag keep the three listed foods after eating them.
     */
    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        ItemStack used = event.getItem();
        if (!(used.m_150930_(Items.f_42436_) ||
                used.m_150930_(Items.f_42437_) ||
                used.m_150930_(Items.f_42677_))) {
            return;
        }
        if (!getEntityCards(entity).contains(MAGICIAN_CARD_ID)) return;
        if (!canEntityUseCard(entity, MAGICIAN_CARD_ID)) return;
        if (!entity.getPersistentData().m_128471_("tarot_card_plus:infinite_apple")) return;

        if (entity instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer) entity;
            ItemStack mainHand = player.m_21205_();
            // The client is resent the slot that holds the food, the selected hotbar slot when the
            // main hand holds this item and the offhand slot otherwise.
            if (mainHand.m_150930_(used.m_41720_())) {
                // Hotbar slot n maps to container slot 36 + n in the player inventory menu, and 45
                // is the offhand slot. This resends the stack so the client shows the consumed
                // item as still there.
                int containerSlot = 36 + player.m_150109_().f_35977_;
                player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                        player.f_36096_.f_38840_,
                        player.f_36096_.m_182424_(),
                        containerSlot,
                        mainHand
                ));
            } else {
                player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                        player.f_36096_.f_38840_,
                        player.f_36096_.m_182424_(),
                        45,
                        player.m_21206_()
                ));
            }
            // The result is a copy of the used stack, so the consumed item is handed back.
            event.setResultStack(used.m_41777_());
        } else {
            event.setResultStack(used.m_41777_());
        }
    }

    /**
     * Writes a default for every key a player lacks. Hermit and Emperor loot start enabled, and
     * the rest start at zero, false or empty.
     */
    @SubscribeEvent
    public static void onPlayerLoad(PlayerEvent.LoadFromFile event) {
        Player player = event.getEntity();
        if (player == null) return;
        CompoundTag data = player.getPersistentData();

        if (!data.m_128441_(MAGICIAN_TIMER_KEY)) data.m_128405_(MAGICIAN_TIMER_KEY, 0);
        if (!data.m_128441_(MAGICIAN_CURRENT_EFFECT_KEY)) data.m_128359_(MAGICIAN_CURRENT_EFFECT_KEY, "");
        if (!data.m_128441_(MAGICIAN_CRIT_FLAG)) data.m_128379_(MAGICIAN_CRIT_FLAG, false);
        if (!data.m_128441_("tarot_card_plus:infinite_apple")) data.m_128379_("tarot_card_plus:infinite_apple", false);

        if (!data.m_128441_(HERMIT_ENABLED_KEY)) data.m_128379_(HERMIT_ENABLED_KEY, true);
        if (!data.m_128441_(WORLD_DAMAGE_BUFF_KEY)) data.m_128405_(WORLD_DAMAGE_BUFF_KEY, 0);
        if (!data.m_128441_(EMPEROR_LOOT_ENABLED_KEY)) data.m_128379_(EMPEROR_LOOT_ENABLED_KEY, true);
        if (!data.m_128441_(WORLD_NETHER_RESURRECT_COOLDOWN)) data.m_128356_(WORLD_NETHER_RESURRECT_COOLDOWN, 0L);
        if (!data.m_128441_(WORLD_NETHER_BUFF_ACTIVE)) data.m_128379_(WORLD_NETHER_BUFF_ACTIVE, false);
        if (!data.m_128441_(WORLD_NETHER_BUFF_END_TIME)) data.m_128356_(WORLD_NETHER_BUFF_END_TIME, 0L);

        if (!data.m_128441_(DEVIL_ACCUMULATED_HEAL)) data.m_128350_(DEVIL_ACCUMULATED_HEAL, 0f);
        if (!data.m_128441_(DEVIL_ACCUMULATED_REFLECT)) data.m_128350_(DEVIL_ACCUMULATED_REFLECT, 0f);
        if (!data.m_128441_("tarot_card_plus:temperance_tick")) data.m_128405_("tarot_card_plus:temperance_tick", 0);
    }

    /**
     * Marks villagers as allies when the config asks for it, and any TamableAnimal whose m_269323_
     * is a Player. isAlly reads the is_ally flag set here.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        boolean mark = false;
        if (entity instanceof Villager && Config.isAutoMarkVillagerAsAlly()) {
            mark = true;
        }
        if (entity instanceof TamableAnimal) {
            TamableAnimal tamable = (TamableAnimal) entity;
            if (tamable.m_269323_() instanceof Player) {
                mark = true;
            }
        }
        if (mark) {
            entity.getPersistentData().m_128379_("is_ally", true);
        }
    }

    /**
     * Appends this mod's section to tarot card tooltips. Details appear only when the stack's
     * unlocked flag, kept by syncCardUnlockStatus, is set; otherwise a placeholder line is shown.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        String itemId = getItemId(stack);
        if (!itemId.startsWith("tarotcards:")) return;
        if (itemId.equals(DECK_CARD_ID)) return;

        Player player = event.getEntity();
        List<Component> tooltip = event.getToolTip();
        // An empty literal line separates this section from the item's own tooltip.
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.advanced_effects").m_130940_(ChatFormatting.GOLD));

        boolean hasQualification = false;
        if (player != null) {
            CompoundTag modTag = stack.m_41737_("tarot_card_plus");
            if (modTag != null && modTag.m_128471_(UNLOCKED_TAG)) {
                hasQualification = true;
            }
        }

        if (hasQualification) {
            String descKey = getCardDescriptionKey(player, itemId);
            if (descKey != null) {
                tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
            }

            // The Death line uses this stack's own kill count and shows the bonus before any
            // temporary multiplier or cap. With bonus 0.05 it reads 5.00%.
            if (DEATH_CARD_ID.equals(itemId)) {
                int kills = getKillCountFromStack(stack, "death_kills");
                double exponent = Config.getDeathDamagePowerExponent();
                double coefficient = Config.getDeathDamagePowerCoefficient();
                double bonus = coefficient * Math.pow(kills, exponent);
                double percent = bonus * 100.0;
                String percentStr = String.format("%.2f%%", percent);
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.death_current", kills, percentStr)
                        .m_130940_(ChatFormatting.GREEN));
            }
            else if (EMPRESS_CARD_ID.equals(itemId)) {
                // Empress shows the player's total across all copies and applies the same floor
                // and cap as updateEmpressHealthBonus. It falls back to this stack's count only
                // when there is no player.
                int totalKills = 0;
                if (player != null) {
                    totalKills = getKillCount(player, "empress_kills");
                } else {
                    totalKills = getKillCountFromStack(stack, "empress_kills");
                }
                double coefficient = Config.getEmpressHealthPowerCoefficient();
                double exponent = Config.getEmpressHealthPowerExponent();
                double rawBonus = coefficient * Math.pow(totalKills, exponent);
                int healthBonus = (int) Math.floor(rawBonus);
                double maxBonus = Config.getEmpressHealthBonusMax();
                if (maxBonus >= 0 && healthBonus > maxBonus) {
                    healthBonus = (int) maxBonus;
                }
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.empress_current", totalKills, healthBonus)
                        .m_130940_(ChatFormatting.GREEN));
            }
            else if (WHEEL_OF_FORTUNE_CARD_ID.equals(itemId) && player != null) {
                float luck = player.m_36336_();
                // Uses the same formula as the dodge roll in onLivingHurt. Luck 30 shows 30.0%.
                double dodge = 0.2 + luck / 300.0;
                dodge = Math.max(0, Math.min(0.8, dodge));
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.wheel_current", String.format("%.1f%%", dodge * 100))
                        .m_130940_(ChatFormatting.GREEN));
            }
            else if (WORLD_CARD_ID.equals(itemId)) {
                // The cooldown is read from player persistent data, where the resurrection stores
                // it.
                if (player != null && player.m_9236_().m_46472_().equals(Level.f_46429_)) {
                    CompoundTag modTag = player.getPersistentData();
                    if (modTag.m_128441_(WORLD_NETHER_RESURRECT_COOLDOWN)) {
                        long cooldownEnd = modTag.m_128454_(WORLD_NETHER_RESURRECT_COOLDOWN);
                        long currentTime = player.m_9236_().m_46467_();
                        long remaining = cooldownEnd - currentTime;
                        if (remaining > 0) {
                            // Remaining ticks are divided by 20 and rounded down, so 250 ticks
                            // shows 12 seconds.
                            int seconds = (int) (remaining / 20);
                            tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.world.nether_cooldown", seconds)
                                    .m_130940_(ChatFormatting.YELLOW));
                        } else {
                            tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.world.nether_ready")
                                    .m_130940_(ChatFormatting.GREEN));
                        }
                    }
                }
            }
            else if (MAGICIAN_CARD_ID.equals(itemId)) {
                tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.magician.permanent_infinite_apple")
                        .m_130940_(ChatFormatting.GREEN));
                CompoundTag modTag = stack.m_41737_("tarot_card_plus");
                // The seconds and effect id come from the tags the Magician tick writes, so the
                // tooltip can lag up to a tick behind.
                if (modTag != null && modTag.m_128441_("magician_time")) {
                    int remaining = modTag.m_128451_("magician_time");
                    String effectId = modTag.m_128461_("magician_effect");
                    if (!effectId.isEmpty()) {
                        String effectNameKey = getMagicianEffectDisplayNameKey(effectId);
                        // A remaining time of 0, reached in the tick of the rollover, shows the
                        // current effect without a countdown.
                        if (remaining > 0) {
                            tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.magician.temp_status",
                                    Component.m_237115_(effectNameKey), remaining)
                                    .m_130940_(ChatFormatting.GREEN));
                        } else {
                            tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.magician.temp_current",
                                    Component.m_237115_(effectNameKey))
                                    .m_130940_(ChatFormatting.GREEN));
                        }
                    }
                }
            }
            else if (HANGED_MAN_CARD_ID.equals(itemId) && player != null) {
                CompoundTag modTag = stack.m_41737_("tarot_card_plus");
                if (modTag == null) {
                    tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.hanged_waiting")
                            .m_130940_(ChatFormatting.GRAY));
                } else {
                    // An unarmed card shows its recorded damage or a waiting line. An armed card
                    // shows the attacks left, seconds to expiry (never below 0), and the recorded
                    // amount.
                    boolean triggered = modTag.m_128471_(HANGED_TRIGGERED);
                    float recorded = modTag.m_128457_(HANGED_RECORDED);
                    if (!triggered) {
                        if (recorded > 0) {
                            tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.hanged_recorded", String.format("%.1f", recorded))
                                    .m_130940_(ChatFormatting.GREEN));
                        } else {
                            tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.hanged_waiting")
                                    .m_130940_(ChatFormatting.GRAY));
                        }
                    } else {
                        int attacksLeft = modTag.m_128451_(HANGED_ATTACKS_LEFT);
                        long expireTime = modTag.m_128454_(HANGED_EXPIRE_TIME);
                        long currentTime = player.m_9236_().m_46467_();
                        int secondsLeft = (int) ((expireTime - currentTime) / 20L);
                        if (secondsLeft < 0) secondsLeft = 0;
                        tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.hanged_active",
                                attacksLeft, secondsLeft, String.format("%.1f", recorded))
                                .m_130940_(ChatFormatting.GREEN));
                    }
                }
            }
        } else {
            tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.placeholder").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Returns null without a player. Only the World card's key varies by dimension, taking
     * .overworld, .nether or .end, or no suffix in any other dimension.
     */
    private static String getCardDescriptionKey(Player player, String itemId) {
        if (player == null) return null;
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        String dimSuffix = "";
        if (dim.equals(Level.f_46428_.m_135782_())) dimSuffix = ".overworld";
        else if (dim.equals(Level.f_46429_.m_135782_())) dimSuffix = ".nether";
        else if (dim.equals(Level.f_46430_.m_135782_())) dimSuffix = ".end";

        return switch (itemId) {
            case DEATH_CARD_ID -> "tooltip.tarot_card_plus.death";
            case JUDGEMENT_CARD_ID -> "tooltip.tarot_card_plus.judgement";
            case JUSTICE_CARD_ID -> "tooltip.tarot_card_plus.justice";
            case STRENGTH_CARD_ID -> "tooltip.tarot_card_plus.strength";
            case TEMPERANCE_CARD_ID -> "tooltip.tarot_card_plus.temperance";
            case CHARIOT_CARD_ID -> "tooltip.tarot_card_plus.chariot";
            case DEVIL_CARD_ID -> "tooltip.tarot_card_plus.devil";
            case EMPEROR_CARD_ID -> "tooltip.tarot_card_plus.emperor";
            case EMPRESS_CARD_ID -> "tooltip.tarot_card_plus.empress";
            case FOOL_CARD_ID -> "tooltip.tarot_card_plus.fool";
            case HANGED_MAN_CARD_ID -> "tooltip.tarot_card_plus.hanged_man";
            case HERMIT_CARD_ID -> "tooltip.tarot_card_plus.hermit";
            case HIEROPHANT_CARD_ID -> "tooltip.tarot_card_plus.hierophant";
            case LOVERS_CARD_ID -> "tooltip.tarot_card_plus.lovers";
            case MAGICIAN_CARD_ID -> "tooltip.tarot_card_plus.magician";
            case MOON_CARD_ID -> "tooltip.tarot_card_plus.moon";
            case STAR_CARD_ID -> "tooltip.tarot_card_plus.star";
            case SUN_CARD_ID -> "tooltip.tarot_card_plus.sun";
            case WORLD_CARD_ID -> "tooltip.tarot_card_plus.world" + dimSuffix;
            case WHEEL_OF_FORTUNE_CARD_ID -> "tooltip.tarot_card_plus.wheel_of_fortune";
            case TOWER_CARD_ID -> "tooltip.tarot_card_plus.tower";
            case HIGH_PRIESTESS_CARD_ID -> "tooltip.tarot_card_plus.high_priestess";
            default -> null;
        };
    }
}
