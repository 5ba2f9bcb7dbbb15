/*
 * Defines the mod's settings as a Forge config spec and gives typed access to them. The static
 * initializer fills BUILDER one section at a time (permission, magician, world, effects), opening
 * each with push and closing it with pop, then builds SPEC; the accessors read the resulting
 * values on each call. CARD_KEYS drives both the per-card permission flags and the scoreboard
 * objectives created at server start, so canPlayerReceiveEffect finds the objective named "tarot_"
 * plus the same key. createScoreboardObjectives also adds the magician and kill-count objectives,
 * including one per configured extra effect.
 */
package com.ixmelio.TarotCardPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered without a side restriction, so createScoreboardObjectives runs whenever a server
 * starts.
 */
@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class Config {

    /**
     * Shared by the whole static block; entries are defined in the order written, and a push left
     * without its pop would nest every later entry under that section.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ========== Permission System ==========
    private static final Map<String, ForgeConfigSpec.BooleanValue> CARD_REQUIRES_PERMISSION = new HashMap<>();

    // ========== Magician Configs ==========
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MAGICIAN_EXTRA_EFFECTS;
    private static final ForgeConfigSpec.BooleanValue MAGICIAN_EFFECT_ACTIONBAR_MESSAGE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue MAGICIAN_EFFECT_CHAT_MESSAGE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue WORLD_EFFECT_ACTIONBAR_MESSAGE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue WORLD_EFFECT_CHAT_MESSAGE_ENABLED;

    // ========== Card Effect Multipliers ==========
    public static ForgeConfigSpec.DoubleValue DEATH_DAMAGE_POWER_EXPONENT;
    /**
     * These fields are public and non-final, unlike the magician and world values above, so other
     * code can read them directly as well as through the getters.
     */
    public static ForgeConfigSpec.DoubleValue DEATH_DAMAGE_POWER_COEFFICIENT;
    public static ForgeConfigSpec.DoubleValue DEATH_DAMAGE_BONUS_MAX;
    public static ForgeConfigSpec.DoubleValue JUDGEMENT_KILL_CHANCE;
    public static ForgeConfigSpec.DoubleValue JUSTICE_HEALTH_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue STRENGTH_DAMAGE_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue DEVIL_VAMPIRE_RATIO;
    public static ForgeConfigSpec.DoubleValue DEVIL_REFLECT_RATIO;
    public static ForgeConfigSpec.DoubleValue DEVIL_MAX_REFLECT_DAMAGE;
    public static ForgeConfigSpec.DoubleValue HIEROPHANT_DAMAGE_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue MOON_DAMAGE_THRESHOLD_LOW;
    public static ForgeConfigSpec.DoubleValue MOON_DAMAGE_THRESHOLD_HIGH;
    public static ForgeConfigSpec.DoubleValue MOON_DAMAGE_REDUCTION;
    public static ForgeConfigSpec.DoubleValue STAR_ATTACK_SPEED_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue SUN_DAY_DAMAGE_MULTIPLIER;
    public static ForgeConfigSpec.BooleanValue HIGH_PRIESTESS_REMOVE_ALL_DEBUFFS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> HIGH_PRIESTESS_DEBUFF_WHITELIST;
    public static ForgeConfigSpec.BooleanValue TOWER_DISABLE_FLYING_HUNGER_PENALTY;
    public static ForgeConfigSpec.DoubleValue EMPRESS_HEALTH_POWER_COEFFICIENT;
    public static ForgeConfigSpec.DoubleValue EMPRESS_HEALTH_POWER_EXPONENT;
    public static ForgeConfigSpec.DoubleValue EMPRESS_HEALTH_BONUS_MAX;
    public static ForgeConfigSpec.BooleanValue AUTO_MARK_VILLAGER_AS_ALLY;
    public static ForgeConfigSpec.DoubleValue WORLD_NETHER_DAMAGE_MULTIPLIER;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> WORLD_EXTRA_DIMENSION_EFFECTS;

    /**
     * Each key yields a permission flag "<key>_requiresPermission" and an objective "tarot_<key>";
     * for example, "the_moon" gives "the_moon_requiresPermission" and "tarot_the_moon". Adding a
     * card here adds both.
     */
    private static final String[] CARD_KEYS = {
            "death", "judgement", "justice", "strength", "temperance", "the_chariot", "the_devil",
            "the_emperor", "the_empress", "the_fool", "the_hanged_man", "the_hermit", "the_hierophant",
            "the_lovers", "the_magician", "the_moon", "the_star", "the_sun", "the_world",
            "wheel_of_fortune", "the_high_priestess", "the_tower"
    };

    /**
     * Assigned last in the static block, after every value is defined, since build fixes the
     * spec's contents.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // These lines are written into the config file above the permission section; push opens
        // the section that the loop below fills.
        BUILDER.comment(
                "==================== Permission System ====================",
                "Enable permission requirement for advanced effects.",
                "When enabled, player must have a score of 1 in the corresponding scoreboard objective to receive the card's effect.",
                "Scoreboard objectives are automatically created with names:",
                "  - tarot_death", "  - tarot_judgement", "  - ... (see list)",
                "You can set them with commands like: /scoreboard players set @p tarot_death 1",
                "",
                "==================== 权限系统 ====================",
                "启用额外效果的权限要求。",
                "启用后，玩家必须在对应计分板目标中分数达到1才能获得卡牌效果。",
                "计分板目标会自动创建，名称如：",
                "  - tarot_death", "  - tarot_judgement", "  - ...（参见列表）",
                "游戏内命令示例：/scoreboard players set @p tarot_death 1"
        ).push("permission");
        // Every flag defaults to false, so by default no card is gated by the scoreboard.
        for (String key : CARD_KEYS) {
            CARD_REQUIRES_PERMISSION.put(key, BUILDER.define(key + "_requiresPermission", false));
        }
        BUILDER.pop();

        BUILDER.comment(
                "==================== Magician Card ====================",
                "",
                "==================== 魔术师牌 ===================="
        ).push("magician");
        // The validator accepts any string containing a comma, such as
        // "minecraft:regeneration,200,1"; the number of parts is not checked at this point.
        MAGICIAN_EXTRA_EFFECTS = BUILDER
                .comment(
                        "Extra effects for Magician card (in addition to built-in 6 effects).",
                        "Each entry format: effect_id,duration_ticks,amplifier",
                        "Example: 'minecraft:regeneration,200,1'",
                        "Effect must be a registered potion effect (vanilla or mod).",
                        "You can enable/disable them via scoreboard objectives: magician_<effect_id_with_underscores>",
                        "Scoreboard value 0 means enabled, non-zero means disabled.",
                        "",
                        "魔术师牌额外效果（内置6个效果之外）。",
                        "每条格式：效果ID,持续时间(刻),等级",
                        "示例：'minecraft:regeneration,200,1'",
                        "效果必须是已注册的药水效果（原版或模组）。",
                        "可以通过计分板目标启用/禁用：magician_<效果ID中将冒号替换为下划线>",
                        "计分板值为0表示启用，非0表示禁用。"
                )
                .defineList("extra_effects", List.of(), obj -> obj instanceof String s && s.contains(","));

        // Defaults are action bar message on and chat message off; the world section's pair below
        // uses the same defaults.
        MAGICIAN_EFFECT_ACTIONBAR_MESSAGE_ENABLED = BUILDER
                .comment(
                        "Whether to show magician effect change message in action bar (above hotbar)",
                        "是否在快捷栏上方显示魔术师效果变更消息。"
                )
                .define("actionbar_message_enabled", true);
        MAGICIAN_EFFECT_CHAT_MESSAGE_ENABLED = BUILDER
                .comment(
                        "Whether to send magician effect change message to chat box",
                        "是否在聊天框中发送魔术师效果变更消息。"
                )
                .define("chat_message_enabled", false);
        BUILDER.pop();

        // The world section carries no section comment; its two flags mirror the magician message
        // flags.
        BUILDER.push("world");
        WORLD_EFFECT_ACTIONBAR_MESSAGE_ENABLED = BUILDER
                .comment(
                        "Whether to show world card dimension switch message in action bar",
                        "是否在快捷栏上方显示世界牌维度切换消息。"
                )
                .define("world_effect_actionbar_message_enabled", true);
        WORLD_EFFECT_CHAT_MESSAGE_ENABLED = BUILDER
                .comment(
                        "Whether to send world card dimension switch message to chat",
                        "是否在聊天框发送世界牌维度切换消息。"
                )
                .define("world_effect_chat_message_enabled", false);
        BUILDER.pop();

        BUILDER.comment(
                "==================== Card Effect Multipliers ====================",
                "",
                "==================== 卡牌效果倍率配置 ===================="
        ).push("effects");

        DEATH_DAMAGE_POWER_EXPONENT = BUILDER
                .defineInRange("death_damage_power_exponent", 0.301, 0.0, 1.0);
        DEATH_DAMAGE_POWER_COEFFICIENT = BUILDER
                .defineInRange("death_damage_power_coefficient", 0.125, 0.0, 10.0);
        // The range starts at -1.0, which is also the default, so -1.0 is the only negative value
        // that can be set.
        DEATH_DAMAGE_BONUS_MAX = BUILDER
                .defineInRange("death_damage_bonus_max", -1.0, -1.0, 1000.0);

        JUDGEMENT_KILL_CHANCE = BUILDER
                .defineInRange("judgement_kill_chance", 0.02, 0.0, 1.0);

        JUSTICE_HEALTH_MULTIPLIER = BUILDER
                .defineInRange("justice_health_multiplier", 1.0, 0.0, 10.0);

        STRENGTH_DAMAGE_MULTIPLIER = BUILDER
                .defineInRange("strength_damage_multiplier", 1.0, 0.0, 10.0);

        // The Devil ratios are fractions within 0 to 1, while the reflect cap is a separate
        // absolute bound up to 10000, with 100 as its default.
        DEVIL_VAMPIRE_RATIO = BUILDER
                .defineInRange("devil_vampire_ratio", 0.1, 0.0, 1.0);
        DEVIL_REFLECT_RATIO = BUILDER
                .defineInRange("devil_reflect_ratio", 0.3, 0.0, 1.0);
        DEVIL_MAX_REFLECT_DAMAGE = BUILDER
                .defineInRange("devil_max_reflect_damage", 100.0, 0.0, 10000.0);

        HIEROPHANT_DAMAGE_MULTIPLIER = BUILDER
                .defineInRange("hierophant_damage_multiplier", 2.0, 0.0, 10.0);

        // The low and high thresholds are ranged separately, each within 0 to 1; nothing here
        // keeps low below high.
        MOON_DAMAGE_THRESHOLD_LOW = BUILDER
                .defineInRange("moon_damage_threshold_low", 0.2, 0.0, 1.0);
        MOON_DAMAGE_THRESHOLD_HIGH = BUILDER
                .defineInRange("moon_damage_threshold_high", 0.6, 0.0, 1.0);
        MOON_DAMAGE_REDUCTION = BUILDER
                .defineInRange("moon_damage_reduction", 0.05, 0.0, 1.0);

        STAR_ATTACK_SPEED_MULTIPLIER = BUILDER
                .defineInRange("star_attack_speed_multiplier", 0.5, 0.0, 10.0);

        SUN_DAY_DAMAGE_MULTIPLIER = BUILDER
                .defineInRange("sun_day_damage_multiplier", 2.0, 0.0, 10.0);

        HIGH_PRIESTESS_REMOVE_ALL_DEBUFFS = BUILDER
                .define("high_priestess_remove_all_debuffs", false);
        // Any string passes this validator; the defaults name two vanilla effect ids.
        HIGH_PRIESTESS_DEBUFF_WHITELIST = BUILDER
                .defineList("high_priestess_debuff_whitelist",
                        List.of("minecraft:poison", "minecraft:slowness"),
                        obj -> obj instanceof String);

        TOWER_DISABLE_FLYING_HUNGER_PENALTY = BUILDER
                .define("tower_disable_flying_hunger_penalty", false);

        EMPRESS_HEALTH_POWER_COEFFICIENT = BUILDER
                .defineInRange("empress_health_power_coefficient", 0.045, 0.0, 10.0);
        EMPRESS_HEALTH_POWER_EXPONENT = BUILDER
                .defineInRange("empress_health_power_exponent", 0.6826, 0.0, 2.0);
        // Like death_damage_bonus_max, this cap uses -1.0 as both its default and its lowest
        // value.
        EMPRESS_HEALTH_BONUS_MAX = BUILDER
                .defineInRange("empress_health_bonus_max", -1.0, -1.0, 10000.0);

        AUTO_MARK_VILLAGER_AS_ALLY = BUILDER
                .define("auto_mark_villager_as_ally", true);

        // ========== 世界牌配置 ==========
        WORLD_NETHER_DAMAGE_MULTIPLIER = BUILDER
                .defineInRange("world_nether_damage_multiplier", 1.3, 0.0, 10.0);
        // Requires exactly three comma-separated parts: "a,b,c" passes and "a,b" fails. Because
        // String.split drops trailing empty strings, "a,b," also gives two parts and fails, while
        // "a,,c" gives three and passes.
        WORLD_EXTRA_DIMENSION_EFFECTS = BUILDER
                .defineList("extra_dimension_effects", List.of(),
                        obj -> obj instanceof String s && s.split(",").length == 3);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    // ========== Accessor methods ==========
    public static boolean requiresPermission(String cardKey) {
        // An unknown card key has no flag, so the result is false rather than an exception.
        ForgeConfigSpec.BooleanValue val = CARD_REQUIRES_PERMISSION.get(cardKey);
        return val != null && val.get();
    }

    /**
     * Returns the config's own list cast to List<String>, not a copy; the cast holds because the
     * validator admits only String elements.
     */
    public static List<String> getMagicianExtraEffects() { return (List<String>) MAGICIAN_EXTRA_EFFECTS.get(); }
    public static boolean isMagicianEffectActionbarMessageEnabled() { return MAGICIAN_EFFECT_ACTIONBAR_MESSAGE_ENABLED.get(); }
    public static boolean isMagicianEffectChatMessageEnabled() { return MAGICIAN_EFFECT_CHAT_MESSAGE_ENABLED.get(); }

    public static boolean isWorldEffectActionbarMessageEnabled() { return WORLD_EFFECT_ACTIONBAR_MESSAGE_ENABLED.get(); }
    public static boolean isWorldEffectChatMessageEnabled() { return WORLD_EFFECT_CHAT_MESSAGE_ENABLED.get(); }

    public static boolean isAutoMarkVillagerAsAlly() { return AUTO_MARK_VILLAGER_AS_ALLY.get(); }

    public static List<String> getWorldExtraDimensionEffects() {
        // Copies the configured list, so a caller that edits the result leaves the config value
        // untouched.
        return new ArrayList<>(WORLD_EXTRA_DIMENSION_EFFECTS.get());
    }

    public static boolean canPlayerReceiveEffect(Player player, String cardKey) {
        // Gating applies only when the card's flag exists and is true; an unknown key or a false
        // flag falls through to true.
        ForgeConfigSpec.BooleanValue perm = CARD_REQUIRES_PERMISSION.get(cardKey);
        if (perm != null && perm.get()) {
            Scoreboard sb = player.m_36329_();
            // The objective name is "tarot_" plus the card key, matching what
            // createScoreboardObjectives makes; if that objective is absent, a gated card is
            // refused.
            Objective obj = sb.m_83477_("tarot_" + cardKey);
            if (obj == null) return false;
            // The player's score, read through m_83471_ and m_83400_, must be at least 1: a score
            // of 0 is refused, while 1 or 5 is allowed.
            return sb.m_83471_(player.m_6302_(), obj).m_83400_() >= 1;
        }
        return true;
    }

    /**
     * 判断一个实体是否可以使用某张卡牌的效果。
     * 玩家按计分板权限判断；非玩家实体一律允许。
     */
    public static boolean canEntityUseCard(LivingEntity entity, String cardKey) {
        // Players take the scoreboard path, so they are also allowed whenever the card's flag is
        // off.
        if (entity instanceof Player p) {
            return canPlayerReceiveEffect(p, cardKey);
        } else {
            return true;
        }
    }

    public static double getDeathDamagePowerExponent() { return DEATH_DAMAGE_POWER_EXPONENT.get(); }
    public static double getDeathDamagePowerCoefficient() { return DEATH_DAMAGE_POWER_COEFFICIENT.get(); }
    public static double getDeathDamageBonusMax() { return DEATH_DAMAGE_BONUS_MAX.get(); }
    public static double getJudgementKillChance() { return JUDGEMENT_KILL_CHANCE.get(); }
    public static double getJusticeHealthMultiplier() { return JUSTICE_HEALTH_MULTIPLIER.get(); }
    public static double getStrengthDamageMultiplier() { return STRENGTH_DAMAGE_MULTIPLIER.get(); }
    public static double getDevilVampireRatio() { return DEVIL_VAMPIRE_RATIO.get(); }
    public static double getDevilReflectRatio() { return DEVIL_REFLECT_RATIO.get(); }
    public static double getDevilMaxReflectDamage() { return DEVIL_MAX_REFLECT_DAMAGE.get(); }
    public static double getHierophantDamageMultiplier() { return HIEROPHANT_DAMAGE_MULTIPLIER.get(); }
    public static double getMoonDamageThresholdLow() { return MOON_DAMAGE_THRESHOLD_LOW.get(); }
    public static double getMoonDamageThresholdHigh() { return MOON_DAMAGE_THRESHOLD_HIGH.get(); }
    public static double getMoonDamageReduction() { return MOON_DAMAGE_REDUCTION.get(); }
    public static double getStarAttackSpeedMultiplier() { return STAR_ATTACK_SPEED_MULTIPLIER.get(); }
    public static double getSunDayDamageMultiplier() { return SUN_DAY_DAMAGE_MULTIPLIER.get(); }
    public static boolean isHighPriestessRemoveAllDebuffs() { return HIGH_PRIESTESS_REMOVE_ALL_DEBUFFS.get(); }
    public static List<String> getHighPriestessDebuffWhitelist() { return (List<String>) HIGH_PRIESTESS_DEBUFF_WHITELIST.get(); }
    public static boolean isTowerDisableFlyingHungerPenalty() { return TOWER_DISABLE_FLYING_HUNGER_PENALTY.get(); }
    public static double getEmpressHealthPowerCoefficient() { return EMPRESS_HEALTH_POWER_COEFFICIENT.get(); }
    public static double getEmpressHealthPowerExponent() { return EMPRESS_HEALTH_POWER_EXPONENT.get(); }
    public static double getEmpressHealthBonusMax() { return EMPRESS_HEALTH_BONUS_MAX.get(); }

    @SubscribeEvent
    public static void createScoreboardObjectives(ServerStartingEvent event) {
        // Objectives are added only when the lookup by name returns null, so an existing objective
        // and its scores are left untouched across restarts.
        Scoreboard sb = event.getServer().m_129896_();
        for (String key : CARD_KEYS) {
            String name = "tarot_" + key;
            // Each new objective uses the criteria f_83588_ and its render type, with a display
            // name such as "Tarot the_moon".
            if (sb.m_83477_(name) == null)
                sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_("Tarot " + key), ObjectiveCriteria.f_83588_.m_83622_());
        }
        // These six names give objectives such as "magician_luck100", one for each built-in
        // magician effect.
        String[] builtin = {"luck100", "speedAttack", "infiniteApple", "crit", "turtleMaster", "luck20"};
        for (String eff : builtin) {
            String name = "magician_" + eff;
            if (sb.m_83477_(name) == null)
                sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_("Magician " + eff), ObjectiveCriteria.f_83588_.m_83622_());
        }
        // This runs on each server start, so an extra effect added to the config gets its
        // objective at the next start. The id is the trimmed text before the first comma, with
        // colons turned into underscores: "minecraft:regeneration,200,1" gives
        // "magician_minecraft_regeneration". An id that is already present is skipped, so
        // duplicate entries create only one objective.
        for (String entry : getMagicianExtraEffects()) {
            String id = entry.split(",")[0].trim();
            String name = "magician_" + id.replace(":", "_");
            if (sb.m_83477_(name) == null)
                sb.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_("Magician " + id), ObjectiveCriteria.f_83588_.m_83622_());
        }
        // Two fixed objectives named after the Death and Empress cards are created the same way,
        // each using its own name as its display name.
        for (String kills : new String[]{"tarot_death_kills", "tarot_empress_kills"}) {
            if (sb.m_83477_(kills) == null)
                sb.m_83436_(kills, ObjectiveCriteria.f_83588_, Component.m_237113_(kills), ObjectiveCriteria.f_83588_.m_83622_());
        }
    }
}
