// Stand-in for Minecraft's ChatFormatting; styles are kept, never drawn. Not the real class.
package net.minecraft;

public enum ChatFormatting {
    GOLD, GRAY, GREEN, RED
}
