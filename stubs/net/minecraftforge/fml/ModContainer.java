// Stand-in for FML's ModContainer: one loaded mod, its mod event bus and its configs. Not the real class.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public List<ModConfig> getConfigs() { return configs; }
}
