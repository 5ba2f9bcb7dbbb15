// Stand-in for FML's FMLEnvironment: the physical side this process runs as, set by the loader.
// Not the real class.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Starts as CLIENT here; FML's is final, fixed by the launch.
     */
    public static Dist dist = Dist.CLIENT;
}
