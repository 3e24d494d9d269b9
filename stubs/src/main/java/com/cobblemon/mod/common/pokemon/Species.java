// Stand-in for the Pokémon mod's Species: a species' id, name, types, labels, egg groups, forms and evolution links.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution;
import com.cobblemon.mod.common.api.moves.Learnset;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final ResourceLocation resourceIdentifier;
    private final String name;
    private final int nationalPokedexNumber;
    private final Set<String> labels;
    private final Set<EggGroup> eggGroups;
    private final boolean implemented;
    private final FormData standardForm;
    private final List<FormData> forms;
    private final PreEvolution preEvolution;
    private final Set<Evolution> evolutions;
    private final List<String> abilities;
    private final int catchRate;

    public Species(ResourceLocation resourceIdentifier, String name, int nationalPokedexNumber, Set<String> labels,
                   Set<EggGroup> eggGroups, boolean implemented, FormData standardForm, List<FormData> forms,
                   PreEvolution preEvolution, Set<Evolution> evolutions, List<String> abilities, int catchRate) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.labels = labels;
        this.eggGroups = eggGroups;
        this.implemented = implemented;
        this.standardForm = standardForm;
        this.forms = forms;
        this.preEvolution = preEvolution;
        this.evolutions = evolutions;
        this.abilities = abilities;
        this.catchRate = catchRate;
    }

    /** A species outside the data (as the console's play actions make them): normal type, no forms or evolutions, catch rate 45. */
    public Species(String name, Set<String> labels) {
        this(ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase(Locale.ROOT)),
                name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase(Locale.ROOT),
                0, labels, Set.of(), true, new FormData("Normal", List.of(), ElementalTypes.get("normal"), null,
                        Learnset.parse(List.of()), RidingProperties.NONE),
                List.of(), null, Set.of(), List.of(), 45);
    }

    public String getName() { return name; }

    public int getNationalPokedexNumber() { return nationalPokedexNumber; }

    /** The base catch rate (3 for the hardest to catch, 255 for the easiest). */
    public int getCatchRate() { return catchRate; }

    /** The key of the species name in the language files. */
    public String getTranslationKey() { return "cobblemon.species." + resourceIdentifier.getPath() + ".name"; }

    /** The name as Showdown writes ids: lower case, letters and digits only. */
    public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

    public Set<String> getLabels() { return labels; }

    public Set<EggGroup> getEggGroups() { return eggGroups; }

    public boolean getImplemented() { return implemented; }

    public ResourceLocation getResourceIdentifier() { return resourceIdentifier; }

    public ElementalType getPrimaryType() { return standardForm.getPrimaryType(); }

    public ElementalType getSecondaryType() { return standardForm.getSecondaryType(); }

    public Iterable<ElementalType> getTypes() { return standardForm.getTypes(); }

    public FormData getStandardForm() { return standardForm; }

    /** The forms besides the standard one. */
    public List<FormData> getForms() { return forms; }

    /** The form whose aspects are all among the given ones (the one matching most of them), else the standard form. */
    public FormData getForm(Set<String> aspects) {
        FormData best = standardForm;
        int matched = 0;
        for (FormData form : forms) {
            List<String> wanted = form.getAspects();
            if (!wanted.isEmpty() && aspects.containsAll(wanted) && wanted.size() > matched) {
                best = form;
                matched = wanted.size();
            }
        }
        return best;
    }

    public PreEvolution getPreEvolution() { return preEvolution; }

    public Set<Evolution> getEvolutions() { return evolutions; }

    /** The ability names of the data; a hidden one is written "h:name". */
    List<String> abilities() { return abilities; }

    /** The species name in the game's language; the stand-in has no species lang file, so the name is the fallback. */
    public MutableComponent getTranslatedName() {
        return Component.translatableWithFallback(getTranslationKey(), name);
    }

    @Override public String toString() { return resourceIdentifier.toString(); }
}
