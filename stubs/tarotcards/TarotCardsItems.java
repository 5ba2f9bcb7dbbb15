// Stand-in for the card mod (mod id tarotcards) that owns the cards: its 22 card items and the deck,
// whose stacks hold cards through an item handler. Not the real mod; no card of its own does anything.
package tarotcards;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class TarotCardsItems {
    public static final String[] CARDS = {
            "death", "judgement", "justice", "strength", "temperance", "the_chariot", "the_devil",
            "the_emperor", "the_empress", "the_fool", "the_hanged_man", "the_hermit", "the_hierophant",
            "the_lovers", "the_magician", "the_moon", "the_star", "the_sun", "the_world",
            "wheel_of_fortune", "the_high_priestess", "the_tower"
    };

    /** The deck: its stacks carry a row of card slots. */
    public static class DeckItem extends Item {
        @Override
        public IItemHandler initCapabilities(ItemStack stack) { return new ItemStackHandler(CARDS.length); }
    }

    /** Registers the items, as the card mod does while the game loads. */
    public static void register() {
        for (String card : CARDS) ForgeRegistries.ITEMS.register(new ResourceLocation("tarotcards", card), new Item());
        ForgeRegistries.ITEMS.register(new ResourceLocation("tarotcards", "tarot_deck"), new DeckItem());
    }

    public static Item get(String id) { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("tarotcards", id)); }
}
