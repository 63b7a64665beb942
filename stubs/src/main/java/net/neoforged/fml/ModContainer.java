/*
 * Specs are only stored; no config file is created or loaded as in NeoForge.
 */
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for NeoForge's ModContainer: the config specs a mod registered. */
public class ModContainer {
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
    public ModConfigSpec config(ModConfig.Type type) { return configs.get(type); }
}
