// Stand-in for Minecraft's loaded language table: lang keys to text, read from assets/<namespace>/lang/<locale>.json.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoadedLanguage {
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();
    private static volatile boolean loaded;

    private LoadedLanguage() {
    }

    public static String get(String key) {
        if (!loaded) {
            loadDefault();
        }
        return TABLE.get(key);
    }

    public static boolean load(String namespace, String locale) {
        loaded = true;
        String path = "assets/" + namespace + "/lang/" + locale + ".json";
        try (InputStream input = LoadedLanguage.class.getClassLoader().getResourceAsStream(path)) {
            if (input == null) {
                return false;
            }
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                TABLE.put(entry.getKey(), entry.getValue().getAsString());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized void loadDefault() {
        if (loaded) {
            return;
        }
        loaded = true;
        load("minecraft", "en_us");
        try (InputStream input = LoadedLanguage.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (input == null) {
                return;
            }
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(
                    new String(input.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                load(matcher.group(1), "en_us");
            }
        } catch (IOException e) {
            // no mods file: the table stays as loaded so far
        }
    }
}
