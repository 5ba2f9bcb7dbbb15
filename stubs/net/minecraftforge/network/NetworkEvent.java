// Stand-in for Forge's NetworkEvent.Context: who sent the packet, and the server thread's queue.
// Not the real class.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the server thread, on its next tick. */
        public void enqueueWork(Runnable work) { sender.m_20194_().execute(work); }

        /** Nothing further handles a packet in one process. */
        public void setPacketHandled(boolean handled) {}
    }
}
