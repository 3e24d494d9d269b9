// Stand-in for the Pokémon mod's TimeRange: ranges of the day's ticks (0-23999), by name ("day", "night"...) or "from-to".
package com.cobblemon.mod.common.api.spawning

class TimeRange(vararg ranges: IntRange) {
    val ranges: List<IntRange> = ranges.toList()

    operator fun contains(time: Int): Boolean = ranges.any { time in it }

    companion object {
        private val named = mapOf(
            "any" to TimeRange(0..23999),
            "day" to TimeRange(0..12040, 23460..23999),
            "night" to TimeRange(12041..23459),
            "morning" to TimeRange(0..4999),
            "noon" to TimeRange(5000..6999),
            "afternoon" to TimeRange(7000..12039),
            "dusk" to TimeRange(12040..13670),
            "midnight" to TimeRange(17000..18999),
            "dawn" to TimeRange(22331..23999),
            "twilight" to TimeRange(12040..13670, 22331..23999),
        )

        /** A named range, or comma-separated "from-to" ranges; null when the text reads as neither. */
        @JvmStatic
        fun parse(text: String): TimeRange? {
            named[text.lowercase()]?.let { return it }
            val ranges = text.split(',').map { part ->
                val bounds = part.trim().split('-')
                if (bounds.size != 2) return null
                (bounds[0].trim().toIntOrNull() ?: return null)..(bounds[1].trim().toIntOrNull() ?: return null)
            }
            return TimeRange(*ranges.toTypedArray())
        }
    }
}
