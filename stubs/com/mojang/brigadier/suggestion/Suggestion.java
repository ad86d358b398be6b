// Stand-in for Brigadier's Suggestion: one suggested text.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    public Suggestion(String text) {
    }
}
