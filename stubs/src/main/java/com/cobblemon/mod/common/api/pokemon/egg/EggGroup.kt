// Stand-in for the Pokémon mod's EggGroup: the breeding groups, found by their data identifier.
package com.cobblemon.mod.common.api.pokemon.egg

enum class EggGroup(val showdownID: String) {
    MONSTER("monster"), WATER_1("water1"), BUG("bug"), FLYING("flying"), FIELD("field"), FAIRY("fairy"),
    GRASS("grass"), HUMAN_LIKE("humanlike"), WATER_3("water3"), MINERAL("mineral"), AMORPHOUS("amorphous"),
    WATER_2("water2"), DITTO("ditto"), DRAGON("dragon"), UNDISCOVERED("undiscovered");

    companion object {
        /** The group whose name or Showdown id matches, ignoring case and underscores; null when none does. */
        fun fromIdentifier(identifier: String): EggGroup? {
            val wanted = identifier.lowercase().replace("_", "").replace("-", "")
            return entries.firstOrNull { it.showdownID == wanted || it.name.lowercase().replace("_", "") == wanted }
        }
    }
}
