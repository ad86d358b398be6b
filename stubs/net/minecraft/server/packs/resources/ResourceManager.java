// Stand-in for Minecraft's ResourceManager: the client's resources, served from the classpath.
package net.minecraft.server.packs.resources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** The classpath's resources; vanilla's own textures are host data it lacks, so those read as a blank 64x64 image. */
    static ResourceManager classpath() {
        ResourceProvider provider = ResourceProvider.fromClasspath();
        return location -> provider.getResource(location).or(() -> {
            if (!location.getNamespace().equals("minecraft") || !location.getPath().endsWith(".png")) return Optional.empty();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Optional.of(new Resource(() -> new ByteArrayInputStream(png.toByteArray())));
        });
    }

    @Override
    Optional<Resource> getResource(ResourceLocation location);
}
