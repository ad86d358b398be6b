// Stand-in for Minecraft's ResourceManager: the client's resources, served from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    static ResourceManager classpath() {
        ResourceProvider provider = ResourceProvider.fromClasspath();
        return provider::getResource;
    }

    @Override
    Optional<Resource> getResource(ResourceLocation location);
}
