/*
 * Checks the shipped resources against the directory tree the classloader serves: each mixin
 * config's class list against the .class files in its package, each dimension data file against
 * the generator of the level the host builds from it, and each texture's top-left pixel. All file
 * lookups start from classes(), so every test reads the same root.
 */
package dev.nightfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nightfall.world.hell.HellChunkGenerator;
import dev.nightfall.world.mine.MineChunkGenerator;
import dev.nightfall.world.snow.SnowChunkGenerator;

import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.flat.FlatLevelSource;
import net.neoforged.fml.loading.SinglePlayerStart;

import org.junit.jupiter.api.Test;

/** The shipped resources: mixin configs match their packages, every dimension becomes a level, textures draw. */
class ResourcesTest {
    @Test
    void eachMixinConfigListsEveryClassOfItsPackageOnce() throws Exception {
        // Each pair is a config file name and the key of its JSON array of class names. That array
        // is compared with the directory named by the config's "package" field.
        for (String[] config : List.of(new String[] {"nightfall.mixins.json", "mixins"}, new String[] {"nightfall.client.mixins.json", "client"})) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(
                    getClass().getClassLoader().getResourceAsStream(config[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            // Sorting makes the comparison ignore order; a name listed twice makes the lists
            // differ in size, so each class must appear exactly once.
            List<String> listed = json.getAsJsonArray(config[1]).asList().stream().map(JsonElement::getAsString).sorted().toList();
            Path dir = classes().resolve(json.get("package").getAsString().replace('.', '/'));
            try (Stream<Path> files = Files.list(dir)) {
                // Names containing "$" (nested and anonymous classes) are skipped, and the last 6
                // characters are cut off, so "FooMixin.class" becomes "FooMixin".
                List<String> present = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                        .map(n -> n.substring(0, n.length() - 6)).sorted().toList();
                assertEquals(present, listed, config[0]);
            }
        }
        // A correct list only counts if the mods.toml also names both config files, which this
        // check requires.
        String toml = Files.readString(classes().resolve("META-INF/neoforge.mods.toml"));
        assertTrue(toml.contains("config = \"nightfall.mixins.json\"") && toml.contains("config = \"nightfall.client.mixins.json\""));
    }

    @Test
    void eachDimensionFileBecomesALevelWithItsDecodedGenerator() throws Exception {
        SinglePlayerStart host = TestHost.get();
        Map<String, Class<?>> generators = Map.of("hell", HellChunkGenerator.class, "abandoned_mines", MineChunkGenerator.class,
                "snow_cabin", SnowChunkGenerator.class, "room_editor", FlatLevelSource.class);
        // The registered dimension data, reduced to paths, must be exactly the map's four keys, so
        // a new dimension file fails here until it is given a generator type.
        assertEquals(generators.keySet(), SinglePlayerStart.data("dimension").keySet().stream().map(ResourceLocation::getPath)
                .collect(java.util.stream.Collectors.toSet()));
        generators.forEach((path, type) -> {
            ServerLevel level = host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("nightfall", path)));
            assertInstanceOf(type, level.getChunkSource().getGenerator(), path);
        });
        // The hell level's minimum build height must be 0.
        assertEquals(0, host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("nightfall", "hell"))).getMinBuildHeight());
        List<String> out = TestHost.run("nightfall hell status", "nightfall mine status");
        // Both status commands are expected to report the same text key.
        assertTrue(out.get(0).contains("hell_commands.113") && out.get(1).contains("hell_commands.113"), out.toString());
    }

    @Test
    void everyPlaceholderTextureIsOpaqueEnoughToDraw() throws Exception {
        try (Stream<Path> files = Files.walk(classes().resolve("assets/nightfall/textures"))) {
            for (Path png : files.filter(f -> f.toString().endsWith(".png")).toList())
                assertTrue(javax.imageio.ImageIO.read(png.toFile()).getRGB(0, 0) >>> 24 > 0, png.toString());
        }
    }

    /**
     * Two getParent calls climb from META-INF/neoforge.mods.toml to the root that holds it. The
     * mixin check lists .class files under this same root, so it relies on classes and resources
     * sharing one root.
     */
    private static Path classes() throws URISyntaxException {
        return Path.of(ResourcesTest.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
    }
}
