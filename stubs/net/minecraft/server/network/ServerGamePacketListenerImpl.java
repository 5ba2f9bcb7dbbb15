// Stand-in for Minecraft's server-side connection of one player: sent packets are kept. Not the real class.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet> sent = new ArrayList<>();

    /**
     * Kept only; nothing goes over a network.
     */
    public void send(Packet packet) { sent.add(packet); }

    public List<Packet> getSent() { return sent; }
}
