package com.ixmelio.TarotCardPlus.network;

import com.ixmelio.TarotCardPlus.effect.WorldEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Empty payload that asks the server to switch the World card's glow for the sending player.
 */
public class PacketToggleWorldGlow {

    public PacketToggleWorldGlow() {}

    public static void encode(PacketToggleWorldGlow msg, FriendlyByteBuf buf) {
        // No data to encode
    }

    /**
     * Reads nothing, matching the empty encode.
     */
    public static PacketToggleWorldGlow decode(FriendlyByteBuf buf) {
        return new PacketToggleWorldGlow();
    }

    public static void handle(PacketToggleWorldGlow msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued for the server thread; the glow switches on the server's next tick.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                // A null sender is skipped, so the packet then does nothing.
                WorldEffect.toggleGlow(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
