// Stand-in for Minecraft's Packet, not the real interface.
package net.minecraft.network.protocol;

public interface Packet {
}
