// Stand-in for Minecraft's AdvancementProgress: a player's progress on each criterion of one advancement (all required).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Iterable<String> names) { names.forEach(n -> criteria.put(n, new CriterionProgress())); }

    public boolean isDone() { return !criteria.isEmpty() && criteria.values().stream().allMatch(CriterionProgress::isDone); }

    public boolean grantProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || progress.isDone()) return false;
        progress.grant();
        return true;
    }

    public CriterionProgress getCriterion(String name) { return criteria.get(name); }

    /** Puts back a criterion obtained earlier (as read from the player's file); unknown criteria are ignored. */
    public void restore(String name, CriterionProgress progress) { criteria.replace(name, progress); }

    public Iterable<String> getCompletedCriteria() {
        List<String> done = new ArrayList<>();
        criteria.forEach((name, p) -> { if (p.isDone()) done.add(name); });
        return done;
    }
}
