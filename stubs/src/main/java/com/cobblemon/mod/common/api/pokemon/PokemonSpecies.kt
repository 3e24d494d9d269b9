// Stand-in for the Pokémon mod's PokemonSpecies: the species registry, read from data/*/species/**.json.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.moves.Learnset
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup
import com.cobblemon.mod.common.api.riding.RidingProperties
import com.cobblemon.mod.common.api.riding.RidingStyle
import com.cobblemon.mod.common.api.riding.Seat
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution
import com.cobblemon.mod.common.api.pokemon.evolution.PreEvolution
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.JsonObject
import net.minecraft.resources.ResourceLocation
import standin.cobblemon.DataFiles
import java.nio.file.Path

object PokemonSpecies {
    private var byId: Map<ResourceLocation, Species>? = null

    /** Every species, by dex number then id. */
    @JvmStatic
    val species: Collection<Species>
        get() = registry().values

    @JvmStatic
    val implemented: List<Species>
        get() = species.filter { it.implemented }

    @JvmStatic
    fun getByIdentifier(identifier: ResourceLocation): Species? = registry()[identifier]

    /** A species by its name or id path, in the mod's namespace first. */
    @JvmStatic
    fun getByName(name: String): Species? {
        // Unlike the mod, which looks the name up as given in its own namespace only, this stub
        // first drops every character other than lowercase letters and digits, then falls back to
        // a species of any namespace with that path.
        val path = name.lowercase().replace(Regex("[^a-z0-9]"), "")
        return registry()[ResourceLocation.fromNamespaceAndPath("cobblemon", path)]
            ?: registry().values.firstOrNull { it.resourceIdentifier.path == path }
    }

    /** Reads the species again, from the classpath and the given datapack folders (the host does this on a data reload). */
    @JvmStatic
    fun reload(datapackRoots: List<Path>) {
        val loaded = DataFiles.load("species", datapackRoots).map { (file, json) -> parse(file, json.asJsonObject) }
        byId = loaded.sortedWith(compareBy<Species>({ it.nationalPokedexNumber }, { it.resourceIdentifier }))
            .associateByTo(LinkedHashMap()) { it.resourceIdentifier }
    }

    private fun registry(): Map<ResourceLocation, Species> {
        if (byId == null) reload(emptyList())
        return byId!!
    }

    private fun parse(file: ResourceLocation, json: JsonObject): Species {
        val name = json.get("name").asString
        val id = ResourceLocation.fromNamespaceAndPath(file.namespace, name.lowercase().replace(Regex("[^a-z0-9]"), ""))
        val primary = type(json, "primaryType") ?: throw IllegalArgumentException("$file: no primaryType")
        val secondary = type(json, "secondaryType")
        val moves = learnset(json) ?: Learnset.parse(emptyList())
        val riding = riding(json) ?: RidingProperties.NONE
        val standard = FormData("Normal", emptyList(), primary, secondary, moves, riding)
        val forms = json.getAsJsonArray("forms")?.map { element ->
            val form = element.asJsonObject
            FormData(
                form.get("name").asString,
                form.getAsJsonArray("aspects")?.map { it.asString } ?: emptyList(),
                type(form, "primaryType") ?: primary,
                if (form.has("primaryType")) type(form, "secondaryType") else secondary,
                learnset(form) ?: moves,
                riding(form) ?: riding,
            )
        } ?: emptyList()
        return Species(
            id, name,
            json.get("nationalPokedexNumber")?.asInt ?: 0,
            json.getAsJsonArray("labels")?.map { it.asString }?.toSet() ?: emptySet(),
            json.getAsJsonArray("eggGroups")?.mapNotNull { EggGroup.fromIdentifier(it.asString) }?.toSet() ?: emptySet(),
            json.get("implemented")?.asBoolean ?: true,
            standard, forms,
            json.get("preEvolution")?.takeUnless { it.isJsonNull }?.let { PreEvolution(it.asString) },
            json.getAsJsonArray("evolutions")?.map {
                val evolution = it.asJsonObject
                Evolution(evolution.get("id")?.asString ?: "", evolution.get("result").asString)
            }?.toSet() ?: emptySet(),
            json.getAsJsonArray("abilities")?.map { it.asString } ?: emptyList(),
            json.get("catchRate")?.asInt ?: 45,
        )
    }

    /** "moves": ["1:tackle", "tm:dig", ...] */
    private fun learnset(json: JsonObject): Learnset? = json.getAsJsonArray("moves")?.let { moves -> Learnset.parse(moves.map { it.asString }) }

    /** "riding": {"behaviours": {"air": "ns:behaviour", ...}, "seats": n} */
    private fun riding(json: JsonObject): RidingProperties? {
        val riding = json.getAsJsonObject("riding") ?: return null
        val behaviours = riding.getAsJsonObject("behaviours")?.entrySet()?.associateTo(LinkedHashMap()) { (style, key) ->
            RidingStyle.valueOf(style.uppercase()) to RidingBehaviourSettings(ResourceLocation.parse(key.asString))
        }
        return RidingProperties(behaviours, List(riding.get("seats")?.asInt ?: 0) { Seat() })
    }

    private fun type(json: JsonObject, key: String): ElementalType? =
        json.get(key)?.takeUnless { it.isJsonNull }?.let { ElementalTypes.get(it.asString) }
}
