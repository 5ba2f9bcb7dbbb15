package com.ixmelio.TarotCardPlus;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import tarotcards.TarotCardsItems;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * The host loads the mod once per JVM, as the game does; each test gets a fresh started server and
 * players with names of their own (the mod keys its caches by player UUID).
 */
public abstract class HostTestBase {
    /**
     * Counts across all tests in the JVM, so every joined player gets a name never used before.
     */
    private static int players;
    private boolean configWritten;
    protected MinecraftServer server;
    protected ServerLevel overworld;

    @BeforeAll
    static void loadMod() { ModLoader.load(Dist.CLIENT); }

    @BeforeEach
    void startServer() {
        // A fresh server per test, so entities, scoreboard and time do not carry over.
        server = new MinecraftServer();
        server.start();
        overworld = server.m_129783_();
    }

    @AfterEach
    void restoreDefaultConfig() throws IOException {
        // Only tests that wrote a config delete it, so the next test reloads the defaults.
        if (configWritten) {
            Files.delete(configFile());
            ModLoader.reloadConfigs();
        }
    }

    protected static Path configFile() { return Paths.get(System.getProperty("user.dir"), "config", "tarot_card_plus-common.toml"); }

    /** Writes these TOML lines as the config file; the game reloads it (the rest takes defaults). */
    protected void config(String... lines) {
        try {
            // Each call replaces the file, so a second call in one test drops the first call's
            // settings.
            Files.write(configFile(), List.of(lines));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set before the reload, so the file is still deleted after the test even if the reload
        // throws.
        configWritten = true;
        ModLoader.reloadConfigs();
    }

    /** A new player logs in to that level and is the client's player. */
    protected ServerPlayer join(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level, "Player" + ++players);
        // Client key presses act for this player, so they go to the most recently joined one.
        Minecraft.getInstance().player = player;
        server.placeNewPlayer(player);
        return player;
    }

    protected ServerPlayer join() { return join(overworld); }

    protected static ItemStack card(String id) { return new ItemStack(TarotCardsItems.get(id)); }

    protected static ICuriosItemHandler curios(Player player) { return CuriosApi.getCuriosInventory(player).resolve().orElseThrow(); }

    /** Puts the cards in the player's curio slots, from the first. */
    protected static void wear(Player player, String... ids) {
        for (int i = 0; i < ids.length; i++) curios(player).setEquippedCurio("curio", i, card(ids[i]));
    }

    protected static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        // Position is set before adding, so the entity enters the level where the test expects it.
        entity.setPos(x, y, z);
        entity.m_9236_().addFreshEntity(entity);
        return entity;
    }

    protected static double attribute(LivingEntity entity, Attribute attribute) { return entity.m_21051_(attribute).getValue(); }
}
