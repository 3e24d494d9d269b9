// Stand-in for the Pokémon mod's PokemonProperties: a Pokémon described by a properties string ("pikachu level=5 shiny"), that creates Pokémon.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent
import com.cobblemon.mod.common.api.properties.CustomPokemonProperty
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.properties.HiddenAbilityProperty
import com.cobblemon.mod.common.pokemon.properties.UncatchableProperty
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import kotlin.random.Random
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

class PokemonProperties {
    var species: String? = null
    var form: String? = null
    var level: Int? = null
    var shiny: Boolean? = null
    var gender: Gender? = null
    var scaleModifier: Float? = null
    var aspects: MutableSet<String> = mutableSetOf()
    var customProperties: MutableList<CustomPokemonProperty> = mutableListOf()

    fun copy(): PokemonProperties = PokemonProperties().also {
        it.species = species; it.form = form; it.level = level; it.shiny = shiny; it.gender = gender
        it.scaleModifier = scaleModifier; it.aspects = aspects.toMutableSet(); it.customProperties = customProperties.toMutableList()
    }

    /** The species named, by id ("cobblemon:pikachu") or name; null when none is named or known. */
    fun resolveSpecies(): Species? {
        val raw = species ?: return null
        return if (':' in raw) ResourceLocation.tryParse(raw.lowercase())?.let { PokemonSpecies.getByIdentifier(it) }
        else PokemonSpecies.getByName(raw)
    }

    /**
     * A new Pokémon with these properties (level 1 when none is given; shiny rolled at the configured rate, through
     * SHINY_CHANCE_CALCULATION, when not given); throws when the species is unknown.
     */
    @JvmOverloads
    fun create(player: ServerPlayer? = null): Pokemon {
        val resolved = resolveSpecies() ?: throw IllegalArgumentException("Unknown species in properties: ${asString(" ")}")
        val pokemon = Pokemon()
        pokemon.species = resolved
        pokemon.level = level ?: 1
        pokemon.shiny = shiny ?: rollShiny(pokemon, player)
        gender?.let { pokemon.gender = it }
        scaleModifier?.let { pokemon.scaleModifier = it }
        val formData = form?.let { wanted -> resolved.forms.firstOrNull { it.name.equals(wanted, true) || it.formOnlyShowdownId().equals(wanted, true) } }
        pokemon.form = formData ?: resolved.getForm(aspects)
        pokemon.aspects.addAll(aspects)
        pokemon.aspects.addAll(pokemon.form.aspects)
        customProperties.forEach { it.apply(pokemon) }
        pokemon.heal()
        return pokemon
    }

    private fun rollShiny(pokemon: Pokemon, player: ServerPlayer?): Boolean {
        val event = ShinyChanceCalculationEvent(Cobblemon.config.shinyRate, pokemon)
        CobblemonEvents.SHINY_CHANCE_CALCULATION.post(event)
        val rate = event.calculate(player)
        return rate > 0 && Random.nextFloat() < 1F / rate
    }

    /** A new wild Pokémon with these properties, as an entity of the level (not yet added to it). */
    fun createEntity(level: Level): PokemonEntity = PokemonEntity(level, create())

    fun createEntity(level: Level, player: ServerPlayer?): PokemonEntity = PokemonEntity(level, create(player))

    fun asString(separator: String = " "): String {
        val parts = mutableListOf<String>()
        species?.let { parts.add(it) }
        form?.let { parts.add("form=$it") }
        level?.let { parts.add("level=$it") }
        shiny?.let { parts.add("shiny=$it") }
        gender?.let { parts.add("gender=${it.name.lowercase()}") }
        scaleModifier?.let { parts.add("scale_modifier=$it") }
        if (aspects.isNotEmpty()) parts.add("aspects=${aspects.joinToString(",")}")
        customProperties.forEach { parts.add(it.asString()) }
        return parts.joinToString(separator)
    }

    override fun toString() = asString(" ")

    companion object {
        /** Reads "species key=value flag..." (space separated). */
        fun parse(text: String): PokemonProperties = parse(text, " ")

        fun parse(text: String, delimiter: String): PokemonProperties {
            val properties = PokemonProperties()
            for (token in text.split(delimiter).map { it.trim() }.filter { it.isNotEmpty() }) {
                val key = token.substringBefore('=').lowercase()
                val value = if ('=' in token) token.substringAfter('=') else null
                when {
                    key == "species" && value != null -> properties.species = value
                    key == "form" && value != null -> properties.form = value
                    (key == "level" || key == "lvl") && value != null -> properties.level = value.toInt()
                    key == "shiny" -> properties.shiny = value?.let(::flag) ?: true
                    key == "gender" && value != null -> properties.gender = Gender.valueOf(value.uppercase())
                    key == "male" || key == "female" || key == "genderless" -> properties.gender = Gender.valueOf(key.uppercase())
                    key == "scale_modifier" && value != null -> properties.scaleModifier = value.toFloat()
                    (key == "aspect" || key == "aspects") && value != null -> properties.aspects.addAll(value.split(',').map { it.trim() })
                    key == "uncatchable" -> properties.customProperties.add(UncatchableProperty.uncatchable())
                    key == "catchable" -> properties.customProperties.add(UncatchableProperty.catchable())
                    key == "hiddenability" || key == "ha" -> properties.customProperties.add(HiddenAbilityProperty(value?.let(::flag) ?: true))
                    value == null && properties.species == null -> properties.species = token
                    value == null -> properties.aspects.add(token)
                    else -> throw IllegalArgumentException("Unknown property $token")
                }
            }
            return properties
        }

        /** A yes/no value: true or yes, false or no. */
        private fun flag(value: String): Boolean = when (value.lowercase()) {
            "true", "yes" -> true
            "false", "no" -> false
            else -> throw IllegalArgumentException("Not a yes/no value: $value")
        }
    }
}
