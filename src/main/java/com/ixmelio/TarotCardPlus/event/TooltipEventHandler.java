/*
 * Adds extra lines to the tooltip of items whose id starts with tarotcards:, except the deck item.
 * onItemTooltip adds a blank spacer and a gold header. It then checks an unlocked flag stored in
 * the stack's tarot_card_plus tag: a locked card gets one placeholder line, and an unlocked one
 * gets a description key from getDescriptionKey plus, for four cards, a live status line. The
 * death and empress lines apply a power curve to the player's kill counter using config values,
 * the wheel line comes from the player's luck, and the magician line reads timer data from the
 * same stack tag through getMagicianEffectNameKey.
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.core.KillCountManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The annotation subscribes the static handler below on the Forge event bus for the
 * tarot_card_plus mod id, so no instance is created.
 */
@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class TooltipEventHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        String cardId = CardScanner.getItemId(stack);

        // Only the tarotcards namespace gets the extra lines, and the deck item shares that
        // namespace but is excluded. Example: tarotcards:death passes, while minecraft:stick and
        // tarotcards:tarot_deck return at once.
        if (!cardId.startsWith("tarotcards:") || cardId.equals("tarotcards:tarot_deck")) {
            return;
        }

        // The entity can be null, which the unlocked test and getDescriptionKey guard against.
        Player player = event.getEntity();
        List<Component> tooltip = event.getToolTip();

        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.advanced_effects").m_130940_(ChatFormatting.GOLD));

        // A card counts as unlocked only when a player is present, the stack has a tarot_card_plus
        // compound and its unlocked boolean is true. A missing tag or key leaves the card locked,
        // and every branch inside can rely on a non-null player.
        boolean unlocked = (player != null) && stack.m_41737_("tarot_card_plus") != null && stack.m_41737_("tarot_card_plus").m_128471_("unlocked");

        if (unlocked) {
            String descriptionKey = getDescriptionKey(cardId, player);
            // Ids without a mapped key give null, which skips the description line but still
            // allows a status line below.
            if (descriptionKey != null) {
                tooltip.add(Component.m_237115_(descriptionKey).m_130940_(ChatFormatting.GRAY));
            }

            // Dynamic tooltip logic
            if (cardId.equals("tarotcards:death") && player != null) {
                int kills = KillCountManager.getKillCount(player, "death_kills");
                // The bonus is coefficient * kills^exponent, shown as a percentage with two
                // decimals. With a coefficient of 0.01, an exponent of 0.5 and 16 kills it is 0.01
                // * 4 = 0.04, shown as 4.00%.
                double bonus = Config.getDeathDamagePowerCoefficient() * Math.pow(kills, Config.getDeathDamagePowerExponent());
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.death_current", 
                    kills, String.format("%.2f%%", bonus * 100)).m_130940_(ChatFormatting.GREEN));
            } else if (cardId.equals("tarotcards:the_empress") && player != null) {
                int kills = KillCountManager.getKillCount(player, "empress_kills");
                double rawHealth = Config.getEmpressHealthPowerCoefficient() * Math.pow(kills, Config.getEmpressHealthPowerExponent());
                // The health bonus is floored before display: a coefficient of 2, an exponent of
                // 0.5 and 10 kills give 6.32, shown as 6.
                int healthBonus = (int) Math.floor(rawHealth);
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.empress_current", 
                    kills, healthBonus).m_130940_(ChatFormatting.GREEN));
            } else if (cardId.equals("tarotcards:wheel_of_fortune") && player != null) {
                float luck = player.m_36336_();
                // The chance is 0.2 plus luck/300, clamped to 0..0.8. Luck 30 gives 0.3 (30.0%),
                // luck 300 gives 1.2, clamped to 0.8, and luck -90 gives -0.1, clamped to 0.0.
                double chance = Math.max(0.0, Math.min(0.8, 0.2 + (luck / 300.0)));
                tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.wheel_current", 
                    String.format("%.1f%%", chance * 100)).m_130940_(ChatFormatting.GREEN));
            } else if (cardId.equals("tarotcards:the_magician")) {
                // Simple temporary status display for the item
                CompoundTag data = stack.m_41737_("tarot_card_plus");
                // The status line appears only while the stack holds magician_time; the stored
                // effect string becomes a nested translatable argument next to the remaining time.
                if (data != null && data.m_128441_("magician_time")) {
                    int timeLeft = data.m_128451_("magician_time");
                    String mode = data.m_128461_("magician_effect");
                    String modeNameKey = getMagicianEffectNameKey(mode);
                    tooltip.add(Component.m_237110_("tooltip.tarot_card_plus.magician.temp_status", 
                        Component.m_237115_(modeNameKey), timeLeft).m_130940_(ChatFormatting.GREEN));
                }
            }
        } else {
            // Locked cards, and cards viewed without a player, show only the placeholder under the
            // header.
            tooltip.add(Component.m_237115_("tooltip.tarot_card_plus.placeholder").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Maps a card id to its description key, returning null for a null player or an unlisted id.
     * It needs the player because the World card's key depends on the player's current dimension.
     */
    private static String getDescriptionKey(String cardId, Player player) {
        if (player == null) return null;
        
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
        // Any dimension other than these three keeps the empty suffix, so the World card falls
        // back to its base key.
        String dimSuffix = "";
        if (dimension.equals(Level.f_46428_.m_135782_())) {
            dimSuffix = ".overworld";
        } else if (dimension.equals(Level.f_46429_.m_135782_())) {
            dimSuffix = ".nether";
        } else if (dimension.equals(Level.f_46430_.m_135782_())) {
            dimSuffix = ".end";
        }

        return switch (cardId) {
            case "tarotcards:the_fool" -> "tooltip.tarot_card_plus.fool";
            case "tarotcards:the_magician" -> "tooltip.tarot_card_plus.magician";
            case "tarotcards:the_high_priestess" -> "tooltip.tarot_card_plus.high_priestess";
            case "tarotcards:the_empress" -> "tooltip.tarot_card_plus.empress";
            case "tarotcards:the_emperor" -> "tooltip.tarot_card_plus.emperor";
            case "tarotcards:the_hierophant" -> "tooltip.tarot_card_plus.hierophant";
            case "tarotcards:the_lovers" -> "tooltip.tarot_card_plus.lovers";
            case "tarotcards:the_chariot" -> "tooltip.tarot_card_plus.chariot";
            case "tarotcards:strength" -> "tooltip.tarot_card_plus.strength";
            case "tarotcards:the_hermit" -> "tooltip.tarot_card_plus.hermit";
            case "tarotcards:wheel_of_fortune" -> "tooltip.tarot_card_plus.wheel_of_fortune";
            case "tarotcards:justice" -> "tooltip.tarot_card_plus.justice";
            case "tarotcards:the_hanged_man" -> "tooltip.tarot_card_plus.hanged_man";
            case "tarotcards:death" -> "tooltip.tarot_card_plus.death";
            case "tarotcards:temperance" -> "tooltip.tarot_card_plus.temperance";
            case "tarotcards:the_devil" -> "tooltip.tarot_card_plus.devil";
            case "tarotcards:the_tower" -> "tooltip.tarot_card_plus.tower";
            case "tarotcards:the_star" -> "tooltip.tarot_card_plus.star";
            case "tarotcards:the_moon" -> "tooltip.tarot_card_plus.moon";
            case "tarotcards:the_sun" -> "tooltip.tarot_card_plus.sun";
            case "tarotcards:judgement" -> "tooltip.tarot_card_plus.judgement";
            // Only the World key takes the suffix, for example
            // tooltip.tarot_card_plus.world.nether while the player is in the Nether.
            case "tarotcards:the_world" -> "tooltip.tarot_card_plus.world" + dimSuffix;
            default -> null;
        };
    }

    /**
     * Six fixed mode names map to mod keys. Anything else is tried as a mob effect registry id,
     * using that effect's own description id, and otherwise the string is returned unchanged.
     */
    private static String getMagicianEffectNameKey(String mode) {
        return switch (mode) {
            case "luck100" -> "effect.tarot_card_plus.magician.luck100";
            case "crit" -> "effect.tarot_card_plus.magician.crit";
            case "luck20" -> "effect.tarot_card_plus.magician.luck20";
            case "speedAttack" -> "effect.tarot_card_plus.magician.speed_attack";
            case "turtleMaster" -> "effect.tarot_card_plus.magician.turtle_master";
            case "infiniteApple" -> "effect.tarot_card_plus.magician.infinite_apple";
            default -> {
                // Try to use the registered effect's translation key
                ResourceLocation rl = ResourceLocation.m_135820_(mode);
                // A string that does not parse as a resource location gives null, which skips the
                // registry lookup.
                if (rl != null) {
                    MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(rl);
                    if (effect != null) {
                        yield effect.m_19481_();
                    }
                }
                yield mode; // Fallback to raw string
            }
        };
    }
}
