// Stand-in for Minecraft's LevelStorageSource: save folders under one base directory.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public LevelStorageAccess createAccess(String levelId) {
        return new LevelStorageAccess(baseDir.resolve(levelId));
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final Path levelDirectory;

        LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
            try {
                java.nio.file.Files.createDirectories(levelDirectory);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.getId());
        }

        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension == Level.OVERWORLD) return levelDirectory;
            if (dimension == Level.NETHER) return levelDirectory.resolve("DIM-1");
            if (dimension == Level.END) return levelDirectory.resolve("DIM1");
            return levelDirectory.resolve("dimensions").resolve(dimension.location().getNamespace())
                    .resolve(dimension.location().getPath());
        }

        public String getLevelId() {
            return levelDirectory.getFileName().toString();
        }

        /**
         * This does nothing here, whereas Minecraft's access holds a session lock on the save
         * folder that close releases.
         */
        @Override
        public void close() {
        }
    }
}
