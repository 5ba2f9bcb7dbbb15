// Stand-in for Minecraft's LootParams and its Builder: the stand-in loot tables roll from the level
// alone, so the parameters are accepted and not kept. Not the real classes.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) { return this; }

        public <T> Builder withOptionalParameter(LootContextParam<T> param, T value) { return this; }

        public LootParams create(LootContextParamSet set) { return new LootParams(level); }
    }
}
