package dev.telvitor.common.cobblemonsafari.bounty;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One safari mission.
 *
 * @param kind which shape of mission this is
 * @param target interpreted according to the mission's kind: an elemental type's
 *        name, a species id, a biome id, or the level for a level mission
 * @param count how many catches complete it
 * @param reward the points paid out on completion
 */
public record Bounty(BountyKind kind, String target, int count, int reward) {
    /**
     * The objective as shown to the player. Types, species and biomes render with
     * their translated names when they resolve, and with the raw target otherwise.
     */
    public Component describe() {
        String base = "cobblemon_safari.bounty.";
        // The switch has no default, so adding a BountyKind will not compile until a case is added
        // here.
        return switch (kind) {
            case TYPE -> {
                // An unknown type name falls back to the raw target text.
                ElementalType type = ElementalTypes.get(target);
                Component name = type != null ? type.getDisplayName() : Component.literal(target);
                yield Component.translatable(base + "type", count, name);
            }
            case SPECIES -> {
                // tryParse returns null for a malformed id. Both malformed ids and unknown species
                // show the raw target.
                ResourceLocation id = ResourceLocation.tryParse(target);
                Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
                Component name = species != null ? species.getTranslatedName() : Component.literal(target);
                yield Component.translatable(base + "species", count, name);
            }
            // A single featured catch uses a key that takes no count.
            case SPECIAL -> count == 1
                ? Component.translatable(base + "featured")
                : Component.translatable(base + "featured_many", count);
            case HABITAT -> {
                ResourceLocation loc = ResourceLocation.tryParse(target);
                // Any parseable id gets a translation key, even if no such biome exists. For
                // example, "minecraft:plains" becomes "biome.minecraft.plains".
                Component biome = loc == null
                    ? Component.literal(target)
                    : Component.translatable(Util.makeDescriptionId("biome", loc));
                yield Component.translatable(base + "habitat", count, biome);
            }
            case ANY -> Component.translatable(base + "any", count);
            case DIFFERENT -> Component.translatable(base + "different", count);
            case OUT_OF_BATTLE -> Component.translatable(base + "out_of_battle", count);
            case NIGHT -> Component.translatable(base + "night", count);
            case EVOLVED -> Component.translatable(base + "evolved", count);
            // The target string is passed as written, not the parsed level().
            case LEVEL -> Component.translatable(base + "level", count, target);
            case HIDDEN_ABILITY -> Component.translatable(base + "hidden_ability", count);
            case SHINY -> Component.translatable(base + "shiny", count);
            case FISHING -> Component.translatable(base + "fishing", count);
        };
    }

    /**
     * Only kind and target are compared. Missions that differ only in count or reward are the
     * same. other must not be null.
     */
    public boolean sameAs(Bounty other) {
        return kind == other.kind && target.equals(other.target);
    }

    /**
     * The level a LEVEL mission asks for, or zero when the target is not a number.
     */
    public int level() {
        try {
            // "25" gives 25. A non-numeric or null target gives 0.
            return Integer.parseInt(target);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
