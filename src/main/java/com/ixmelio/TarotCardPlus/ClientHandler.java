/*
 * Binds four client keys to server requests. registerKeyBindings creates the key mappings under
 * one category and registers them with the event. onKeyInput runs on each key input event, checks
 * every mapping and sends the matching packet through TarotCardPlus.CHANNEL. The four static
 * fields are the state the two methods share. They stay null until registerKeyBindings runs, and
 * the null checks in onKeyInput make earlier key events send nothing.
 */
package com.ixmelio.TarotCardPlus;

import com.mojang.blaze3d.platform.InputConstants;
import com.ixmelio.TarotCardPlus.network.PacketTeleport;
import com.ixmelio.TarotCardPlus.network.PacketToggleEmperorLoot;
import com.ixmelio.TarotCardPlus.network.PacketToggleHermit;
import com.ixmelio.TarotCardPlus.network.PacketToggleWorldGlow;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Subscribed only on the client distribution, so onKeyInput is never hooked up on a dedicated
 * server.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tarot_card_plus")
public class ClientHandler {

    private static final String CAT = "key.category.tarot_card_plus";

    private static KeyMapping toggleHermitKey;
    private static KeyMapping teleportKey;
    private static KeyMapping toggleEmperorLootKey;
    private static KeyMapping toggleWorldGlowKey;

    public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        toggleHermitKey = new KeyMapping("key.tarot_card_plus.toggle_hermit", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CAT);
        teleportKey = new KeyMapping("key.tarot_card_plus.teleport", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CAT);
        toggleEmperorLootKey = new KeyMapping("key.tarot_card_plus.toggle_emperor_loot", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, CAT);
        toggleWorldGlowKey = new KeyMapping("key.tarot_card_plus.toggle_world_glow", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CAT);
        event.register(toggleEmperorLootKey);
        event.register(toggleHermitKey);
        event.register(teleportKey);
        event.register(toggleWorldGlowKey);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Each mapping is tested on its own, so one event can send more than one packet.
        if (toggleHermitKey != null && toggleHermitKey.m_90859_()) {
            TarotCardPlus.CHANNEL.sendToServer(new PacketToggleHermit());
        }
        if (teleportKey != null && teleportKey.m_90859_()) {
            TarotCardPlus.CHANNEL.sendToServer(new PacketTeleport());
        }
        if (toggleEmperorLootKey != null && toggleEmperorLootKey.m_90859_()) {
            TarotCardPlus.CHANNEL.sendToServer(new PacketToggleEmperorLoot());
        }
        if (toggleWorldGlowKey != null && toggleWorldGlowKey.m_90859_()) {
            TarotCardPlus.CHANNEL.sendToServer(new PacketToggleWorldGlow());
        }
    }
}
