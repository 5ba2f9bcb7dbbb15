// Stand-in for the game client: its key mappings and its player. Single player in one process, so
// the client's player is the server's player. Not the real class; nothing is drawn.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ServerPlayer player;
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Host action: a key (GLFW key code) is pressed: its bindings count a click, then InputEvent.Key. */
    public void pressKey(int key) {
        for (KeyMapping mapping : keyMappings) if (mapping.getKey() == key) mapping.click();
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key));
    }
}
