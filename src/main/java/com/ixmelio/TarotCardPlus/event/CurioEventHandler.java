/*
 * Subscribes to Curios equip and unequip events; neither handler reads the event or changes
 * anything.
 */
package com.ixmelio.TarotCardPlus.event;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class CurioEventHandler {

    @SubscribeEvent
    public static void onCurioEquip(CurioEquipEvent event) {
    }

    @SubscribeEvent
    public static void onCurioUnequip(CurioUnequipEvent event) {
    }
}
