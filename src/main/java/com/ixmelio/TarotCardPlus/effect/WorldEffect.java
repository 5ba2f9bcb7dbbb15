/*
 * Implements a card's effects as attribute modifiers and persistent-data state on the entity
 * wearing it. Equipping adds a speed modifier and turns glow on. Each tick then ends the timed
 * damage buff, applies configured per-dimension multipliers, and refreshes or clears glow on
 * nearby entities. The hurt callbacks add a bonus for repeated hits on one target in one dimension
 * and a cooldown-limited rescue from lethal hits in another, keeping counters and times in
 * persistent data that unequipping removes. Extra-dimension multipliers flow from config through
 * reloadExtraDimensionEffects into a shared static map that onTick reads.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class WorldEffect implements ICardEffect {
    /**
     * Fixed UUIDs let each modifier be found and removed later by the same id, and removing before
     * adding keeps at most one modifier per id, so repeated calls never stack.
     */
    private static final UUID SPEED_UUID = UUID.fromString("73a7c966-d2b0-4494-9373-4e87a300f048");
    private static final UUID NETHER_DAMAGE_UUID = UUID.fromString("98ead63b-cba5-475c-9f48-d8015ede37e3");
    private static final UUID EXTRA_DAMAGE_UUID = UUID.fromString("6b7ca229-46f6-4473-9547-b6162663e35f");
    private static final UUID EXTRA_SPEED_UUID = UUID.fromString("23865a69-2ce5-4dfa-8ec5-1749e3b756f3");
    private static final UUID EXTRA_HEALTH_UUID = UUID.fromString("98288b5a-f190-44c1-bd5e-6a4e0e358aa4");
    private static final UUID EXTRA_ARMOR_UUID = UUID.fromString("f113121f-fdb3-42ee-a896-6bcba5d23aeb");

    /**
     * Persistent-data keys for this card's state. onUnequip removes every one except GLOW_ENABLED,
     * so the glow choice outlasts unequipping.
     */
    private static final String DAMAGE_BUFF = "tarot_card_plus:world_damage_buff";
    private static final String LAST_TARGET = "tarot_card_plus:world_last_target";
    private static final String RESURRECTED_KEY = "tarot_card_plus:world_resurrected";
    private static final String RESURRECTED_TIME = "tarot_card_plus:world_resurrected_time";
    private static final String PHASE_KEY = "tarot_card_plus:world_phase";
    public static final String NETHER_COOLDOWN = "tarot_card_plus:world_nether_cooldown";
    private static final String NETHER_BUFF_ACTIVE = "tarot_card_plus:world_nether_buff_active";
    private static final String NETHER_BUFF_END = "tarot_card_plus:world_nether_buff_end";
    
    public static final String GLOW_ENABLED = "tarot_card_plus:world_glow_enabled";
    private static final int GLOW_RADIUS = 16;
    /**
     * Lasts 200 ticks but is renewed every 20, so glow stays unbroken while a target is in range
     * and fades up to 200 ticks after it leaves.
     */
    private static final int GLOW_DURATION = 200;

    /**
     * Maps a dimension to config key to multiplier. Filled only by reloadExtraDimensionEffects and
     * read every tick by onTick.
     */
    private static final Map<ResourceLocation, Map<String, Double>> EXTRA_DIM_EFFECTS = new ConcurrentHashMap<>();

    @Override
    public String getCardId() {
        return "tarotcards:the_world";
    }

    @Override
    public void onEquip(LivingEntity entity) {
        // Adds 0.20 as a MULTIPLY_BASE modifier, so a base speed of 0.1 gains 0.02.
        applySpeedModifier(entity, SPEED_UUID, 0.20);
        // Sets the flag only when no value is stored yet, so glow a player switched off stays off
        // on re-equip.
        if (!entity.getPersistentData().m_128441_(GLOW_ENABLED)) {
            entity.getPersistentData().m_128379_(GLOW_ENABLED, true);
        }
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack stack) {
        // Speed, nether buff and extra-dimension modifiers all go; the mob effect granted on
        // resurrection is left to run out.
        removeModifier(entity, Attributes.f_22279_, SPEED_UUID);
        removeModifier(entity, Attributes.f_22281_, NETHER_DAMAGE_UUID);
        clearExtraDimModifiers(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(DAMAGE_BUFF); data.m_128473_(LAST_TARGET);
        data.m_128473_(RESURRECTED_KEY); data.m_128473_(RESURRECTED_TIME);
        data.m_128473_(PHASE_KEY); data.m_128473_(NETHER_COOLDOWN);
        data.m_128473_(NETHER_BUFF_ACTIVE); data.m_128473_(NETHER_BUFF_END);
        if (entity instanceof Player player) {
            // Strips the glow effect from every living entity in range, allies and the player
            // included, since the card no longer refreshes it.
            player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS)).forEach(e -> e.m_21195_(MobEffects.f_19619_));
        }
    }

    @Override
    public void onTick(LivingEntity entity) {
        Player player = entity instanceof Player ? (Player) entity : null;
        net.minecraft.world.level.Level dim = entity.m_9236_();
        ResourceLocation dimLoc = dim.m_46472_().m_135782_();

        // Leaving Level.f_46428_ drops the hit streak, so returning starts a new count at zero.
        if (!dimLoc.equals(net.minecraft.world.level.Level.f_46428_.m_135782_())) {
            entity.getPersistentData().m_128473_(DAMAGE_BUFF);
            entity.getPersistentData().m_128473_(LAST_TARGET);
        }

        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(NETHER_BUFF_ACTIVE)) {
            // Ends the damage buff set in onHurtDefend once game time passes the stored end time,
            // 3600 ticks after the rescue.
            if (entity.m_9236_().m_46467_() > data.m_128454_(NETHER_BUFF_END)) {
                data.m_128379_(NETHER_BUFF_ACTIVE, false);
                removeModifier(entity, Attributes.f_22281_, NETHER_DAMAGE_UUID);
            }
        }

        // Only dimensions other than the three Level keys checked here take configured
        // multipliers; the built-in ones, and any dimension with no entries, get the extra
        // modifiers cleared.
        if (!dimLoc.equals(net.minecraft.world.level.Level.f_46428_.m_135782_()) && 
            !dimLoc.equals(net.minecraft.world.level.Level.f_46429_.m_135782_()) && 
            !dimLoc.equals(net.minecraft.world.level.Level.f_46430_.m_135782_())) {
            Map<String, Double> effects = EXTRA_DIM_EFFECTS.get(dimLoc);
            if (effects != null) {
                // A key missing from the config gives null, which only removes that modifier, so
                // each dimension sets just the attributes it lists.
                applyExtraEffect(entity, Attributes.f_22281_, EXTRA_DAMAGE_UUID, effects.get("damage_multiplier"));
                applyExtraEffect(entity, Attributes.f_22279_, EXTRA_SPEED_UUID, effects.get("speed_multiplier"));
                applyExtraEffect(entity, Attributes.f_22276_, EXTRA_HEALTH_UUID, effects.get("health_multiplier"));
                applyExtraEffect(entity, Attributes.f_22284_, EXTRA_ARMOR_UUID, effects.get("armor_multiplier"));
            } else { clearExtraDimModifiers(entity); }
        } else { clearExtraDimModifiers(entity); }

        if (player != null) {
            boolean glow = data.m_128471_(GLOW_ENABLED);
            if (glow) {
                if (entity.f_19797_ % 20 == 0) { // 每秒刷新一次发光
                    // Allies and the player are skipped. Removing then re-adding the effect gives
                    // each target a fresh full-length instance each refresh.
                    player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS), e -> e != player && !CardUtils.isAlly(player, e))
                        .forEach(e -> {
                            e.m_21195_(MobEffects.f_19619_);
                            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOW_DURATION, 0, false, false));
                        });
                }
            } else {
                // With glow off this clears the effect from everything in range on every tick, not
                // only every twentieth.
                player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS)).forEach(e -> e.m_21195_(MobEffects.f_19619_));
            }
        }
    }

    @Override
    public void onHurtAttack(LivingHurtEvent event, LivingEntity attacker) {
        if (!attacker.m_9236_().m_46472_().m_135782_().equals(net.minecraft.world.level.Level.f_46428_.m_135782_())) return;
        CompoundTag data = attacker.getPersistentData();
        UUID targetId = event.getEntity().m_20148_();
        // No stored target counts as a new target and resets the streak.
        UUID lastTarget = data.m_128441_(LAST_TARGET) ? data.m_128342_(LAST_TARGET) : null;
        int stack = data.m_128451_(DAMAGE_BUFF);
        // Example: three hits on one target give stacks 0, 1 and 2, so the first hit is unchanged,
        // the second is scaled by 1.01 and the third by 1.02. Hitting another target resets to 0
        // and records it.
        if (targetId.equals(lastTarget)) stack++;
        else { stack = 0; data.m_128362_(LAST_TARGET, targetId); }
        data.m_128405_(DAMAGE_BUFF, stack);
        if (stack > 0) {
            float multiplier = 1.0F + (stack * 0.01F);
            event.setAmount(event.getAmount() * multiplier);
        }
    }

    @Override
    public void onHurtDefend(LivingHurtEvent event, LivingEntity victim) {
        // Applies only in Level.f_46429_, the dimension whose entry message is enter_nether.
        if (!victim.m_9236_().m_46472_().m_135782_().equals(net.minecraft.world.level.Level.f_46429_.m_135782_())) return;
        CompoundTag data = victim.getPersistentData();
        long now = victim.m_9236_().m_46467_();
        // Acts only once the stored cooldown time is at or before now, giving one rescue per 6000
        // ticks.
        if (data.m_128454_(NETHER_COOLDOWN) <= now) {
            float remaining = victim.m_21223_() - event.getAmount();
            // Only a hit that would bring health to zero or below triggers it. Example: 4 health
            // and a 6 damage hit give -2, so the hit is cancelled and health is set from m_21233_.
            if (remaining <= 0F) {
                event.setCanceled(true);
                victim.m_21153_(victim.m_21233_());
                data.m_128356_(NETHER_COOLDOWN, now + 6000L);
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 6000, 0));
                double dmgMult = Config.WORLD_NETHER_DAMAGE_MULTIPLIER.get();
                AttributeInstance attr = victim.m_21051_(Attributes.f_22281_);
                if (attr != null) {
                    // Removing first replaces the old buff instead of stacking a second one.
                    attr.m_22120_(NETHER_DAMAGE_UUID);
                    attr.m_22118_(new AttributeModifier(NETHER_DAMAGE_UUID, "nether_buff", dmgMult, AttributeModifier.Operation.MULTIPLY_BASE));
                }
                // onTick removes the buff after this time, 3600 ticks on, well before the
                // 6000-tick cooldown ends.
                data.m_128356_(NETHER_BUFF_END, now + 3600L);
                data.m_128379_(NETHER_BUFF_ACTIVE, true);
                if (victim instanceof ServerPlayer sp) sp.m_5661_(Component.m_237115_("message.tarot_card_plus.world.nether_resurrect").m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }

    @Override
    public void onDimensionChange(LivingEntity entity, ResourceLocation from, ResourceLocation to) {
        if (entity instanceof ServerPlayer sp) {
            Component msg = Component.m_237115_("message.tarot_card_plus.world.enter_overworld");
            // Any destination not matched here falls back to enter_other, except Level.f_46428_,
            // which keeps the enter_overworld default.
            if (to.equals(net.minecraft.world.level.Level.f_46429_.m_135782_())) msg = Component.m_237115_("message.tarot_card_plus.world.enter_nether");
            else if (to.equals(net.minecraft.world.level.Level.f_46430_.m_135782_())) msg = Component.m_237115_("message.tarot_card_plus.world.enter_end");
            else if (!to.equals(net.minecraft.world.level.Level.f_46428_.m_135782_())) msg = Component.m_237115_("message.tarot_card_plus.world.enter_other");
            // Each switch is read on its own, so the message may be sent twice, once with true and
            // once with false.
            if (Config.isWorldEffectActionbarMessageEnabled()) {
                sp.m_5661_(msg, true);
            }
            if (Config.isWorldEffectChatMessageEnabled()) {
                sp.m_5661_(msg, false);
            }
        }
    }

    public static void toggleGlow(Player player) {
        CompoundTag data = player.getPersistentData();
        boolean cur = data.m_128471_(GLOW_ENABLED);
        // Only flips the stored flag; onTick reads it on the next tick and refreshes or clears
        // glow.
        data.m_128379_(GLOW_ENABLED, !cur);
        if (!cur) player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(GLOW_RADIUS)).forEach(e -> e.m_21195_(MobEffects.f_19619_));
    }

    /**
     * Each entry must be "dimension,key,value" with exactly three comma parts and a numeric value,
     * or it is skipped. The map is cleared first, so a reload fully replaces the old rules.
     */
    public static void reloadExtraDimensionEffects() {
        EXTRA_DIM_EFFECTS.clear();
        for (String entry : Config.getWorldExtraDimensionEffects()) {
            // A value holding a comma splits into more than three parts, so the entry is skipped.
            String[] parts = entry.split(",");
            if (parts.length == 3) {
                ResourceLocation dim = ResourceLocation.m_135820_(parts[0].trim());
                try {
                    double value = Double.parseDouble(parts[2].trim());
                    // A later entry with the same dimension and key replaces the earlier value. A
                    // null location from the parse is skipped.
                    if (dim != null) EXTRA_DIM_EFFECTS.computeIfAbsent(dim, k -> new HashMap<>()).put(parts[1].trim(), value);
                } catch (NumberFormatException e) {
                    // Skipped, as an entry without three parts is.
                }
            }
        }
    }

    private void applySpeedModifier(LivingEntity entity, UUID uuid, double mult) {
        AttributeInstance attr = entity.m_21051_(Attributes.f_22279_);
        if (attr != null) { attr.m_22120_(uuid); attr.m_22118_(new AttributeModifier(uuid, "world_speed", mult, AttributeModifier.Operation.MULTIPLY_BASE)); }
    }
    private void applyExtraEffect(LivingEntity entity, Attribute attribute, UUID uuid, Double value) {
        AttributeInstance attr = entity.m_21051_(attribute); if (attr == null) return;
        // A config multiplier becomes an increase over base: 1.5 gives a 0.5 MULTIPLY_BASE
        // modifier, adding half the base value, while 1.0 adds nothing.
        attr.m_22120_(uuid); if (value != null) attr.m_22118_(new AttributeModifier(uuid, "world_extra", value - 1.0, AttributeModifier.Operation.MULTIPLY_BASE));
    }
    private void clearExtraDimModifiers(LivingEntity entity) {
        removeModifier(entity, Attributes.f_22281_, EXTRA_DAMAGE_UUID);
        removeModifier(entity, Attributes.f_22279_, EXTRA_SPEED_UUID);
        removeModifier(entity, Attributes.f_22276_, EXTRA_HEALTH_UUID);
        removeModifier(entity, Attributes.f_22284_, EXTRA_ARMOR_UUID);
    }
    private void removeModifier(LivingEntity entity, Attribute attr, UUID uuid) {
        AttributeInstance inst = entity.m_21051_(attr); if (inst != null) inst.m_22120_(uuid);
    }
}
