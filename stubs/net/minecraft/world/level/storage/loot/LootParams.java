// Stand-in for Minecraft's LootParams and its Builder: the stand-in loot tables roll from the level
// and ask only which parameters are present. Not the real classes.
package net.minecraft.world.level.storage.loot;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Set<LootContextParam<?>> params;

    private LootParams(ServerLevel level, Set<LootContextParam<?>> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() { return level; }

    public boolean hasParam(LootContextParam<?> param) { return params.contains(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Set<LootContextParam<?>> params = new HashSet<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.add(param);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) {
            if (value != null) params.add(param);
            return this;
        }

        /**
         * The set is ignored; the game throws IllegalArgumentException when a required parameter
         * is missing or one outside the set is given.
         */
        public LootParams create(LootContextParamSet set) { return new LootParams(level, params); }
    }
}
