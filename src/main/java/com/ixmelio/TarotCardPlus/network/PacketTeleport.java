/*
 * Handles an empty client packet on the server by moving the sender up to 10 blocks along its look
 * direction. The queued work first checks that the sender holds the World card and the config
 * allows it. It then checks that the sender is in the End and that 40 ticks have passed since the
 * time stored under COOLDOWN_KEY. findTeleportPos walks the look ray, ensureSafe lifts the target
 * if the player's box still collides there, and only a completed move stores the new time and
 * spawns particles.
 */
package com.ixmelio.TarotCardPlus.network;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.api.TarotCards;
import com.ixmelio.TarotCardPlus.core.CardScanner;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class PacketTeleport {

    /**
     * This key holds the game time of the last completed blink and is written only after a
     * teleport.
     */
    private static final String COOLDOWN_KEY = "tarot_card_plus:world_end_teleport_cooldown";

    public PacketTeleport() {}

    /**
     * The packet has no fields, so nothing is written and decode just builds a fresh instance.
     */
    public static void encode(PacketTeleport msg, FriendlyByteBuf buf) {
        // No data to encode
    }

    public static PacketTeleport decode(FriendlyByteBuf buf) {
        return new PacketTeleport();
    }

    public static void handle(PacketTeleport msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and the move run as queued server work, while setPacketHandled below marks
        // the packet handled at once.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // Only a holder of the World card may blink
            if (!CardScanner.getCachedCards(player).contains(TarotCards.WORLD) || !Config.canEntityUseCard(player, "the_world")) {
                return;
            }

            if (!player.m_9236_().m_46472_().equals(Level.f_46430_)) {
                return;
            }

            // Check cooldown (40 ticks)
            long currentTime = player.m_9236_().m_46467_();
            long lastUsed = player.getPersistentData().m_128454_(COOLDOWN_KEY);
            // A missing key reads as 0, which leaves the first use open. After a blink at tick
            // 1000, the next one is accepted from tick 1040.
            if (currentTime - lastUsed < 40) {
                return;
            }

            Vec3 lookVec = player.m_20154_().m_82541_();
            Vec3 startVec = player.m_20182_();
            // The look vector is normalized, so the end point lies exactly 10 blocks ahead, upward
            // or downward included.
            Vec3 endVec = startVec.m_82549_(lookVec.m_82490_(10.0));

            // Step along the look direction for the teleport target
            Vec3 targetPos = findTeleportPos(player, startVec, endVec);

            if (targetPos != null) {
                // Check for suffocation at target
                Vec3 finalPos = ensureSafe(player, targetPos);
                // Null means nothing was clear within 3 blocks above the target, so the player
                // stays put and no cooldown starts.
                if (finalPos != null) {
                    player.m_6021_(finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_);
                    player.getPersistentData().m_128356_(COOLDOWN_KEY, currentTime);

                    // Particles
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        // There are 30 single-particle sends half a block above the arrival point,
                        // each with spread values between -1 and 1 per axis.
                        for (int i = 0; i < 30; ++i) {
                            serverLevel.m_8767_(
                                ParticleTypes.f_123760_,
                                finalPos.f_82479_,
                                finalPos.f_82480_ + 0.5,
                                finalPos.f_82481_,
                                1,
                                (player.m_217043_().m_188500_() - 0.5) * 2.0,
                                (player.m_217043_().m_188500_() - 0.5) * 2.0,
                                (player.m_217043_().m_188500_() - 0.5) * 2.0,
                                0.0
                            );
                        }
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Shifts the player's box to each 0.2-block sample and returns the last sample where it
     * collides with nothing. A blocked first sample returns the start itself, and an all-clear ray
     * returns the end point.
     */
    private static Vec3 findTeleportPos(ServerPlayer player, Vec3 start, Vec3 end) {
        // Step through the ray
        Vec3 step = end.m_82546_(start).m_82541_();
        double stepSize = 0.2; // Check every 0.2 blocks
        
        Vec3 currentPos = start;
        
        AABB playerBox = player.m_20191_();
        
        for (double i = 0; i <= 10.0; i += stepSize) {
            Vec3 checkPos = start.m_82549_(step.m_82490_(i));
            
            if (!player.m_9236_().m_45756_(player, playerBox.m_82383_(checkPos.m_82546_(start)))) {
                // Return the last valid position
                return currentPos;
            }
            
            currentPos = checkPos;
        }
        
        return end; // Full distance
    }

    /**
     * Returns pos when the shifted box is clear. Otherwise it raises pos in 0.5 steps up to 3.0,
     * six tries, and returns the first clear height or null.
     */
    private static Vec3 ensureSafe(ServerPlayer player, Vec3 pos) {
        AABB playerBox = player.m_20191_();

        if (!player.m_9236_().m_45756_(player, playerBox.m_82383_(pos.m_82546_(player.m_20182_())))) {
            // Try moving up (unstuck)
            for (double y = 0.5; y <= 3.0; y += 0.5) {
                Vec3 upPos = pos.m_82520_(0, y, 0);
                if (player.m_9236_().m_45756_(player, playerBox.m_82383_(upPos.m_82546_(player.m_20182_())))) {
                    return upPos;
                }
            }
            return null; // Still stuck
        }
        
        return pos;
    }
}
