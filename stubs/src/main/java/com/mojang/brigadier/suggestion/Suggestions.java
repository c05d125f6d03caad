// Stand-in for Brigadier's completions: the texts offered for the word being typed, sorted, each once.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.TreeSet;

public class Suggestions {
    private final List<String> texts;

    public Suggestions(List<String> texts) {
        TreeSet<String> sorted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        sorted.addAll(texts);
        this.texts = List.copyOf(sorted);
    }

    public List<String> getList() {
        return texts;
    }
}
