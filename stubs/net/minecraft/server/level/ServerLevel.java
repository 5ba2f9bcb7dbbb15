// Stand-in for Minecraft's ServerLevel, not the real class.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, boolean fixedTime) {
        super(server, dimension, fixedTime);
    }

    public MinecraftServer getServer() { return m_7654_(); }

    /** sendParticles: nothing is drawn; returns how many players were sent them */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Counts every player here; Minecraft counts only those near enough to be sent them.
        return players().size();
    }

    /** One tick of the entities here: other entities first, then the players, as the server does. */
    public void tick() {
        for (Entity e : getEntities()) if (!(e instanceof Player)) tickEntity(e);
        for (Entity e : getEntities()) if (e instanceof Player) tickEntity(e);
    }

    private void tickEntity(Entity e) {
        if (e.isRemoved() || e.m_9236_() != this) return;
        e.tickCount++;
        e.f_19797_ = e.tickCount;
        e.tick();
    }
}
