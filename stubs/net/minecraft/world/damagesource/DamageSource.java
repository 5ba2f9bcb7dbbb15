// Stand-in for Minecraft's DamageSource: a damage type, the entity that caused it and the one that
// dealt it (an arrow, say). Not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    /** getEntity */
    public Entity m_7639_() { return causingEntity; }
    public Entity getEntity() { return m_7639_(); }

    public Entity getDirectEntity() { return directEntity; }

    /** is */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.is(key); }

    public DamageType type() { return type.value(); }
}
