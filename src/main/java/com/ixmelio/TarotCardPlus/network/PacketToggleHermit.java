package com.ixmelio.TarotCardPlus.network;

import com.ixmelio.TarotCardPlus.effect.HermitEffect;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Empty payload that asks the server to switch the Hermit effect for the sending player.
 */
public class PacketToggleHermit {

    public PacketToggleHermit() {}

    public static void encode(PacketToggleHermit msg, FriendlyByteBuf buf) {
        // No data to encode
    }

    public static PacketToggleHermit decode(FriendlyByteBuf buf) {
        return new PacketToggleHermit();
    }

    /**
     * The null check guards against a missing player; HermitEffect.onTick then adds or removes the
     * effect by the flag.
     */
    public static void handle(PacketToggleHermit msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                CompoundTag data = player.getPersistentData();
                data.m_128379_(HermitEffect.ENABLED_KEY, !data.m_128471_(HermitEffect.ENABLED_KEY));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
