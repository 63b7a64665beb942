package net.neoforged.fml.config;

/** Stand-in for NeoForge's ModConfig: the kinds of config a mod registers. */
public final class ModConfig {
    public enum Type { SERVER }

    private ModConfig() {}
}
