// Stand-in for FML's ModConfigEvent (Loading, Reloading), not the real classes.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no config here, unlike FML's, whose getConfig names it.
 */
public class ModConfigEvent extends Event {
    public static class Loading extends ModConfigEvent {}

    public static class Reloading extends ModConfigEvent {}
}
