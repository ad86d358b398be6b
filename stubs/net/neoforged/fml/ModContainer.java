// Stand-in for NeoForge's ModContainer: the mod's id, its mod bus and registered configs.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        // The bus is dropped; NeoForge's container hands it out through getEventBus().
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host step: loads every registered config of this type from its file in the folder (SERVER: the world's serverconfig, once a server starts). */
    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : configs) {
            if (config.getType() == type && config.getSpec() instanceof ModConfigSpec spec) spec.load(folder.resolve(config.getFileName()));
        }
    }

    /** Host step: writes every config of this type back to its file (a stopping server). */
    public void saveConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type && config.getSpec() instanceof ModConfigSpec spec) spec.save();
        }
    }
}
