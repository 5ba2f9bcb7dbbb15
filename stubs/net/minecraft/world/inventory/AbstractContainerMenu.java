// Stand-in for Minecraft's AbstractContainerMenu (the open inventory screen's id and state), not the real class.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public final int containerId;
    private int stateId;

    public AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }
}
