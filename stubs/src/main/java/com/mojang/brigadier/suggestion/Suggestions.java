// Stand-in for Brigadier's Suggestions: the completions offered for one argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
    public boolean isEmpty() { return getList.isEmpty(); }
}
