// Stand-in for Minecraft's integrated server: overworld, nether and end, one clock, one scoreboard,
// the players and their saves, loot tables and a queue of tasks run on the next tick.
// Not the real class; one process, no network.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final LootDataManager lootData = new LootDataManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<UUID, CompoundTag> playerSaves = new HashMap<>();
    private long gameTime;
    private long dayTime;

    public MinecraftServer() {
        registryAccess.add(Registries.f_268580_, DamageTypes.bootstrap());
        createLevel(Level.OVERWORLD, false);
        createLevel(Level.NETHER, true);
        createLevel(Level.END, true);
    }

    /** Host action: a further dimension, as a datapack or mod adds one. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, boolean fixedTime) {
        ServerLevel level = new ServerLevel(this, dimension, fixedTime);
        levels.put(dimension, level);
        return level;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }

    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }

    /** getPlayerList */
    public PlayerList m_6846_() { return new PlayerList(levels.values()); }

    public RegistryAccess registryAccess() { return registryAccess; }

    public LootDataManager getLootData() { return lootData; }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host action: the server starts (ServerStartingEvent). */
    public void start() { ServerLifecycleHooks.handleServerStarting(this); }

    /** Host action: one tick: queued tasks, the clock, then every level's entities. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        gameTime++;
        // Always advances; Minecraft stops the day clock when the doDaylightCycle rule is off.
        dayTime++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Host action: a player logs in, with its save when it has one (LoadFromFile). */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag save = playerSaves.get(player.m_20148_());
        if (save != null) player.load(save);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        player.m_9236_().addFreshEntity(player);
    }

    /** Host action: the player's data is saved (SaveToFile), as on logout or autosave. */
    public void savePlayer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player));
        playerSaves.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
    }

    /** Host action: the player logs out, saved first. */
    public void disconnect(ServerPlayer player) {
        savePlayer(player);
        player.m_9236_().removeEntity(player);
    }
}
