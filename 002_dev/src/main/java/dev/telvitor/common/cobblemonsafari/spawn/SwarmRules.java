package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The rarity words and the exclusion entries of the swarm config, and their meaning.
 */
public final class SwarmRules {

    /** The canonical rarity words. */
    public static final String COMMON = "common";
    public static final String UNCOMMON = "uncommon";
    public static final String RARE = "rare";
    public static final String ULTRA_RARE = "ultra-rare";

    private SwarmRules() {
    }

    /** The rarity word in canonical form, ignoring case, dashes, underscores and spaces — or null when it names no rarity. */
    public static @Nullable String canonicalRarity(@Nullable String raw) {
        if (raw == null) return null;
        // Dashes, underscores and spaces are dropped after lower-casing, so "Ultra_Rare", "ultra
        // rare" and "ULTRA-RARE" all become "ultrarare".
        String compact = raw.toLowerCase(Locale.ROOT)
                .replace("-", "").replace("_", "").replace(" ", "");
        return switch (compact) {
            case "common" -> COMMON;
            case "uncommon" -> UNCOMMON;
            case "rare" -> RARE;
            case "ultrarare" -> ULTRA_RARE;
            default -> null;
        };
    }

    /** The weighting buckets the listed rarities cover; unknown words are skipped. */
    public static Set<Rarity> allowedBuckets(List<String> rarities) {
        // Repeated words fold into one bucket; an empty or all-unknown list gives an empty set.
        Set<Rarity> buckets = EnumSet.noneOf(Rarity.class);
        for (String rarity : rarities) {
            String canonical = canonicalRarity(rarity);
            if (canonical == null) continue;
            // canonicalRarity only returns the four constants, so the default branch can only be
            // ULTRA_RARE.
            buckets.add(switch (canonical) {
                case COMMON -> Rarity.COMMON;
                case UNCOMMON -> Rarity.UNCOMMON;
                case RARE -> Rarity.RARE;
                default -> Rarity.ULTRA_RARE;
            });
        }
        return buckets;
    }

    public static int weightOf(Rarity bucket, SafariConfig.SpawnWeights weights) {
        return switch (bucket) {
            case COMMON -> weights.common;
            case UNCOMMON -> weights.uncommon;
            case RARE -> weights.rare;
            case ULTRA_RARE -> weights.ultraRare;
        };
    }

    /** One exclusion entry, broken apart: the species, the form named after it (null when the entry
     *  meant every form), the aspects that must all be present. */
    public record Exclusion(String speciesId, @Nullable String form, Set<String> aspects, String raw) {
    }

    /**
     * Reads the exclusion entries. An entry that cannot be parsed or names no species is ignored with
     * a warning; so is an entry with more than one word whose extra words Cobblemon did not understand
     * as a form, aspect or property. An entry with the species alone excludes every form.
     */
    public static List<Exclusion> parseExclusions(List<String> raw) {
        List<Exclusion> out = new ArrayList<>(raw.size());
        for (String entry : raw) {
            // Null or blank entries are skipped without a warning.
            if (entry == null || entry.isBlank()) continue;
            PokemonProperties properties;
            try {
                properties = PokemonProperties.Companion.parse(entry.trim());
            } catch (RuntimeException e) {
                CobblemonSafari.LOGGER.warn("events.swarm.excludeList: cannot read \"{}\" ({}), ignored",
                        entry, e.getMessage());
                continue;
            }
            String species = properties.getSpecies();
            // An entry parsed as the species "random" is treated as naming no species.
            if (species == null || species.isBlank() || "random".equals(species)) {
                CobblemonSafari.LOGGER.warn("events.swarm.excludeList: \"{}\" names no known species, ignored",
                        entry);
                continue;
            }
            // A second word that landed in none of the understood fields is one the filter cannot act on.
            boolean qualified = entry.trim().indexOf(' ') >= 0;
            boolean understood = properties.getForm() != null || !properties.getAspects().isEmpty()
                    || !properties.getCustomProperties().isEmpty();
            if (qualified && !understood) {
                CobblemonSafari.LOGGER.warn("events.swarm.excludeList: the form in \"{}\" is not one"
                        + " Cobblemon knows, ignored (write the species alone to exclude all its forms)", entry);
                continue;
            }
            // matches compares species ids with case-sensitive equals, so the stored id must be in
            // the same form as the ids it is checked against.
            out.add(new Exclusion(SpeciesRules.normalizeId(species), properties.getForm(),
                    Set.copyOf(properties.getAspects()), entry));
        }
        // The returned list is unmodifiable.
        return List.copyOf(out);
    }

    /** By spawn properties, before an entity exists. */
    public static boolean isExcluded(List<Exclusion> exclusions, String speciesId,
                                     PokemonProperties pokemon) {
        return matches(exclusions, speciesId, pokemon.getForm(), pokemon.getAspects());
    }

    /** By a living Pokémon. */
    public static boolean isExcluded(List<Exclusion> exclusions, Pokemon pokemon) {
        // A living Pokémon is checked by the string of its species resource identifier and its
        // form name.
        return matches(exclusions, pokemon.getSpecies().getResourceIdentifier().toString(),
                pokemon.getForm().getName(), pokemon.getAspects());
    }

    private static boolean matches(List<Exclusion> exclusions, String speciesId, @Nullable String form,
                                   Set<String> aspects) {
        for (Exclusion exclusion : exclusions) {
            // Case-sensitive; only the form comparison below ignores case.
            if (!exclusion.speciesId().equals(speciesId)) continue;
            // A named form must be the Pokémon's form (any case) or carried as one of its aspects.
            if (exclusion.form() != null) {
                boolean inForm = (form != null && form.equalsIgnoreCase(exclusion.form()))
                        || aspects.contains(exclusion.form().toLowerCase(Locale.ROOT));
                if (!inForm) continue;
            }
            // Extra aspects must all be present; an exclusion with none covers the whole species.
            if (aspects.containsAll(exclusion.aspects())) return true;
        }
        return false;
    }
}
