/*
 * Drives one session from start to finish: the mod loads, a server starts, one player joins and
 * becomes the client's player, then five tarot cards go into that player's Curios slots. The
 * player then kills three zombies by repeated attacks. Before the cards, after the cards and after
 * the kills, print reads health, the f_22281_ attribute, the active cards and the Death and
 * Empress kill counts through ITarotCardAPI, and the player's collected messages are printed last.
 */
package example;

import com.ixmelio.TarotCardPlus.api.ITarotCardAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import tarotcards.TarotCardsItems;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Single player with the mod: the host loads it, a player wears five cards in Curios slots and
 * fights zombies; prints what the cards changed.
 */
public class Example {
    public static void main(String[] args) {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(overworld, "Steve");
        // Makes this server player the client's own player, so client-side code in the session
        // acts for it.
        Minecraft.getInstance().player = player;
        server.placeNewPlayer(player);
        print("Before the cards", player);

        String[] cards = {"death", "the_empress", "justice", "strength", "the_magician"};
        CuriosApi.getCuriosInventory(player).ifPresent(curios -> {
            // Card i goes into curio slot i, so death lands in slot 0 and the_magician in slot 4.
            for (int i = 0; i < cards.length; i++) curios.setEquippedCurio("curio", i, new ItemStack(TarotCardsItems.get(cards[i])));
        });
        // Twenty ticks leave room for the periodic card scan, which the tests show can take up to
        // twenty ticks to apply a new card.
        server.tick(20);
        print("Wearing death, the_empress, justice, strength, the_magician", player);

        for (int fight = 1; fight <= 3; fight++) {
            Monster zombie = new Monster(overworld, "zombie");
            zombie.setPos(2, 0, 0);
            overworld.addFreshEntity(zombie);
            int hits = 0;
            // The loop attacks until zombie.m_6084_() turns false, so hits counts the swings each
            // kill needs and shows the damage change.
            while (zombie.m_6084_()) {
                player.attack(zombie);
                hits++;
            }
            // One tick after each kill lets kill handling run before the next zombie spawns.
            server.tick();
            System.out.printf("Zombie %d died after %d hits%n", fight, hits);
        }
        server.tick(20);
        print("After three kills", player);
        System.out.println("Messages: " + player.getMessages());
    }

    private static void print(String title, ServerPlayer player) {
        ITarotCardAPI api = ITarotCardAPI.getInstance();
        System.out.println("== " + title);
        System.out.printf("  health %.1f / %.1f, attack damage %.3f%n", player.getHealth(), player.getMaxHealth(),
                player.m_21051_(Attributes.f_22281_).getValue());
        System.out.printf("  active cards %s, death kills %d, empress kills %d%n", api.getActiveCards(player),
                api.getDeathKills(player), api.getEmpressKills(player));
    }
}
