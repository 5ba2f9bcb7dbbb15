/*
 * String constants for the card resource ids in the tarotcards namespace, matched against the
 * entries CardScanner caches.
 */
package com.ixmelio.TarotCardPlus.api;

/** Static reference constants for vanilla tarotcards resource IDs. */
public final class TarotCards {
    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private TarotCards() {}

    /**
     * Each value is the namespace "tarotcards", a colon, then the card path. Most paths carry a
     * "the_" prefix, but death, judgement, justice, strength, temperance and wheel_of_fortune do
     * not.
     */
    public static final String DEATH = "tarotcards:death";
    public static final String JUDGEMENT = "tarotcards:judgement";
    public static final String JUSTICE = "tarotcards:justice";
    public static final String STRENGTH = "tarotcards:strength";
    public static final String TEMPERANCE = "tarotcards:temperance";
    public static final String CHARIOT = "tarotcards:the_chariot";
    public static final String DEVIL = "tarotcards:the_devil";
    public static final String EMPEROR = "tarotcards:the_emperor";
    public static final String EMPRESS = "tarotcards:the_empress";
    public static final String FOOL = "tarotcards:the_fool";
    public static final String HANGED_MAN = "tarotcards:the_hanged_man";
    public static final String HERMIT = "tarotcards:the_hermit";
    public static final String HIEROPHANT = "tarotcards:the_hierophant";
    public static final String LOVERS = "tarotcards:the_lovers";
    public static final String MAGICIAN = "tarotcards:the_magician";
    public static final String MOON = "tarotcards:the_moon";
    public static final String STAR = "tarotcards:the_star";
    public static final String SUN = "tarotcards:the_sun";
    /**
     * hasWorldCard pairs this id with the config key "the_world", the part after the colon, so
     * renaming one means changing the other.
     */
    public static final String WORLD = "tarotcards:the_world";
    public static final String WHEEL_OF_FORTUNE = "tarotcards:wheel_of_fortune";
    public static final String TOWER = "tarotcards:the_tower";
    public static final String HIGH_PRIESTESS = "tarotcards:the_high_priestess";
}
