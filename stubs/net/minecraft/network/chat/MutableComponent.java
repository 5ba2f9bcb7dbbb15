// Stand-in for Minecraft's MutableComponent, not the real class.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** withStyle: colours are not drawn here */
    public MutableComponent m_130940_(ChatFormatting style) { return this; }

    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            // Minecraft's translations take %s and %1$s only.
            return String.format(Locale.ROOT, pattern, strings);
        } catch (IllegalFormatException e) {
            return key;
        }
    }

    @Override
    public String toString() { return getString(); }
}
