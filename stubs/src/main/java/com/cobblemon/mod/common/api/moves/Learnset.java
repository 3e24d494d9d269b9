// Stand-in for the Pokémon mod's Learnset: the moves a form learns by level, and every other legal move (TM, egg, tutor).
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Learnset {
    private final TreeMap<Integer, List<MoveTemplate>> levelUpMoves = new TreeMap<>();
    private final Set<MoveTemplate> otherMoves = new LinkedHashSet<>();

    /** Reads the data's "level:move" / "tm:move" / "egg:move" / "tutor:move" entries. */
    public static Learnset parse(List<String> entries) {
        Learnset learnset = new Learnset();
        for (String entry : entries) {
            String source = entry.substring(0, entry.indexOf(':'));
            MoveTemplate move = new MoveTemplate(entry.substring(entry.indexOf(':') + 1));
            if (source.chars().allMatch(Character::isDigit)) {
                learnset.levelUpMoves.computeIfAbsent(Integer.parseInt(source), k -> new ArrayList<>()).add(move);
            } else {
                learnset.otherMoves.add(move);
            }
        }
        return learnset;
    }

    /** The last four moves learnt by levelling up to the level. */
    public List<MoveTemplate> getLevelUpMovesUpTo(int level) {
        List<MoveTemplate> learnt = new ArrayList<>();
        for (Map.Entry<Integer, List<MoveTemplate>> entry : levelUpMoves.headMap(level, true).entrySet()) learnt.addAll(entry.getValue());
        return learnt.subList(Math.max(0, learnt.size() - 4), learnt.size());
    }

    public Set<MoveTemplate> getAllLegalMoves() {
        Set<MoveTemplate> all = new LinkedHashSet<>();
        levelUpMoves.values().forEach(all::addAll);
        all.addAll(otherMoves);
        return all;
    }
}
