// Stand-in for the Pokémon mod's Pokemon: one Pokémon, its species, form, aspects, level, friendship, owner and marks.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonPropertyExtractor;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private final Set<String> aspects = new LinkedHashSet<>();
    private Gender gender = Gender.GENDERLESS;
    private float scaleModifier = 1F;
    private boolean hiddenAbility;
    private boolean uncatchable;
    private boolean shiny;
    private int level = 1;
    private int friendship;
    private int currentHealth = 1;
    private UUID ownerUUID;
    private final Set<Mark> marks = new LinkedHashSet<>();
    private Mark activeMark;
    private PokemonEntity entity;
    private final Set<String> forcedAspects = new LinkedHashSet<>();
    private final MoveSet moveSet = new MoveSet();

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        learnMovesUpToLevel();
    }

    public FormData getForm() { return form; }

    public void setForm(FormData form) {
        this.form = form;
        learnMovesUpToLevel();
    }

    public Set<String> getAspects() { return aspects; }

    public Gender getGender() { return gender; }

    public void setGender(Gender gender) { this.gender = gender; }

    public float getScaleModifier() { return scaleModifier; }

    public void setScaleModifier(float scaleModifier) { this.scaleModifier = scaleModifier; }

    public boolean getHiddenAbility() { return hiddenAbility; }

    public void setHiddenAbility(boolean hiddenAbility) { this.hiddenAbility = hiddenAbility; }

    public boolean isUncatchable() { return uncatchable; }

    public void setUncatchable(boolean uncatchable) { this.uncatchable = uncatchable; }

    /** Wild: no trainer owns it. */
    public boolean isWild() { return ownerUUID == null; }

    /** Properties that describe this Pokémon's traits that the extractors name. */
    public PokemonProperties createPokemonProperties(PokemonPropertyExtractor... extractors) {
        PokemonProperties properties = new PokemonProperties();
        for (PokemonPropertyExtractor extractor : extractors) extractor.extract(this, properties);
        return properties;
    }

    public boolean getShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    public int getLevel() { return level; }

    public void setLevel(int level) {
        this.level = level;
        learnMovesUpToLevel();
    }

    /** Knows the last four moves its form learns by levelling up to its level. */
    private void learnMovesUpToLevel() {
        if (form == null) return;
        moveSet.getMoves().clear();
        for (MoveTemplate template : form.getMoves().getLevelUpMovesUpTo(level)) moveSet.getMoves().add(new Move(template));
    }

    public MoveSet getMoveSet() { return moveSet; }

    /** Its ability: the species' first regular one, or its hidden one ("h:" in the data) when it has that. */
    public Ability getAbility() {
        // The mod keeps the ability it assigned to the Pokémon. This stub works it out on every
        // call instead: it takes the first species entry whose hidden status matches the flag.
        // With the entries overgrow and h:chlorophyll, a hidden-ability Pokémon gets chlorophyll,
        // and if no entry matches the result is "none".
        String chosen = null;
        for (String ability : species.abilities()) {
            boolean hidden = ability.startsWith("h:");
            if (hidden == hiddenAbility) {
                chosen = hidden ? ability.substring(2) : ability;
                break;
            }
        }
        return new Ability(chosen == null ? "none" : chosen);
    }

    public Iterable<ElementalType> getTypes() { return form.getTypes(); }

    public RidingProperties getRiding() { return form.getRiding(); }

    /** Aspects set on it from outside (e.g. "poke_snack_crumbed" for a Pokémon lured by a snack). */
    public Set<String> getForcedAspects() { return forcedAspects; }

    public boolean isFainted() { return currentHealth <= 0; }

    public int getFriendship() { return friendship; }

    /**
     * This stub stores any value, whereas the mod keeps friendship between 0 and the configured
     * maximum (255 by default).
     */
    public void setFriendship(int friendship) { this.friendship = friendship; }

    public int getCurrentHealth() { return currentHealth; }

    /**
     * This stub stores any value, even one below zero or above the healed amount, while the mod
     * clamps current health between 0 and the max HP stat.
     */
    public void setCurrentHealth(int currentHealth) { this.currentHealth = currentHealth; }

    /**
     * In this stub healing only raises health to level * 3 + 10 (level 50 gives 160) and never
     * lowers it, while the mod's heal restores health to the Pokémon's max HP stat.
     */
    public void heal() { currentHealth = Math.max(currentHealth, level * 3 + 10); }

    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }

    public ServerPlayer getOwnerPlayer() {
        MinecraftServer server = Cobblemon.INSTANCE.getImplementation().server();
        return server == null || ownerUUID == null ? null : server.getPlayerList().getPlayer(ownerUUID);
    }

    public boolean isLegendary() { return species.getLabels().contains("legendary"); }

    public boolean isMythical() { return species.getLabels().contains("mythical"); }

    public boolean isUltraBeast() { return species.getLabels().contains("ultra_beast"); }

    public Set<Mark> getMarks() { return marks; }

    /** The mark shown with the Pokémon's name, or null. */
    public Mark getActiveMark() { return activeMark; }

    public void setActiveMark(Mark activeMark) { this.activeMark = activeMark; }

    /** The Pokémon's entity in the world, or null when it has none. */
    public PokemonEntity getEntity() { return entity; }

    public void setEntity(PokemonEntity entity) { this.entity = entity; }

    /** Gives or takes away a mark. */
    public void exchangeMark(Mark mark, boolean give) {
        if (give) marks.add(mark);
        else marks.remove(mark);
    }

    /** What the Pokémon mod saves of a Pokémon (in a party's file): species, form aspects, level, traits, marks. */
    public CompoundTag saveToNBT(CompoundTag nbt) {
        nbt.putUUID("UUID", uuid);
        nbt.putString("Species", species.getResourceIdentifier().toString());
        ListTag aspectTags = new ListTag();
        for (String aspect : aspects) aspectTags.add(StringTag.valueOf(aspect));
        nbt.put("Aspects", aspectTags);
        nbt.putInt("Level", level);
        nbt.putBoolean("Shiny", shiny);
        nbt.putString("Gender", gender.name());
        nbt.putBoolean("HiddenAbility", hiddenAbility);
        nbt.putInt("Friendship", friendship);
        nbt.putInt("Health", currentHealth);
        ListTag markTags = new ListTag();
        for (Mark mark : marks) markTags.add(StringTag.valueOf(mark.getIdentifier().toString()));
        nbt.put("Marks", markTags);
        if (activeMark != null) nbt.putString("ActiveMark", activeMark.getIdentifier().toString());
        return nbt;
    }

    /** A saved Pokémon; a species the data no longer has comes back as one of that name outside the data. */
    public static Pokemon loadFromNBT(CompoundTag nbt) {
        Pokemon pokemon = new Pokemon();
        pokemon.uuid = nbt.getUUID("UUID");
        ResourceLocation id = ResourceLocation.parse(nbt.getString("Species"));
        Species species = PokemonSpecies.getByIdentifier(id);
        pokemon.setSpecies(species != null ? species : new Species(id.getPath(), Set.of()));
        for (Tag aspect : nbt.getList("Aspects", Tag.TAG_STRING)) pokemon.aspects.add(aspect.getAsString());
        pokemon.form = pokemon.species.getForm(pokemon.aspects);
        pokemon.setLevel(nbt.getInt("Level"));
        pokemon.shiny = nbt.getBoolean("Shiny");
        pokemon.gender = Gender.valueOf(nbt.getString("Gender"));
        pokemon.hiddenAbility = nbt.getBoolean("HiddenAbility");
        pokemon.friendship = nbt.getInt("Friendship");
        pokemon.currentHealth = nbt.getInt("Health");
        for (Tag mark : nbt.getList("Marks", Tag.TAG_STRING)) pokemon.marks.add(new Mark(ResourceLocation.parse(mark.getAsString())));
        if (nbt.contains("ActiveMark")) pokemon.activeMark = new Mark(ResourceLocation.parse(nbt.getString("ActiveMark")));
        return pokemon;
    }
}
