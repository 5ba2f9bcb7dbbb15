// Stand-in for Forge's EntityLeaveLevelEvent, not the real class.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityLeaveLevelEvent extends EntityEvent {
    public EntityLeaveLevelEvent(Entity entity) { super(entity); }
}
