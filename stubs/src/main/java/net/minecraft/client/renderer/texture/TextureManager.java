package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TextureManager: the client's textures by id. */
public final class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /**
     * This stub takes only DynamicTexture, where Minecraft's register accepts any AbstractTexture.
     */
    public void register(ResourceLocation id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation id) {
        DynamicTexture old = textures.remove(id);
        if (old != null) old.close();
    }
}
