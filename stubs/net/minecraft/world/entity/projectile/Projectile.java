// Stand-in for Minecraft's Projectile (an arrow, say), not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private final Entity owner;
    private final float damage;

    public Projectile(Level level, Entity owner, float damage) {
        super(level, "arrow", 0.5F, 0.5F);
        this.owner = owner;
        this.damage = damage;
    }

    public Entity getOwner() { return owner; }

    /** Host action: the projectile hits an entity; it is the direct entity, its owner the cause. */
    public boolean onHitEntity(Entity target) {
        boolean hurt = target.m_6469_(m_269291_().arrow(this, owner), damage);
        // Discarded even when no damage lands; a game arrow bounces back.
        discard();
        return hurt;
    }
}
