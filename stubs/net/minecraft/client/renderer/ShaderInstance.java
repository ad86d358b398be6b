// Stand-in for Minecraft's ShaderInstance: a named shader with uniforms that keep their values.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider resourceProvider, ResourceLocation name, VertexFormat vertexFormat)
            throws IOException {
        this.name = name;
        this.vertexFormat = vertexFormat;
        // Reads the shader's definition as the game does; a missing file fails the registration.
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/core/" + name.getPath() + ".json");
        try (InputStream in = resourceProvider.getResourceOrThrow(file).open()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("uniforms"))
                json.getAsJsonArray("uniforms").forEach(u -> uniforms.put(u.getAsJsonObject().get("name").getAsString(), new AbstractUniform()));
        }
    }

    public ShaderInstance(ResourceProvider resourceProvider, String name, VertexFormat vertexFormat) throws IOException {
        this(resourceProvider, ResourceLocation.parse(name), vertexFormat);
    }

    public String getName() {
        return name.toString();
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    /**
     * An unknown name gets a new stored uniform that keeps its values, where Minecraft hands back
     * a shared dummy uniform.
     */
    public AbstractUniform safeGetUniform(String uniform) {
        return uniforms.computeIfAbsent(uniform, key -> new AbstractUniform());
    }

    /**
     * Releases nothing, unlike Minecraft, which frees the shader program.
     */
    @Override
    public void close() {
    }
}
