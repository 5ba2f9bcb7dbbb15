/*
 * Keeps a shared static list of timed "magician" effects: six built-in entries, registry effects
 * read from config, and entries other code hands in. selectRandomTempEffect picks one at random,
 * leaving out "infiniteApple" and any entry a player's scoreboard objective marks with a nonzero
 * score. applyTempEffect grants the picked entry and removeTempEffect undoes it, each dispatching
 * on the id. Built-ins use attribute modifiers under fixed UUIDs, a persistent-data flag or
 * hard-coded mob effects, and any other id goes through getEffect. reloadEffects rebuilds
 * ALL_EFFECTS, while EXTERNAL_EFFECTS outlives reloads; callers must pass removeTempEffect the
 * same entry they applied so the matching branch undoes it.
 */
package com.ixmelio.TarotCardPlus.core;

import com.ixmelio.TarotCardPlus.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

public class MagicianEffectManager {
    // 基础属性修饰符UUID
    public static final UUID LUCK_100_UUID = UUID.fromString("cdce6dc2-8412-4c6f-b657-0b4f8a635f0b");
    /**
     * Fixed UUIDs let removeTempEffect find and drop exactly the modifier applyTempEffect added,
     * with no per-entity bookkeeping.
     */
    public static final UUID SPEED_UUID = UUID.fromString("e3dd47e8-16ef-4841-94cc-deeb25c47397");
    public static final UUID ATTACK_SPEED_UUID = UUID.fromString("88fb541b-9033-41d4-b1e8-bd4d9668f94e");
    public static final UUID HEALTH_UUID = UUID.fromString("cdeadb86-f4f7-478e-a1a9-0e57d223e59d");
    public static final UUID LUCK_20_UUID = UUID.fromString("9e65aed4-1290-44ba-a3cb-b0ae43be0e65");

    public static final String TIMER_KEY = "tarot_card_plus:magician_timer";
    public static final String CURRENT_EFFECT_KEY = "tarot_card_plus:magician_effect_id";
    public static final String CRIT_FLAG = "tarot_card_plus:magician_crit";

    /**
     * For built-in entries, duration and amplifier are never read; their switch branches hard-code
     * values, so only the default branch uses these fields.
     */
    public static class MagicianEffectInfo {
        public final String id;
        public final int duration;
        public final int amplifier;
        public final boolean isExtra;
        /** Set directly for effects handed in through the API, whose id need not be a registry name. */
        public MobEffect cachedEffect;

        public MagicianEffectInfo(String id, int duration, int amplifier) {
            this(id, duration, amplifier, false);
        }

        public MagicianEffectInfo(String id, int duration, int amplifier, boolean isExtra) {
            this.id = id;
            this.duration = duration;
            this.amplifier = amplifier;
            this.isExtra = isExtra;
        }

        public MobEffect getEffect() {
            // Lookup happens only for extra entries; a built-in with no cached effect returns
            // null, and a failed parse leaves the cache empty so the next call tries again.
            if (cachedEffect == null && isExtra) {
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (loc != null) {
                    cachedEffect = ForgeRegistries.MOB_EFFECTS.getValue(loc);
                }
            }
            return cachedEffect;
        }
    }

    /**
     * Order matters: built-ins come first, so index 0 and the fallback in selectRandomTempEffect
     * resolve to "luck100".
     */
    private static final List<MagicianEffectInfo> ALL_EFFECTS = new ArrayList<>();
    /** Effects other mods registered through the API, kept so a reload can add them back. */
    private static final List<MagicianEffectInfo> EXTERNAL_EFFECTS = new ArrayList<>();

    static {
        // Filling the list at class load makes it usable before any reload runs.
        initBuiltin();
    }

    private static void initBuiltin() {
        ALL_EFFECTS.add(new MagicianEffectInfo("luck100", 2400, 100));
        ALL_EFFECTS.add(new MagicianEffectInfo("speedAttack", 2400, 0));
        ALL_EFFECTS.add(new MagicianEffectInfo("infiniteApple", 2400, 0));
        ALL_EFFECTS.add(new MagicianEffectInfo("crit", 2400, 0));
        ALL_EFFECTS.add(new MagicianEffectInfo("turtleMaster", 2400, 2));
        ALL_EFFECTS.add(new MagicianEffectInfo("luck20", 2400, 20));
    }

    /**
     * Rebuilds the list from scratch so repeated reloads never duplicate entries; effects added
     * through addExternalEffect are added back after the config's.
     */
    public static void reloadEffects() {
        ALL_EFFECTS.clear();
        initBuiltin();
        for (String entry : Config.getMagicianExtraEffects()) {
            // For example "minecraft:speed, 600, 1" yields id "minecraft:speed", duration 600 and
            // amplifier 1; fields past the third are ignored.
            String[] parts = entry.split(",");
            // Lines with fewer than three comma-separated fields, or a non-numeric duration or
            // amplifier, are skipped silently.
            if (parts.length >= 3) {
                String id = parts[0].trim();
                int dur, amp;
                try {
                    dur = Integer.parseInt(parts[1].trim());
                    amp = Integer.parseInt(parts[2].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                // Ids that do not resolve in the effect registry are dropped, so every kept config
                // entry has a non-null getEffect.
                if (loc != null && ForgeRegistries.MOB_EFFECTS.getValue(loc) != null) {
                    ALL_EFFECTS.add(new MagicianEffectInfo(id, dur, amp, true));
                }
            }
        }
        // External entries go last, so when ids clash findEffectById returns the built-in or
        // config entry.
        ALL_EFFECTS.addAll(EXTERNAL_EFFECTS);
    }

    public static MagicianEffectInfo selectRandomTempEffect(LivingEntity entity) {
        // Only server players are filtered by scoreboard; other entities may get any entry except
        // "infiniteApple".
        Scoreboard sb = entity instanceof ServerPlayer sp ? sp.m_36329_() : null;
        List<MagicianEffectInfo> available = new ArrayList<>();
        for (MagicianEffectInfo info : ALL_EFFECTS) {
            if (info.id.equals("infiniteApple")) continue;
            if (sb != null) {
                // Colons become underscores to form the objective name, e.g. "minecraft:speed"
                // gives "magician_minecraft_speed" and "crit" gives "magician_crit".
                String objName = "magician_" + info.id.replace(":", "_");
                Objective obj = sb.m_83477_(objName);
                if (obj != null) {
                    int score = sb.m_83471_(entity.m_6302_(), obj).m_83400_();
                    // A nonzero score excludes the entry; a missing objective or a zero score
                    // keeps it.
                    if (score != 0) continue;
                }
            }
            available.add(info);
        }
        if (available.isEmpty()) {
            // When scores exclude everything, the first non-"infiniteApple" entry ("luck100") is
            // returned regardless of scores.
            return ALL_EFFECTS.stream().filter(e -> !e.id.equals("infiniteApple")).findFirst().orElse(ALL_EFFECTS.get(0));
        }
        // Uniform pick: with four candidates the index is drawn from 0 to 3.
        return available.get(entity.m_217043_().m_188503_(available.size()));
    }

    public static void applyTempEffect(LivingEntity entity, MagicianEffectInfo info) {
        // Ids without a case go to default; for a built-in such as "infiniteApple" getEffect
        // returns null, so only the message below is sent.
        switch (info.id) {
            case "luck100" -> applyLuckModifier(entity, LUCK_100_UUID, 100.0);
            case "speedAttack" -> {
                applySpeedModifier(entity, SPEED_UUID, 0.2);
                applyAttackSpeedModifier(entity, ATTACK_SPEED_UUID, 0.5);
            }
            case "crit" -> entity.getPersistentData().m_128379_(CRIT_FLAG, true);
            case "turtleMaster" -> {
                // Both instances use fixed 2400-tick durations and amplifiers 3 and 2, whatever
                // the entry holds.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2400, 3));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 2400, 2));
            }
            case "luck20" -> applyLuckModifier(entity, LUCK_20_UUID, 20.0);
            default -> {
                MobEffect mob = info.getEffect();
                // Flags mean not ambient, no particles, icon shown.
                if (mob != null) entity.m_7292_(new MobEffectInstance(mob, info.duration, info.amplifier, false, false, true));
            }
        }

        if (entity instanceof ServerPlayer sp) {
            Component msg;
            if (info.isExtra) {
                // Assumes getEffect is non-null for extra entries, which reloadEffects ensures by
                // registry check and the API by the effect it hands in.
                msg = Component.m_237110_("message.tarot_card_plus.magician.extra_effect", Component.m_237115_(info.getEffect().m_19481_()));
            } else {
                // Built-ins use a translation key per id, e.g.
                // "message.tarot_card_plus.magician.crit".
                msg = Component.m_237115_("message.tarot_card_plus.magician." + info.id);
            }
            // Either, both or neither switch may be on; the boolean chooses where the same message
            // appears.
            if (Config.isMagicianEffectActionbarMessageEnabled()) sp.m_5661_(msg, true);
            if (Config.isMagicianEffectChatMessageEnabled()) sp.m_5661_(msg, false);
        }
    }

    /**
     * Each branch mirrors the one in applyTempEffect, removing by fixed UUID, flag key or effect
     * type.
     */
    public static void removeTempEffect(LivingEntity entity, MagicianEffectInfo info) {
        switch (info.id) {
            case "luck100" -> removeModifier(entity, Attributes.f_22286_, LUCK_100_UUID);
            case "speedAttack" -> {
                removeModifier(entity, Attributes.f_22279_, SPEED_UUID);
                removeModifier(entity, Attributes.f_22283_, ATTACK_SPEED_UUID);
            }
            case "crit" -> entity.getPersistentData().m_128473_(CRIT_FLAG);
            case "turtleMaster" -> {
                entity.m_21195_(MobEffects.f_19597_);
                entity.m_21195_(MobEffects.f_19606_);
            }
            case "luck20" -> removeModifier(entity, Attributes.f_22286_, LUCK_20_UUID);
            default -> {
                MobEffect mob = info.getEffect();
                if (mob != null) entity.m_21195_(mob);
            }
        }
    }

    /**
     * Clearing the UUID before adding lets a repeat application replace the earlier modifier
     * rather than collide with it; ADDITION with 100.0 adds a flat 100 to the attribute.
     */
    private static void applyLuckModifier(LivingEntity entity, UUID uuid, double val) {
        AttributeInstance attr = entity.m_21051_(Attributes.f_22286_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(uuid, "luck", val, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void applySpeedModifier(LivingEntity entity, UUID uuid, double val) {
        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr != null) {
            attr.m_22120_(uuid);
            // MULTIPLY_BASE adds base times the value, so 0.2 on a base of 0.1 adds 0.02.
            attr.m_22118_(new AttributeModifier(uuid, "speed", val, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    private static void applyAttackSpeedModifier(LivingEntity entity, UUID uuid, double val) {
        AttributeInstance attr = entity.m_21051_(Attributes.f_22283_);
        if (attr != null) {
            attr.m_22120_(uuid);
            attr.m_22118_(new AttributeModifier(uuid, "attack_speed", val, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    private static void removeModifier(LivingEntity entity, Attribute attr, UUID uuid) {
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst != null) {
            inst.m_22120_(uuid);
        }
    }

    /**
     * Linear search; returns the first entry with that id, or null when none matches.
     */
    public static MagicianEffectInfo findEffectById(String id) {
        for (MagicianEffectInfo info : ALL_EFFECTS) {
            if (info.id.equals(id)) return info;
        }
        return null;
    }

    /**
     * Entries added this way survive reloadEffects.
     */
    public static void addExternalEffect(MagicianEffectInfo info) {
        // Adding to both lists makes the entry selectable at once and keeps it across reloads;
        // adding the same entry twice lists it twice.
        EXTERNAL_EFFECTS.add(info);
        ALL_EFFECTS.add(info);
    }
}
