/*
 * Bootstraps the mod when Forge constructs it: it registers the common config, a network channel
 * with four packet types, and mod-bus listeners for config load and, on the client only, key
 * mappings. It then installs the API implementation that ITarotCardAPI.getInstance returns. On
 * each config event, the Magician effect list and the World card's extra-dimension effects are
 * rebuilt, so both follow the current config values.
 */
package com.ixmelio.TarotCardPlus;

import com.ixmelio.TarotCardPlus.api.InternalAccessor;
import com.ixmelio.TarotCardPlus.api.TarotCardAPIImpl;
import com.ixmelio.TarotCardPlus.core.MagicianEffectManager;
import com.ixmelio.TarotCardPlus.effect.WorldEffect;
import com.ixmelio.TarotCardPlus.network.PacketTeleport;
import com.ixmelio.TarotCardPlus.network.PacketToggleEmperorLoot;
import com.ixmelio.TarotCardPlus.network.PacketToggleHermit;
import com.ixmelio.TarotCardPlus.network.PacketToggleWorldGlow;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(TarotCardPlus.MOD_ID)
public class TarotCardPlus {

    public static final String MOD_ID = "tarot_card_plus";
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Client and server accept a peer only when its reported version equals "1" exactly, so
     * changing PROTOCOL_VERSION makes old and new installs refuse to connect to each other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    public TarotCardPlus() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // Discriminators are handed out from 0 to 3 in registration order, so the order of these
        // calls is part of the wire format and must match on both sides.
        int id = 0;
        CHANNEL.registerMessage(id++, PacketToggleHermit.class,
                PacketToggleHermit::encode, PacketToggleHermit::decode, PacketToggleHermit::handle);
        CHANNEL.registerMessage(id++, PacketToggleEmperorLoot.class,
                PacketToggleEmperorLoot::encode, PacketToggleEmperorLoot::decode, PacketToggleEmperorLoot::handle);
        CHANNEL.registerMessage(id++, PacketTeleport.class,
                PacketTeleport::encode, PacketTeleport::decode, PacketTeleport::handle);
        CHANNEL.registerMessage(id++, PacketToggleWorldGlow.class,
                PacketToggleWorldGlow::encode, PacketToggleWorldGlow::decode, PacketToggleWorldGlow::handle);

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::onConfigLoad);
        // The double lambda keeps the key-binding listener, which reaches client-only classes,
        // from being registered or loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> modBus.addListener(this::registerKeyBindings));

        // Until this line runs, ITarotCardAPI.getInstance returns null.
        InternalAccessor.setInstance(new TarotCardAPIImpl());
    }

    private void clientSetup(FMLClientSetupEvent event) {}

    /**
     * Loading and Reloading both rebuild the lists read from the config.
     */
    private void onConfigLoad(ModConfigEvent event) {
        MagicianEffectManager.reloadEffects();
        WorldEffect.reloadExtraDimensionEffects();
    }

    private void registerKeyBindings(RegisterKeyMappingsEvent event) {
        ClientHandler.registerKeyBindings(event);
    }
}
