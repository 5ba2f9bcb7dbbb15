/*
 * Checks that loading the mod sets up what the game would. That means a default config file, the
 * API instance, four key mappings and four network packets. It also covers Forge-bus subscribers
 * that act on server start and when entities join. A second test runs the Example program with
 * System.out captured and checks three lines of its output.
 */
package com.ixmelio.TarotCardPlus;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmelio.TarotCardPlus.api.ITarotCardAPI;
import com.ixmelio.TarotCardPlus.api.TarotCardAPIImpl;
import com.ixmelio.TarotCardPlus.network.PacketTeleport;
import com.ixmelio.TarotCardPlus.network.PacketToggleEmperorLoot;
import com.ixmelio.TarotCardPlus.network.PacketToggleHermit;
import com.ixmelio.TarotCardPlus.network.PacketToggleWorldGlow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;

import example.Example;

class LoadTest extends HostTestBase {

    @Test
    void modLoadsAsTheLoaderLoadsIt() throws Exception {
        // The config file is written with its defaults at load, before any test writes its own.
        assertTrue(Files.readString(configFile()).contains("death_damage_power_exponent = 0.301"));
        assertInstanceOf(TarotCardAPIImpl.class, ITarotCardAPI.getInstance());
        // The key mappings must appear in exactly this order.
        assertEquals(List.of("key.tarot_card_plus.toggle_emperor_loot", "key.tarot_card_plus.toggle_hermit",
                        "key.tarot_card_plus.teleport", "key.tarot_card_plus.toggle_world_glow"),
                Minecraft.getInstance().keyMappings.stream().map(KeyMapping::getName).toList());
        // A player must have joined before packets can be sent to the server.
        join();
        for (Object packet : List.of(new PacketToggleHermit(), new PacketToggleEmperorLoot(), new PacketTeleport(), new PacketToggleWorldGlow())) {
            assertDoesNotThrow(() -> TarotCardPlus.CHANNEL.sendToServer(packet));
        }
        // Subscribers on the Forge bus: Config on server start, EntityEventHandler on joining.
        assertNotNull(server.m_129896_().m_83477_("tarot_the_world"));
        Villager villager = spawn(new Villager(overworld), 0, 0, 0);
        // A villager joining the level is flagged as an ally in its persistent data.
        assertTrue(villager.getPersistentData().getBoolean("is_ally"));
    }

    @Test
    void exampleRunsAndPrintsWhatTheCardsDid() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to memory here. The finally block puts the real stream back even if main
        // throws, so later tests still print normally.
        System.setOut(new PrintStream(printed));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // The whole captured text is the failure message, so a failed check shows everything that
        // was printed.
        assertTrue(text.contains("attack damage 2.174"), text);
        assertTrue(text.contains("death kills 3, empress kills 3"), text);
        assertTrue(text.contains("[action bar] The Magician"), text);
    }
}
