/*
 * Keeps one static map from card id to effect handler, filled once when the class is first loaded;
 * CardEffectManager looks each scanned card up through get. Keys come from each handler's own
 * getCardId, so a handler registered later under the same id replaces the earlier one.
 */
package com.ixmelio.TarotCardPlus.core;

import com.ixmelio.TarotCardPlus.effect.ChariotEffect;
import com.ixmelio.TarotCardPlus.effect.DeathEffect;
import com.ixmelio.TarotCardPlus.effect.DevilEffect;
import com.ixmelio.TarotCardPlus.effect.EmperorEffect;
import com.ixmelio.TarotCardPlus.effect.EmpressEffect;
import com.ixmelio.TarotCardPlus.effect.FoolEffect;
import com.ixmelio.TarotCardPlus.effect.HangedManEffect;
import com.ixmelio.TarotCardPlus.effect.HermitEffect;
import com.ixmelio.TarotCardPlus.effect.HierophantEffect;
import com.ixmelio.TarotCardPlus.effect.HighPriestessEffect;
import com.ixmelio.TarotCardPlus.effect.ICardEffect;
import com.ixmelio.TarotCardPlus.effect.JudgementEffect;
import com.ixmelio.TarotCardPlus.effect.JusticeEffect;
import com.ixmelio.TarotCardPlus.effect.LoversEffect;
import com.ixmelio.TarotCardPlus.effect.MagicianEffect;
import com.ixmelio.TarotCardPlus.effect.MoonEffect;
import com.ixmelio.TarotCardPlus.effect.StarEffect;
import com.ixmelio.TarotCardPlus.effect.StrengthEffect;
import com.ixmelio.TarotCardPlus.effect.SunEffect;
import com.ixmelio.TarotCardPlus.effect.TemperanceEffect;
import com.ixmelio.TarotCardPlus.effect.TowerEffect;
import com.ixmelio.TarotCardPlus.effect.WheelOfFortuneEffect;
import com.ixmelio.TarotCardPlus.effect.WorldEffect;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一管理卡牌效果处理器的注册表。
 */
public class CardEffectHandlers {
    /**
     * Keyed by the full namespaced id a handler reports, the same form CardScanner collects (for
     * example "tarotcards:death"), not the short config key.
     */
    private static final Map<String, ICardEffect> EFFECTS = new HashMap<>();

    static {
        // 在静态块中注册所有卡牌效果
        register(new DeathEffect());
        register(new JudgementEffect());
        register(new JusticeEffect());
        register(new StrengthEffect());
        register(new TemperanceEffect());
        register(new ChariotEffect());
        register(new DevilEffect());
        register(new EmperorEffect());
        register(new EmpressEffect());
        register(new FoolEffect());
        register(new HangedManEffect());
        register(new HermitEffect());
        register(new HierophantEffect());
        register(new LoversEffect());
        register(new MagicianEffect());
        register(new MoonEffect());
        register(new StarEffect());
        register(new SunEffect());
        register(new WorldEffect());
        register(new WheelOfFortuneEffect());
        register(new TowerEffect());
        register(new HighPriestessEffect());
    }

    /**
     * The id is read from the effect at registration time; calling this after class load with an
     * existing id replaces the stored handler for every later lookup.
     */
    public static void register(ICardEffect effect) {
        EFFECTS.put(effect.getCardId(), effect);
    }

    /**
     * Returns null for any id with no handler, such as a tarotcards item that is not one of the
     * registered cards; every caller in CardEffectManager checks for null before using the result.
     */
    public static ICardEffect get(String cardId) {
        return EFFECTS.get(cardId);
    }
}
