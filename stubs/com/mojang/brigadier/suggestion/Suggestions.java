// Stand-in for Brigadier's Suggestions: the list a suggestion provider produced.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<Suggestion> suggestions) {
    }
}
