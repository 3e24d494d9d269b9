/*
 * Holds one settings object per bounty kind and hands out the one for a given BountyKind. Each
 * field starts from a default whose arguments run weight, smallest count, largest count, flat
 * reward, points per catch. The counts feed BountyKindSettings.rewardFor. The two subclasses
 * replace the inherited defaults in their constructors and add fields of their own. fillMissing
 * puts the defaults back into any kind left null.
 */
package dev.telvitor.common.cobblemonsafari.config;

import dev.telvitor.common.cobblemonsafari.bounty.BountyKind;

/** The settings of each bounty kind, with a default for each (weight, count, reward). */
public class BountyKinds {

    /** Species bounties, with counts by rarity. */
    public static class SpeciesBounty extends BountyKindSettings {
        /** Counts by rarity. */
        public int commonCount = 2;
        public int uncommonCount = 1;
        public int rareCount = 1;

        /**
         * The inherited defaults are 1, 1, 1, 0, 0, so this constructor overrides them. A species
         * bounty has weight 3, needs 1 or 2 catches and pays a flat 120 whatever the count.
         */
        public SpeciesBounty() {
            weight = 3;
            minCount = 1;
            maxCount = 2;
            rewardPoints = 120;
            pointsPerCatch = 0;
        }
    }

    /** Level bounties, with the level range. */
    public static class LevelBounty extends BountyKindSettings {
        /** The level range. */
        public int minLevel = 20;

        public int maxLevel = 40;

        /**
         * A level bounty always needs exactly one catch and pays a flat 120.
         */
        public LevelBounty() {
            weight = 1;
            minCount = 1;
            maxCount = 1;
            rewardPoints = 120;
            pointsPerCatch = 0;
        }
    }

    public SpeciesBounty species = new SpeciesBounty();

    /**
     * A type bounty needs 3 to 5 catches at 30 points each and no flat part, so rewardFor(5) gives
     * 0 + 30 * 5 = 150.
     */
    public BountyKindSettings type = BountyKindSettings.of(3, 3, 5, 0, 30);

    public BountyKindSettings special = BountyKindSettings.of(2, 1, 1, 250, 0);

    public BountyKindSettings habitat = BountyKindSettings.of(2, 3, 4, 0, 25);

    /**
     * The lowest weight, with the largest counts at the lowest rate: 8 catches give 8 * 15 = 120.
     */
    public BountyKindSettings any = BountyKindSettings.of(1, 5, 8, 0, 15);

    public BountyKindSettings different = BountyKindSettings.of(2, 3, 5, 0, 30);

    public BountyKindSettings outOfBattle = BountyKindSettings.of(2, 2, 4, 0, 30);

    public BountyKindSettings night = BountyKindSettings.of(1, 2, 3, 0, 40);

    public BountyKindSettings evolved = BountyKindSettings.of(1, 1, 2, 0, 80);

    public LevelBounty level = new LevelBounty();

    public BountyKindSettings hiddenAbility = BountyKindSettings.of(1, 1, 1, 400, 0);

    public BountyKindSettings shiny = BountyKindSettings.of(1, 1, 1, 1000, 0);

    public BountyKindSettings fishing = BountyKindSettings.of(2, 2, 3, 0, 45);

    /**
     * The switch has no default branch, so every BountyKind constant needs an arm here. It returns
     * the field as it stands, which can be null until fillMissing has run.
     */
    public BountyKindSettings of(BountyKind kind) {
        return switch (kind) {
            case SPECIES -> species;
            case TYPE -> type;
            case SPECIAL -> special;
            case HABITAT -> habitat;
            case ANY -> any;
            case DIFFERENT -> different;
            case OUT_OF_BATTLE -> outOfBattle;
            case NIGHT -> night;
            case EVOLVED -> evolved;
            case LEVEL -> level;
            case HIDDEN_ABILITY -> hiddenAbility;
            case SHINY -> shiny;
            case FISHING -> fishing;
        };
    }

    /** Fills any kind the config omitted with its default; returns whether any was missing. */
    boolean fillMissing() {
        // A fresh instance supplies the defaults, so a filled kind gets its own new object.
        BountyKinds defaults = new BountyKinds();
        // Worked out before filling, because once filled every field is non-null and the result
        // would always be false.
        boolean changed = species == null || type == null || special == null || habitat == null || any == null
                || different == null || outOfBattle == null || night == null || evolved == null || level == null
                || hiddenAbility == null || shiny == null || fishing == null;
        if (species == null) species = defaults.species;
        if (type == null) type = defaults.type;
        if (special == null) special = defaults.special;
        if (habitat == null) habitat = defaults.habitat;
        if (any == null) any = defaults.any;
        if (different == null) different = defaults.different;
        if (outOfBattle == null) outOfBattle = defaults.outOfBattle;
        if (night == null) night = defaults.night;
        if (evolved == null) evolved = defaults.evolved;
        if (level == null) level = defaults.level;
        if (hiddenAbility == null) hiddenAbility = defaults.hiddenAbility;
        if (shiny == null) shiny = defaults.shiny;
        if (fishing == null) fishing = defaults.fishing;
        return changed;
    }
}
