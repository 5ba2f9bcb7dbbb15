// Stand-in for Minecraft's Entity: id, name, position, box, level, persistent data. Not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    /** Ticks lived; the level counts both names up together. */
    public int tickCount;
    public int f_19797_;

    protected UUID uuid = UUID.randomUUID();
    private final String name;
    private final float width, height;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    /**
     * Starts true; in Minecraft a new entity starts off the ground.
     */
    private boolean onGround = true;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private final RandomSource random = RandomSource.create();

    public Entity(Level level, String name, float width, float height) {
        this.level = level;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** level */
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }

    /** getServer */
    public MinecraftServer m_20194_() { return level.m_7654_(); }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(name); }

    /** getScoreboardName: players go by name, other entities by UUID */
    public String m_6302_() { return uuid.toString(); }
    public String getScoreboardName() { return m_6302_(); }

    /** Forge's per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() { return persistentData; }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** damageSources */
    public DamageSources m_269291_() { return level.damageSources(); }

    /** hurt: plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** isAlive */
    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }

    /** Yaw and pitch in degrees, as Minecraft measures them. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** getBoundingBox */
    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** One tick of this entity; the level has already counted tickCount up. */
    public void tick() {}

    /** Host action: the entity goes through a portal to another level. */
    public void changeDimension(ServerLevel destination) {
        level.removeEntity(this);
        // Moves this same object; Minecraft copies a non-player entity into a new one.
        level = destination;
        destination.addFreshEntity(this);
    }

    @Override
    public String toString() { return name; }
}
