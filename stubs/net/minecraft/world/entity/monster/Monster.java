// Stand-in for Minecraft's Monster, not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob {
    public Monster(Level level, String kind) { super(level, kind); }

    /** shouldDespawnInPeaceful: true for monsters */
    public boolean m_6126_() { return true; }
}
