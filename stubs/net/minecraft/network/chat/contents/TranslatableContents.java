// Stand-in for Minecraft's TranslatableContents: a lang key and its arguments, filled from the loaded language.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.LoadedLanguage;

public final class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = LoadedLanguage.get(key);
        if (format == null) {
            format = fallback;
        }
        // With no translation and no fallback, this gives the key followed by its arguments in
        // brackets; Minecraft shows only the key.
        if (format == null) {
            if (args.length == 0) {
                return key;
            }
            List<String> parts = new ArrayList<>();
            for (Object arg : args) {
                parts.add(argText(arg));
            }
            return key + "[" + String.join(", ", parts) + "]";
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(format);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(format, end, matcher.start());
            end = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // A missing index gives empty text and every letter works like %s here; Minecraft
            // shows the raw template in both cases.
            out.append(index >= 0 && index < args.length ? argText(args[index]) : "");
        }
        out.append(format.substring(end));
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents that && key.equals(that.key)
                && java.util.Objects.equals(fallback, that.fallback) && Arrays.equals(args, that.args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(args);
    }
}
