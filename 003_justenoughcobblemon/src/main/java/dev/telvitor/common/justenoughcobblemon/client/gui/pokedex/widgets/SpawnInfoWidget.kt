package dev.telvitor.common.justenoughcobblemon.client.gui.pokedex.widgets

import com.cobblemon.mod.common.api.conditional.RegistryLikeCondition
import com.cobblemon.mod.common.api.conditional.RegistryLikeIdentifierCondition
import com.cobblemon.mod.common.api.conditional.RegistryLikeTagCondition
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools
import com.cobblemon.mod.common.api.spawning.TimeRange
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI
import com.cobblemon.mod.common.client.gui.pokedex.ScaledButton

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.narration.NarratedElementType
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.biome.Biome

/**
 * Widget de l'onglet Spawn : où, quand et comment apparaît le Pokémon sélectionné dans le Pokédex,
 * d'après le pool de spawn du monde. Une entrée à la fois ; les flèches passent d'une entrée à l'autre.
 */
class SpawnInfoWidget(x: Int, y: Int) : AbstractWidget(x, y, WIDTH, HEIGHT, Component.translatable("justenoughcobblemon.spawn.tab")) {

    companion object {
        private const val WIDTH = 150
        private const val HEIGHT = 40
        private const val PADDING = 4
        private const val ARROW_SIZE = 16
        private const val ARROW_SCALE = 0.5F
        private const val TEXT_SCALE = 0.5F
        private const val LINE_HEIGHT = 4.5F
        // Header line at full scale, then at most this many half-scale lines below it.
        private const val MAX_LINES = 6
        private const val TEXT_COLOR = 0x404040

        private val ARROW_LEFT = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/pokedex/arrow_left.png")
        private val ARROW_RIGHT = ResourceLocation.fromNamespaceAndPath("cobblemon", "textures/gui/pokedex/arrow_right.png")

        private fun tr(key: String, vararg args: Any): Component = Component.translatable("justenoughcobblemon.spawn.$key", *args)
    }

    /** Une entrée affichée : un spawn de l'espèce et l'une de ses conditions (null si le spawn n'en a aucune). */
    private class SpawnEntry(val detail: PokemonSpawnDetail, val condition: SpawningCondition<*>?)

    private val entries: List<SpawnEntry> = findEntries()
    private var index = 0

    val leftButton = ScaledButton(x + 2F, y + 2F, ARROW_SIZE, ARROW_SIZE, ARROW_LEFT, ARROW_SCALE, false) { page(-1) }
    val rightButton = ScaledButton(x + WIDTH - 2F - ARROW_SIZE * ARROW_SCALE, y + 2F, ARROW_SIZE, ARROW_SIZE, ARROW_RIGHT, ARROW_SCALE, false) { page(1) }

    init {
        // Rien à feuilleter avec moins de deux entrées.
        leftButton.active = entries.size > 1
        rightButton.active = entries.size > 1
    }

    /**
     * Les spawns de l'espèce sélectionnée : une entrée par condition, chaque condition étant une
     * alternative complète (biomes, moment, météo...).
     */
    private fun findEntries(): List<SpawnEntry> {
        // The widget is built while the Pokédex is the open screen, so its selection is the one shown.
        val species = (Minecraft.getInstance().screen as? PokedexGUI)?.selectedSpecies ?: return emptyList()
        return CobblemonSpawnPools.WORLD_SPAWN_POOL.details
            .filterIsInstance<PokemonSpawnDetail>()
            .filter { it.pokemon.resolveSpecies()?.resourceIdentifier == species.resourceIdentifier }
            .flatMap { detail -> detail.conditions.ifEmpty { listOf(null) }.map { SpawnEntry(detail, it) } }
    }

    /**
     * Passe à l'entrée suivante ou précédente ; on revient au début après la dernière.
     */
    private fun page(step: Int) {
        if (entries.isEmpty()) return
        index = Math.floorMod(index + step, entries.size)
    }

    override fun renderWidget(context: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        val font = Minecraft.getInstance().font
        if (entries.isEmpty()) {
            val empty = tr("empty")
            context.drawString(font, empty, x + (WIDTH - font.width(empty)) / 2, y + (HEIGHT - font.lineHeight) / 2, TEXT_COLOR, false)
            return
        }

        // En-tête : numéro de l'entrée entre les deux flèches
        val header = tr("page", index + 1, entries.size)
        context.drawString(font, header, x + (WIDTH - font.width(header)) / 2, y + 2, TEXT_COLOR, false)

        var lineY = y + 2F + font.lineHeight + 1F
        for (line in lines(font, entries[index]).take(MAX_LINES)) {
            context.pose().pushPose()
            context.pose().translate(x + PADDING.toFloat(), lineY, 0F)
            context.pose().scale(TEXT_SCALE, TEXT_SCALE, 1F)
            context.drawString(font, line, 0, 0, TEXT_COLOR, false)
            context.pose().popPose()
            lineY += LINE_HEIGHT
        }
    }

    /**
     * Les lignes d'une entrée : où (biomes), quand, rareté, niveaux, conditions.
     */
    private fun lines(font: Font, entry: SpawnEntry): List<String> {
        val detail = entry.detail
        val condition = entry.condition
        // Width of a half-scale line, in the font's own units.
        val maxWidth = ((WIDTH - PADDING * 2) / TEXT_SCALE).toInt()

        val biomes = condition?.biomes?.takeIf { it.isNotEmpty() }?.joinToString(", ") { biomeName(it) }
            ?: tr("anywhere").string
        val levels = detail.levelRange?.let { if (it.first == it.last) "${it.first}" else "${it.first}-${it.last}" }
            ?: detail.pokemon.level?.toString() ?: "?"

        val lines = mutableListOf<String>()
        lines += wrap(font, tr("where", biomes).string, maxWidth).take(2)
        lines += tr("when", timeText(condition?.timeRange)).string
        lines += tr("rarity", tr("bucket.${detail.bucket}")).string
        lines += tr("levels", levels).string
        lines += wrap(font, tr("conditions", conditionsText(detail, condition)).string, maxWidth)
        return lines
    }

    /**
     * Nom lisible d'un biome ou d'un tag de biomes ("#cobblemon:is_forest" -> "Forest").
     */
    private fun biomeName(biome: RegistryLikeCondition<Biome>): String = when (biome) {
        is RegistryLikeTagCondition -> pretty(biome.tag().location().path.removePrefix("is_"))
        is RegistryLikeIdentifierCondition -> Component.translatableWithFallback(
            biome.identifier().toLanguageKey("biome"), pretty(biome.identifier().path)).string
        else -> biome.toString()
    }

    private fun pretty(path: String): String =
        path.substringAfterLast('/').split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }

    /**
     * Plages horaires en heures du jeu (le tick 0 est 6 h 00) ; une plage qui finit au tick 23999
     * se raccorde à celle qui commence au tick 0.
     */
    private fun timeText(timeRange: TimeRange?): String {
        val ranges = timeRange?.ranges?.sortedBy { it.first }?.toMutableList() ?: return tr("any_time").string
        if (ranges.size == 1 && ranges[0].first == 0 && ranges[0].last >= 23999) return tr("any_time").string
        val wraps = ranges.firstOrNull { it.last >= 23999 && it.first > 0 }
        val start = ranges.firstOrNull { it.first == 0 }
        if (wraps != null && start != null) {
            ranges.remove(wraps)
            ranges.remove(start)
            ranges.add(0, wraps.first..start.last)
        }
        return ranges.joinToString(", ") { "${clock(it.first)}-${clock(it.last + 1)}" }
    }

    private fun clock(tick: Int): String {
        val hour = (tick / 1000 + 6) % 24
        val minute = (tick % 1000) * 60 / 1000
        return "%02d:%02d".format(hour, minute)
    }

    /**
     * Le reste de la condition : type de position, ciel, météo, lumière, structures, Poké Snack.
     */
    private fun conditionsText(detail: PokemonSpawnDetail, condition: SpawningCondition<*>?): String {
        val parts = mutableListOf<String>()
        val position = detail.spawnablePositionType.name
        parts += Component.translatableWithFallback("justenoughcobblemon.spawn.position.$position", position).string
        if (condition != null) {
            condition.canSeeSky?.let { parts += tr(if (it) "sky" else "no_sky").string }
            condition.isRaining?.let { parts += tr(if (it) "rain" else "no_rain").string }
            condition.isThundering?.let { parts += tr(if (it) "thunder" else "no_thunder").string }
            if (condition.minLight != null || condition.maxLight != null) {
                parts += tr("light", condition.minLight ?: 0, condition.maxLight ?: 15).string
            }
            if (condition.minSkyLight != null || condition.maxSkyLight != null) {
                parts += tr("sky_light", condition.minSkyLight ?: 0, condition.maxSkyLight ?: 15).string
            }
            condition.structures?.takeIf { it.isNotEmpty() }?.let { structures ->
                parts += tr("structures", structures.joinToString(", ") { pretty(it.path) }).string
            }
            condition.isPokeSnack?.let { parts += tr(if (it) "poke_snack" else "no_poke_snack").string }
        }
        return parts.joinToString(", ")
    }

    /** Coupe le texte en lignes de la largeur donnée, aux espaces. */
    private fun wrap(font: Font, text: String, maxWidth: Int): List<String> {
        val lines = mutableListOf<String>()
        var line = ""
        for (word in text.split(' ')) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (font.width(candidate) <= maxWidth || line.isEmpty()) line = candidate
            else {
                lines += line
                line = word
            }
        }
        if (line.isNotEmpty()) lines += line
        return lines
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) {
        output.add(NarratedElementType.TITLE, message)
    }
}
