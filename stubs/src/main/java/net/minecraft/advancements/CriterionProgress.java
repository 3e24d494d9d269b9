// Stand-in for Minecraft's CriterionProgress: when a criterion was obtained.
package net.minecraft.advancements;

import java.time.Instant;

public class CriterionProgress {
    private Instant obtained;

    public CriterionProgress() {}

    public CriterionProgress(Instant obtained) { this.obtained = obtained; }

    public boolean isDone() { return obtained != null; }

    public void grant() { obtained = Instant.now(); }

    public Instant getObtained() { return obtained; }
}
