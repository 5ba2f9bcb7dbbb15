/*
 * Handles an empty client-to-server packet that, on the server thread, moves the sender up to 10
 * blocks along its look direction. handle checks the sender, the world card, the dimension and a
 * 40-tick cooldown stored as a long in persistent data under COOLDOWN_KEY. findTeleportPosition
 * walks the ray until the player's box collides, and ensureSafePosition then lifts a blocked
 * result by up to 3 blocks or cancels. Only a completed move stamps the cooldown and spawns
 * particles.
 */
package com.ixmelio.TarotCardPlus;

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
     * TarotCardAPIImpl.getWorldEndTeleportCooldown hardcodes the same 40, so change both together.
     */
    private static final long TELEPORT_COOLDOWN_TICKS = 40; // 2 seconds at 20 TPS
    /**
     * The same key string is read directly by TarotCardAPIImpl.
     */
    private static final String COOLDOWN_KEY = "tarot_card_plus:world_end_teleport_cooldown";
    
    /**
     * Nothing is written and decode builds a fresh instance, so the packet carries no data and
     * everything comes from the sender's server-side state.
     */
    public static void encode(PacketTeleport msg, FriendlyByteBuf buf) {
        // 空消息，不需要编码数据
    }
    
    public static PacketTeleport decode(FriendlyByteBuf buf) {
        return new PacketTeleport();
    }
    
    public static void handle(PacketTeleport msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued, so setPacketHandled below runs before this lambda does.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            // 检查是否装备了世界牌
            if (!TarotCardEffectHandler.hasWorldCard(player)) return;
            
            // 检查是否在末地
            if (!player.m_9236_().m_46472_().equals(Level.f_46430_)) return;
            
            // 检查冷却时间
            long currentTime = player.m_9236_().m_46467_();
            long lastTeleport = player.getPersistentData().m_128454_(COOLDOWN_KEY);
            
            // Example: last stamp 1000 and time 1030 gives 30 < 40, so the request is dropped; at
            // 1040 it passes.
            if (currentTime - lastTeleport < TELEPORT_COOLDOWN_TICKS) {
                // 还在冷却中，不执行传送
                return;
            }
            
            // 获取玩家视线方向
            Vec3 lookVec = player.m_20154_().m_82541_();
            
            // 计算传送目标位置（10格距离）
            double teleportDistance = 10.0;
            Vec3 start = player.m_20182_();
            // lookVec is normalised, so end lies exactly 10 blocks from start.
            Vec3 end = start.m_82549_(lookVec.m_82490_(teleportDistance));
            
            // 寻找安全的传送位置
            Vec3 targetPos = findTeleportPosition(player, start, end);
            
            // findTeleportPosition returns either lastSafePos or end, neither null, so only
            // ensureSafePosition can cancel the move.
            if (targetPos != null) {
                // 确保目标位置安全（不会在方块内部）
                targetPos = ensureSafePosition(player, targetPos);
                
                if (targetPos != null) {
                    // 执行传送
                    player.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
                    
                    // 更新冷却时间
                    player.getPersistentData().m_128356_(COOLDOWN_KEY, currentTime);
                    
                    // 播放传送效果
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        // 在传送后的位置播放粒子效果
                        for (int i = 0; i < 30; i++) {
                            // Each random value is centred on 0.5 and doubled to form a spread
                            // offset for a single particle, one per loop pass.
                            double dx = (player.m_217043_().m_188500_() - 0.5) * 2;
                            double dy = (player.m_217043_().m_188500_() - 0.5) * 2;
                            double dz = (player.m_217043_().m_188500_() - 0.5) * 2;
                            serverLevel.m_8767_(
                                ParticleTypes.f_123760_,
                                targetPos.f_82479_, targetPos.f_82480_ + 0.5, targetPos.f_82481_,
                                1, dx, dy, dz, 0
                            );
                        }
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    /**
     * Samples d = 0, 0.2, … up to 10, shifting the player's current box by each sample's offset
     * from start. It stops at the first colliding sample and returns the previous one. If d = 0
     * already collides it returns start, and if nothing collides it returns end.
     */
    private static Vec3 findTeleportPosition(ServerPlayer player, Vec3 start, Vec3 end) {
        // 从开始位置到结束位置进行射线追踪
        Vec3 direction = end.m_82546_(start).m_82541_();
        double step = 0.2; // 检查步长
        // Must match teleportDistance in handle, since end is not used to bound the loop.
        double maxDistance = 10.0;
        
        Vec3 lastSafePos = start;
        boolean foundSolid = false;
        
        // The box is taken at the current position, so start must be the player's position for the
        // offsets to line up.
        AABB playerBox = player.m_20191_();
        
        for (double d = 0; d <= maxDistance; d += step) {
            Vec3 checkPos = start.m_82549_(direction.m_82490_(d));
            
            // 检查该位置是否有足够空间放置玩家
            AABB testBox = playerBox.m_82383_(checkPos.m_82546_(start));
            
            // 检查碰撞
            if (!player.m_9236_().m_45756_(player, testBox)) {
                foundSolid = true;
                break;
            }
            
            lastSafePos = checkPos;
        }
        
        // 返回最后一个安全位置，如果没找到固体就使用目标位置
        return foundSolid ? lastSafePos : end;
    }
    
    private static Vec3 ensureSafePosition(ServerPlayer player, Vec3 targetPos) {
        // 检查目标位置是否安全
        AABB playerBox = player.m_20191_();
        // Offsets are measured from the player's current position, the same convention
        // findTeleportPosition uses.
        AABB testBox = playerBox.m_82383_(targetPos.m_82546_(player.m_20182_()));
        
        // 如果目标位置安全，直接返回
        if (player.m_9236_().m_45756_(player, testBox)) {
            return targetPos;
        }
        
        // 尝试向上找安全位置
        for (double yOffset = 0.5; yOffset <= 3.0; yOffset += 0.5) {
            Vec3 testPos = targetPos.m_82520_(0, yOffset, 0);
            testBox = playerBox.m_82383_(testPos.m_82546_(player.m_20182_()));
            
            if (player.m_9236_().m_45756_(player, testBox)) {
                return testPos;
            }
        }
        
        // 如果还找不到安全位置，就不传送
        return null;
    }
}
