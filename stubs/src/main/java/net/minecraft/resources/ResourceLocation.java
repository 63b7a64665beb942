package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a namespace and a path. */
public record ResourceLocation(String namespace, String path) {
    /**
     * Unlike Minecraft's, this does not reject invalid characters.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation("minecraft", path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
