// Stand-in for Minecraft's TamableAnimal, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    private UUID ownerUUID;

    public TamableAnimal(Level level, String kind) { super(level, kind); }

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    /** The owner while it is in this level. */
    public LivingEntity getOwner() { return ownerUUID == null ? null : m_9236_().getPlayerByUUID(ownerUUID); }
}
