/*
 * Turns plain strings that carry embedded language keys into chat components, and into English
 * text for logs. key() wraps a key between two private-use marker characters. component() splits a
 * string at those markers into literal and translatable parts. log() swaps each marked key for its
 * en_us value. A whole string that equals a zh_cn "text.nightfall." value is mapped back to its
 * key. Both tables are loaded once, during static initialization, and cannot be changed
 * afterwards.
 */
package dev.nightfall.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Text {
    // Private-use characters that delimit a lang key embedded in plain text.
    private static final char OPEN = '\uE000';
    private static final char CLOSE = '\uE001';
    /**
     * Only keys found in this en_us table become translatable components; any other marked key
     * stays literal text.
     */
    private static final Map<String, String> ENGLISH = load("en_us");
    private static final Map<String, String> LEGACY = legacy();

    private static Map<String, String> load(String locale) {
        HashMap<String, String> result = new HashMap<>();
        try (InputStream input = Text.class.getResourceAsStream("/assets/nightfall/lang/" + locale + ".json")) {
            // A missing language file throws here during static initialization, so the class fails
            // to load.
            if (input == null) throw new IllegalStateException("Missing Nightfall language: " + locale);
            JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject()
                    .entrySet()
                    .forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read Nightfall language", e);
        }
        return Map.copyOf(result);
    }

    /**
     * Inverts the zh_cn table from value to key for "text.nightfall." keys only. Doubled percent
     * signs are collapsed so the stored text matches formatted output. When two keys share a
     * value, the first one seen wins, and the map's iteration order decides which one that is.
     */
    private static Map<String, String> legacy() {
        HashMap<String, String> map = new HashMap<>();
        load("zh_cn").forEach((key, value) -> {
            if (key.startsWith("text.nightfall.")) {
                map.putIfAbsent(value.replace("%%", "%"), key);
            }
        });
        return Map.copyOf(map);
    }

    public static String key(String key) {
        return OPEN + key + CLOSE;
    }

    /**
     * Given null, it returns an empty component. An exact match in LEGACY gives one translatable
     * component. Otherwise the marked keys are split out: for example "a", OPEN, "k", CLOSE, "b"
     * with k in ENGLISH gives literal "a", translatable k, literal "b".
     */
    public static MutableComponent component(String text) {
        if (text == null) {
            return Component.empty();
        }
        if (LEGACY.containsKey(text)) return Component.translatable(LEGACY.get(text));
        MutableComponent out = Component.empty();
        int cursor = 0;
        while (cursor < text.length()) {
            int start = text.indexOf(OPEN, cursor);
            // If no OPEN remains, or an OPEN has no later CLOSE, the rest of the text is appended
            // as one literal and the loop ends.
            int end = start < 0 ? -1 : text.indexOf(CLOSE, start + 1);
            if (end < 0) {
                out.append(Component.literal(text.substring(cursor)));
                break;
            }
            if (start > cursor) {
                out.append(Component.literal(text.substring(cursor, start)));
            }
            String key = text.substring(start + 1, end);
            if (ENGLISH.containsKey(key)) {
                out.append(Component.translatable(key));
            } else {
                // An unknown key keeps its markers, so its text is not lost.
                out.append(Component.literal(text.substring(start, end + 1)));
            }
            cursor = end + 1;
        }
        return out;
    }

    /**
     * Makes one replace pass per en_us entry and undoes the percent doubling. Marked keys that are
     * not in the table keep their markers.
     */
    public static String log(String text) {
        for (Map.Entry<String, String> entry : ENGLISH.entrySet()) {
            text = text.replace(key(entry.getKey()), entry.getValue().replace("%%", "%"));
        }
        return text;
    }

    private Text() {
    }
}
