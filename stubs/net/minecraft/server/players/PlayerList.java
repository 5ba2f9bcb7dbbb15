// Stand-in for Minecraft's PlayerList: finds the players online in the server's levels. Not the
// real class.
package net.minecraft.server.players;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class PlayerList {
    private final Collection<ServerLevel> levels;

    public PlayerList(Collection<ServerLevel> levels) { this.levels = levels; }

    /** getPlayer: the online player with that UUID, or null */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerLevel level : levels) {
            for (Player player : level.players()) {
                if (player instanceof ServerPlayer sp && sp.m_20148_().equals(id)) return sp;
            }
        }
        return null;
    }
}
