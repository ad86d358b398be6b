// Stand-in for Minecraft's ResourceProvider: looks resources up by id (assets/<ns>/<path> on the classpath).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    /**
     * Vanilla's ResourceProvider has no such factory; ids map to assets/<namespace>/<path> via the
     * context class loader.
     */
    static ResourceProvider fromClasspath() {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ResourceProvider.class.getClassLoader();
            ClassLoader used = loader;
            return used.getResource(path) == null ? Optional.empty()
                    : Optional.of(new Resource(() -> used.getResourceAsStream(path)));
        };
    }
}
