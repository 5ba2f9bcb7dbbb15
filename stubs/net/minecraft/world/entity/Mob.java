// Stand-in for Minecraft's Mob: a living entity of a kind, with that kind's loot table. Not the real class.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final String kind;

    public Mob(Level level, String kind) {
        super(level, kind, 0.6F, 1.95F);
        this.kind = kind;
    }

    @Override
    public ResourceLocation getLootTable() { return new ResourceLocation("entities/" + kind); }

    /** Host action: the mob hits its target with its attack damage. */
    public boolean doHurtTarget(Entity target) {
        // Only damage here: no knockback or enchantment effects, unlike Minecraft.
        return target.m_6469_(m_269291_().m_269374_(this), (float) m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).getValue());
    }
}
