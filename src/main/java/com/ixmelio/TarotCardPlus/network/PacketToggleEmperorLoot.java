/*
 * Handles an empty client packet on the server by flipping the sender's Emperor loot flag. The
 * flag is a boolean under EmperorEffect.LOOT_ENABLED_KEY in the player's persistent data, and the
 * handler tells that player the new state.
 */
package com.ixmelio.TarotCardPlus.network;

import com.ixmelio.TarotCardPlus.effect.EmperorEffect;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketToggleEmperorLoot {

    public PacketToggleEmperorLoot() {}

    public static void encode(PacketToggleEmperorLoot msg, FriendlyByteBuf buf) {
        // No data to encode
    }

    public static PacketToggleEmperorLoot decode(FriendlyByteBuf buf) {
        return new PacketToggleEmperorLoot();
    }

    public static void handle(PacketToggleEmperorLoot msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CompoundTag data = player.getPersistentData();
                // A missing key reads as false, so the first toggle turns the flag on.
                boolean current = data.m_128471_(EmperorEffect.LOOT_ENABLED_KEY);
                data.m_128379_(EmperorEffect.LOOT_ENABLED_KEY, !current);
                
                // Send feedback
                Component status = Component.m_237115_("message.tarot_card_plus.emperor_loot." + (!current ? "enabled" : "disabled"))
                        .m_130940_(ChatFormatting.GREEN);
                // The message key ends in enabled or disabled to match the new value, and true
                // shows it above the hotbar instead of in chat.
                player.m_5661_(status, true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
