/*
 * Strips mob effects from the holder each time onTick runs, in one of two config-chosen modes. One
 * mode removes every active effect whose type fails m_19486_(); the other removes only the effects
 * named in a whitelist of id strings. Nothing is kept between ticks, so the removal simply repeats
 * every tick.
 */
package com.ixmelio.TarotCardPlus.effect;

import com.ixmelio.TarotCardPlus.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class HighPriestessEffect implements ICardEffect {

    @Override
    public String getCardId() {
        return "tarotcards:the_high_priestess";
    }

    @Override
    public void onEquip(LivingEntity entity) {
    }

    @Override
    public void onUnequip(LivingEntity entity, ItemStack removedStack) {
    }

    @Override
    public void onTick(LivingEntity entity) {
        if (Config.isHighPriestessRemoveAllDebuffs()) {
            List<MobEffect> toRemove = new ArrayList<>();
            // Walks a copy and gathers the effect types before removing any, so removal never
            // changes the collection being iterated.
            for (MobEffectInstance inst : new ArrayList<>(entity.m_21220_())) {
                if (!inst.m_19544_().m_19486_()) {
                    toRemove.add(inst.m_19544_());
                }
            }
            for (MobEffect effect : toRemove) {
                entity.m_21195_(effect);
            }
        } else {
            for (String effectIdStr : Config.getHighPriestessDebuffWhitelist()) {
                // A malformed id gives null from m_135820_ and an unknown id gives null from the
                // registry; both are skipped so the rest of the whitelist is still processed.
                ResourceLocation resLoc = ResourceLocation.m_135820_(effectIdStr);
                if (resLoc == null) continue;
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(resLoc);
                if (effect == null) continue;
                entity.m_21195_(effect);
            }
        }
    }
}
