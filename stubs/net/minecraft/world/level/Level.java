// Stand-in for Minecraft's Level: a dimension's entities, a set of solid block positions, time and
// day/night. Not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** OVERWORLD, NETHER, END */
    public static final ResourceKey<Level> f_46428_ = OVERWORLD, f_46429_ = NETHER, f_46430_ = END;

    /**
     * Fixed false here, where a level on the client side reports true in the game.
     */
    public final boolean isClientSide = false;
    /** isClientSide */
    public final boolean f_46443_ = isClientSide;

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final boolean fixedTime;
    private final DamageSources damageSources;
    private final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<List<Integer>> solid = new HashSet<>();

    private static ResourceKey<Level> key(String id) { return ResourceKey.create(Registries.DIMENSION, new ResourceLocation(id)); }

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, boolean fixedTime) {
        this.server = server;
        this.dimension = dimension;
        this.fixedTime = fixedTime;
        this.damageSources = new DamageSources(server.registryAccess());
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    /** registryAccess */
    public RegistryAccess m_9598_() { return server.registryAccess(); }

    public DamageSources damageSources() { return damageSources; }

    public RandomSource getRandom() { return random; }

    /** getGameTime: one clock for every dimension, as the overworld keeps it */
    public long m_46467_() { return server.getGameTime(); }

    /** isDay: from the day time, where the dimension has a sky that turns */
    public boolean m_46461_() {
        // Day here is a fixed window, day time 0 to 12999 and 23000 to 23999, so 37000 gives 13000
        // and night; the game uses sky darkness, which rain and thunder also raise.
        long t = server.getDayTime() % 24000L;
        return !fixedTime && (t < 13000L || t >= 23000L);
    }

    /** isNight */
    public boolean m_46462_() { return !fixedTime && !m_46461_(); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getNearestPlayer(Entity from, double distance) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player p : players()) {
            double sq = Math.pow(p.getX() - from.getX(), 2) + Math.pow(p.getY() - from.getY(), 2) + Math.pow(p.getZ() - from.getZ(), 2);
            if ((distance < 0 || sq < distance * distance) && sq < best) {
                best = sq;
                nearest = p;
            }
        }
        return nearest;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    /** Host action: the block at this position becomes solid. */
    public void setSolid(int x, int y, int z) { solid.add(List.of(x, y, z)); }

    /** noCollision: false where the box meets a solid block */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only the solid set counts, each block as a full cube; the game's check also counts the
        // world border and entities with hard collision, such as boats.
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++)
                    if (solid.contains(List.of(x, y, z)) && box.intersects(new AABB(x, y, z, x + 1, y + 1, z + 1))) return false;
        return true;
    }

    /** Host action: an entity enters this level, as the game adds it (EntityJoinLevelEvent first). */
    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // An entity, or one with its UUID, can be added twice here; the game refuses a UUID
        // already in the level and returns false.
        entities.add(entity);
        return true;
    }

    /** An entity leaves this level: it died, was discarded, logged out or changed dimension. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity));
    }
}
