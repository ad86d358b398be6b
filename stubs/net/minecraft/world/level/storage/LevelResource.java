// Stand-in for Minecraft's LevelResource: a named path inside a save folder.
package net.minecraft.world.level.storage;

/**
 * Only these four of Minecraft's path constants are defined here.
 */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource GENERATED_DIR = new LevelResource("generated");
    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
