// Stand-in for Minecraft's ObjectiveCriteria, not the real class.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public enum RenderType { INTEGER, HEARTS }

    /** DUMMY */
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria();

    /** getDefaultRenderType */
    public RenderType m_83622_() { return RenderType.INTEGER; }
}
