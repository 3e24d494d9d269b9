package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The species pool for Egg Nests. Works at species *line* level: a draw returns the root of an
 * evolution line, and the line is judged by its members.
 *
 * <p>Lines are filtered by the nest exclude list, the spawn exclusions, {@code excludedEggGroups}
 * and the allowed rarity categories.
 */
public final class EggSpecies {
    /** An evolution line: its root species and every implemented member. */
    record Line(Species root, List<Species> members) {}

    /** Config groups that failed to parse, each warned about only once. */
    private static final Set<String> WARNED_GROUPS = new HashSet<>();

    /**
     * Built lazily by lines(); null means "rebuild on the next draw". The field is volatile so a
     * list built on one thread is seen by others.
     */
    private static volatile @Nullable List<Line> lines;

    private EggSpecies() {}

    /** Forget the cached lines so the next draw rebuilds them. */
    public static void invalidate() {
        lines = null;
    }

    /**
     * The root of a random line with some member living in the biome at {@code pos}, or null.
     * Every call is an independent draw.
     */
    public static @Nullable Species drawFor(@NotNull ServerLevel level, @NotNull BlockPos pos, @NotNull RandomSource random) {
        // A biome with no registry key can't match any habitat entry, so there is no draw.
        ResourceKey<Biome> biome = level.getBiome(pos).unwrapKey().orElse(null);
        if (biome == null) return null;
        Map<ResourceLocation, HabitatEntry> index = FeaturedRotation.index(level.getServer());
        // Only the root is returned, but the biome test passes if any member lives there. For
        // example, a line whose evolved form alone lives in a desert still draws its root in that
        // desert.
        return drawAmong(random, line -> livesIn(line, biome, index));
    }

    /** Draws from every line, regardless of biome. */
    public static @Nullable Species draw(@NotNull RandomSource random) {
        return drawAmong(random, line -> true);
    }

    /** A line lives in a biome when *some* member has it as a land or water habitat. */
    private static boolean livesIn(@NotNull Line line, @NotNull ResourceKey<Biome> biome, @NotNull Map<ResourceLocation, HabitatEntry> index) {
        for (Species species : line.members()) {
            HabitatEntry entry = index.get(species.getResourceIdentifier());
            if (entry == null) continue;
            if (entry.landHabitats().contains(biome) || entry.waterHabitats().contains(biome)) return true;
        }
        return false;
    }

    /**
     * The config is reread on every draw, so exclusion changes take effect without invalidate().
     * Only the grouping into lines is cached.
     */
    private static @Nullable Species drawAmong(@NotNull RandomSource random, @NotNull Predicate<Line> accepted) {
        SafariConfig config = SafariConfigManager.get();
        SafariConfig.EggNests nests = config.events.eggNests;
        Set<EggGroup> excludedGroups = parseGroups(nests.excludedEggGroups);
        Set<String> excluded = new HashSet<>();
        for (String id : nests.excludeList) {
            // Ids are trimmed and normalized so they compare against the root's resource
            // identifier string. Null and blank entries are dropped.
            if (id != null && !id.isBlank()) excluded.add(SpeciesRules.normalizeId(id.trim()));
        }

        List<Species> candidates = new ArrayList<>();
        for (Line line : lines()) {
            String rootId = line.root().getResourceIdentifier().toString();
            // Only the root id is tested against both exclude lists, so excluding an evolved
            // member alone keeps the line.
            if (excluded.contains(rootId)) continue;
            if (config.spawns.excludedSpecies.contains(rootId)) continue;
            // A line whose members have no egg groups at all is dropped, even when
            // excludedEggGroups is empty.
            if (!hasEggGroups(line, excludedGroups)) continue;
            // Labels are checked on every member, so one legendary member blocks the whole line.
            if (!categoriesAllowed(line, nests.rarities)) continue;
            if (accepted.test(line)) candidates.add(line.root());
        }
        // The pick is uniform over the surviving lines, so a line's size doesn't weight the draw.
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }

    /** True when some member has egg groups and none of them is excluded. */
    private static boolean hasEggGroups(@NotNull Line line, @NotNull Set<EggGroup> excludedGroups) {
        for (Species species : line.members()) {
            Set<EggGroup> groups = species.getEggGroups();
            if (groups.isEmpty()) continue;
            // A member counts only if none of its groups is excluded. A member in groups A and B
            // fails when B is excluded, but another member in A alone still keeps the line.
            if (groups.stream().noneMatch(excludedGroups::contains)) return true;
        }
        return false;
    }

    /** False when any member carries the label of a category that is switched off. */
    private static boolean categoriesAllowed(@NotNull Line line, @NotNull SafariConfig.EggCategories c) {
        for (Species species : line.members()) {
            Set<String> labels = species.getLabels();
            if (!c.legendary && labels.contains("legendary")) return false;
            if (!c.mythical && labels.contains("mythical")) return false;
            if (!c.ultraBeast && labels.contains("ultra_beast")) return false;
            if (!c.paradox && labels.contains("paradox")) return false;
        }
        return true;
    }

    /** Config strings to egg groups. An unrecognised name is skipped with a one-time warning. */
    private static @NotNull Set<EggGroup> parseGroups(@NotNull List<String> names) {
        Set<EggGroup> groups = EnumSet.noneOf(EggGroup.class);
        for (String name : names) {
            if (name == null || name.isBlank()) continue;
            EggGroup group = EggGroup.Companion.fromIdentifier(name.trim());
            if (group != null) {
                groups.add(group);
            } else if (WARNED_GROUPS.add(name)) {
                CobblemonSafari.LOGGER.warn("events.eggNests.excludedEggGroups: \"{}\" is not an egg group, ignored", name);
            }
        }
        return groups;
    }

    /** Implemented species grouped by line root, cached until {@link #invalidate()}. */
    private static @NotNull List<Line> lines() {
        // Read once into a local so a concurrent invalidate() can't null the field between the
        // check and the return.
        List<Line> built = lines;
        if (built == null) {
            // LinkedHashMap keeps lines in the order their first member appears in the implemented
            // list.
            Map<Species, List<Species>> byRoot = new LinkedHashMap<>();
            for (Species species : PokemonSpecies.INSTANCE.getImplemented()) {
                Species root = SpeciesRules.lineRoot(species);
                if (!root.getImplemented()) continue;
                byRoot.computeIfAbsent(root, key -> new ArrayList<>()).add(species);
            }
            List<Line> grouped = new ArrayList<>(byRoot.size());
            byRoot.forEach((root, members) -> grouped.add(new Line(root, List.copyOf(members))));
            built = List.copyOf(grouped);
            // Two threads may build at once. Each builds from the same registry, and the last
            // write wins.
            lines = built;
        }
        return built;
    }
}
