/*
 * Holds the five flower blocks used in hell and the pool of thought names, loaded once from a JSON
 * resource when the class initialises. Loading fails unless it finds exactly 133 nonblank entries.
 * name gives a stack a translatable name for a 1-based thought id, marks it through
 * HellFlowerNames.stamp and stores the id. randomFlower combines a random type with a random name.
 */
package dev.nightfall.world.hell;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Hell flower types and the pool of thought names they carry. */
public final class HellFlowers {
    public static final List<Block> TYPES = List.of(Blocks.DANDELION, Blocks.POPPY, Blocks.AZURE_BLUET,
            Blocks.OXEYE_DAISY, Blocks.CORNFLOWER);
    public static final List<String> THOUGHTS = load();

    private static List<String> load() {
        // Any failure throws IllegalStateException during static initialisation, so the class
        // cannot be used without a valid pool.
        try (InputStream input = HellFlowers.class.getResourceAsStream("/assets/nightfall/flower_thoughts.json")) {
            if (input == null) throw new IllegalStateException("Missing flower thought pool");
            var array = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("entries");
            var list = new ArrayList<String>();
            // Each entry must be an object with a text string; their order fixes which thought
            // each id means.
            for (var entry : array) list.add(entry.getAsJsonObject().get("text").getAsString());
            if (list.size() != 133 || list.stream().anyMatch(String::isBlank)) {
                throw new IllegalStateException("Expected 133 nonblank flower names");
            }
            return List.copyOf(list);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read flower thought pool", ex);
        }
    }

    public static String thoughtKey(int id) {
        // The id is zero-padded to three digits, so id 7 gives flower.nightfall.thought.007.
        return "flower.nightfall.thought." + String.format(Locale.ROOT, "%03d", id);
    }

    public static void name(ItemStack stack, RandomSource random) {
        // nextInt(size) plus one gives ids from 1 to the pool size.
        name(stack, 1 + random.nextInt(THOUGHTS.size()));
    }

    public static void name(ItemStack stack, int id) {
        // Ids are 1-based: 0, negatives and anything above the pool size throw.
        if (id < 1 || id > THOUGHTS.size()) throw new IllegalArgumentException("Invalid flower thought ID: " + id);
        // Translatable name, so each language shows the same thought.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(thoughtKey(id)));
        // Mark the flower as coming from hell.
        HellFlowerNames.stamp(stack);
        // Store the pool ID of the thought.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("NightfallHellThoughtId", id));
    }

    /**
     * The type and the thought are drawn independently from the same random source.
     */
    public static ItemStack randomFlower(RandomSource random) {
        var stack = new ItemStack(TYPES.get(random.nextInt(TYPES.size())));
        name(stack, random);
        return stack;
    }

    private HellFlowers() {}
}
