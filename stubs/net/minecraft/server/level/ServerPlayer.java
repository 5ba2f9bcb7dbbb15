// Stand-in for Minecraft's ServerPlayer: an offline-mode player whose messages and packets are
// kept for reading. Not the real class.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu(0);
    private final List<String> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Only recorded here; Minecraft sends the message to the player's client.
        messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** What the player's screen was sent, oldest first. */
    public List<String> getMessages() { return messages; }

    @Override
    public void changeDimension(ServerLevel destination) {
        Level from = m_9236_();
        super.changeDimension(destination);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
    }
}
