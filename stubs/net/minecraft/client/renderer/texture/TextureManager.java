// Stand-in for Minecraft's TextureManager: registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class TextureManager implements AutoCloseable {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        // An id that was never registered gives null in this stub; Minecraft's TextureManager
        // instead creates, loads and registers a SimpleTexture for it.
        return byPath.get(path);
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) texture.close();
    }

    public TextureAtlas atlas(ResourceLocation location) {
        if (byPath.get(location) instanceof TextureAtlas atlas) return atlas;
        TextureAtlas atlas = new TextureAtlas(location);
        byPath.put(location, atlas);
        return atlas;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getAtlas(ResourceLocation location) {
        return atlas(location)::getSprite;
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
