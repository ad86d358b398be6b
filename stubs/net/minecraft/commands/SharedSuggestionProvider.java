// Stand-in for Minecraft's SharedSuggestionProvider: the static suggest helpers the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String s : strings) {
            // This stub matches prefixes only; Minecraft's suggest also matches right after an
            // underscore in a candidate.
            if (s.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(s);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] strings, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(strings), builder);
    }
}
