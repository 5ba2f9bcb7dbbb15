// Stand-in for Minecraft's Scoreboard: objectives, scores per player name, teams. Not the real class.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    /** getObjective */
    public Objective m_83477_(String name) { return objectives.get(name); }
    public Objective getObjective(String name) { return m_83477_(name); }

    /** addObjective */
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    /** getOrCreatePlayerScore */
    public Score m_83471_(String player, Objective objective) {
        return scores.computeIfAbsent(player, k -> new HashMap<>()).computeIfAbsent(objective, k -> new Score());
    }
    public Score getOrCreatePlayerScore(String player, Objective objective) { return m_83471_(player, objective); }

    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    /**
     * Only the player-to-team map is updated. Minecraft's Scoreboard also adds the name to the
     * team's own player set and returns whether it was added.
     */
    public void addPlayerToTeam(String player, PlayerTeam team) { teamOfPlayer.put(player, team); }

    /** getPlayersTeam */
    public PlayerTeam m_83500_(String player) { return teamOfPlayer.get(player); }
}
