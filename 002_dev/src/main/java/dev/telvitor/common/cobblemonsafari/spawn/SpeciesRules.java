package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Species-level classification used by the spawn policies: structural line tags
 * (labels or the evolution chain), the crowd-cap line grouping, and special-label
 * (Legendary / Mythical / Ultra Beast / Paradox) spawn permission and caps.
 */
public final class SpeciesRules {
    /**
     * The order of labels here does not matter. Its size presizes the category list in
     * categoriesOf, so keep the two in step if labels are added.
     */
    private static final Set<String> SPECIAL_LABELS = Set.of("legendary", "mythical", "ultra_beast", "paradox");
    private static final String STARTER_LABEL = "starter";
    /**
     * This caps the walk at four hops. A longer chain stops at an intermediate species rather than
     * the true root, and a cycle stops wherever the fourth hop lands.
     */
    private static final int MAX_EVOLUTION_DEPTH = 4;
    private static final String EEVEE_ID = "cobblemon:eevee";
    private static final String DEFAULT_NAMESPACE = "cobblemon:";

    private SpeciesRules() {
    }

    /**
     * True when the {@code starter} label sits on the root of the species' evolution
     * line or on the species itself.
     */
    public static boolean isStarterLine(Species species) {
        // The species' own label also counts, so a starter label on a middle stage covers that
        // stage even when the root lacks it.
        return lineRoot(species).getLabels().contains(STARTER_LABEL)
                || species.getLabels().contains(STARTER_LABEL);
    }

    /**
     * True when the species' evolution line roots at {@code cobblemon:eevee}.
     */
    public static boolean isEeveeLine(Species species) {
        // This compares the full namespaced id string, so the namespace must match as well.
        return EEVEE_ID.equals(lineRoot(species).getResourceIdentifier().toString());
    }

    /** Species whose line is crowd-throttled (a starter or the Eevees). */
    public static boolean isCrowdingLine(Species species) {
        return isStarterLine(species) || isEeveeLine(species);
    }

    /**
     * Walks the pre-evolution chain to its root. The depth cap guards against malformed
     * data where two species name each other as pre-evolution.
     */
    public static Species lineRoot(Species species) {
        Species root = species;
        // Example: for a chain A -> B -> C, the root of C is A after two hops. The third lookup
        // finds no pre-evolution and breaks.
        for (int i = 0; i < MAX_EVOLUTION_DEPTH; i++) {
            PreEvolution pre = root.getPreEvolution();
            // A missing pre-evolution, or one without a species, ends the walk at the current
            // species.
            if (pre == null || pre.getSpecies() == null) {
                break;
            }
            root = pre.getSpecies();
        }
        return root;
    }

    /** True when the species carries any special label (legendary, mythical, paradox...). */
    public static boolean isSpecial(Species species) {
        for (String label : species.getLabels()) {
            if (SPECIAL_LABELS.contains(label)) {
                return true;
            }
        }
        return false;
    }

    /** Defaults a bare species id into the {@code cobblemon:} namespace, lowercased. */
    public static String normalizeId(String species) {
        String lower = species.toLowerCase(Locale.ROOT);
        // Any id containing a colon keeps its own namespace and is only lowercased. "Pikachu"
        // becomes "cobblemon:pikachu", and "mymod:Foo" becomes "mymod:foo".
        return lower.indexOf(':') >= 0 ? lower : DEFAULT_NAMESPACE + lower;
    }

    /**
     * True when the species may spawn from the given source: not in the source's
     * {@code excludedSpecies} list and allowed by every special label it carries
     * under that source's rules (the swarm draws from its own
     * {@code events.swarm.rarities} permissions instead).
     */
    public static boolean isAllowed(Species species, SpawnSource source) {
        SafariConfig.SpeciesRulesSection config = source.rules(SafariConfigManager.get());
        // Entries are matched against the exact identifier string and are not normalized here.
        // Bare or mixed-case entries in excludedSpecies therefore never match.
        if (config.excludedSpecies.contains(species.getResourceIdentifier().toString())) {
            return false;
        }
        // One forbidding category is enough to veto the species. A species with no special label
        // yields no categories, so only the exclusion list applies to it.
        for (SafariConfig.SpecialCategory category : categoriesOf(species, source)) {
            if (!category.allowSpawn) {
                return false;
            }
        }
        return true;
    }

    /**
     * Max simultaneous safari spawns allowed for the species: the strictest
     * (lowest positive) {@code maxSpawnPerPokemon} across its special labels under the
     * given source's rules; 0 means no per-species cap.
     */
    public static int spawnCap(Species species, SpawnSource source) {
        int cap = 0;
        for (SafariConfig.SpecialCategory category : categoriesOf(species, source)) {
            if (category.maxSpawnPerPokemon > 0) {
                // Example: categories with caps 5, 0 and 3 give 3. The 0 entry is skipped and the
                // result is 0 only when every cap is non-positive.
                cap = cap == 0 ? category.maxSpawnPerPokemon : Math.min(cap, category.maxSpawnPerPokemon);
            }
        }
        return cap;
    }

    /** The special-label categories the species carries, under the given source's rules. */
    private static List<SafariConfig.SpecialCategory> categoriesOf(Species species, SpawnSource source) {
        SafariConfig config = SafariConfigManager.get();
        // Only the special-label permissions come from the swarm rarities. isAllowed still reads
        // excludedSpecies from the source's own rules.
        if (source == SpawnSource.SWARM) {
            SafariConfig.SwarmCategories swarm = config.events.swarm.rarities;
            return categoriesOf(species, swarm.legendary, swarm.mythical, swarm.ultraBeast, swarm.paradox);
        }
        SafariConfig.SpeciesRulesSection section = source.rules(config);
        return categoriesOf(species, section.legendary, section.mythical, section.ultraBeast, section.paradox);
    }

    private static List<SafariConfig.SpecialCategory> categoriesOf(Species species,
                                                                   SafariConfig.SpecialCategory legendary,
                                                                   SafariConfig.SpecialCategory mythical,
                                                                   SafariConfig.SpecialCategory ultraBeast,
                                                                   SafariConfig.SpecialCategory paradox) {
        Set<String> labels = species.getLabels();
        List<SafariConfig.SpecialCategory> categories = new ArrayList<>(SPECIAL_LABELS.size());
        if (labels.contains("legendary")) {
            categories.add(legendary);
        }
        if (labels.contains("mythical")) {
            categories.add(mythical);
        }
        if (labels.contains("ultra_beast")) {
            categories.add(ultraBeast);
        }
        if (labels.contains("paradox")) {
            categories.add(paradox);
        }
        return categories;
    }
}
