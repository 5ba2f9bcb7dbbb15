/*
 * Defines an empty network payload that carries no data, only its type id; the server-side handle
 * method passes the sending player to TarotCardEffectHandler.toggleEmperorLoot.
 */
package com.ixmelio.TarotCardPlus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record PacketToggleEmperorLoot() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PacketToggleEmperorLoot> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(TarotCardPlus.MOD_ID, "toggle_emperor_loot"));
    /**
     * StreamCodec.unit writes no bytes and always decodes to this one fixed instance, which is
     * enough because the record has no fields.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketToggleEmperorLoot> STREAM_CODEC = StreamCodec.unit(new PacketToggleEmperorLoot());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketToggleEmperorLoot msg, ServerPlayer player) {
        // With a null player nothing happens, so the payload is quietly ignored.
        if (player != null) {
            TarotCardEffectHandler.toggleEmperorLoot(player);
        }
    }
}
