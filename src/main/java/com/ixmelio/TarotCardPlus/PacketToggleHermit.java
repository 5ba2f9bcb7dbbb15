package com.ixmelio.TarotCardPlus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Empty payload that asks the server to switch the Hermit effect for the sending player.
 */
public record PacketToggleHermit() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketToggleHermit> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TarotCardPlus.MOD_ID, "toggle_hermit"));
    /**
     * The payload has no fields, so one shared instance stands for every message.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketToggleHermit> STREAM_CODEC = StreamCodec.unit(new PacketToggleHermit());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The null check guards against a missing player, and the change itself is left to
     * TarotCardEffectHandler.
     */
    public static void handle(PacketToggleHermit msg, ServerPlayer player) {
        if (player != null) {
            TarotCardEffectHandler.toggleHermitEffect(player);
        }
    }
}
