// Stand-in for Minecraft's EnderMan, not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class EnderMan extends Monster {
    public EnderMan(Level level) { super(level, "enderman"); }

    /** Host action: the enderman tries to teleport up to 32 blocks away; false when stopped. */
    public boolean teleport() {
        double x = getX() + (m_217043_().m_188500_() - 0.5) * 64.0;
        double z = getZ() + (m_217043_().m_188500_() - 0.5) * 64.0;
        if (MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent(this))) return false;
        // Height stays the same and no blocks are checked, unlike Minecraft.
        setPos(x, getY(), z);
        return true;
    }
}
