package dev.telvitor.common.cobblemonsafari.client.shop

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import dev.telvitor.common.cobblemonsafari.CobblemonSafari
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.sin
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * 3D models of the spawning Pokémon for the safari shop screen.
 *
 * Wraps Cobblemon's `drawProfilePokemon`. Models are cached per shop slot so the idle
 * animation carries on from one frame to the next instead of restarting every frame.
 */
object ShopPokemonModels {

    /** Side of the preview square in the shop GUI. The sprite is drawn bigger, so it overflows a bit. */
    private const val PC_SLOT_SIZE = 25f

    /** Fixed scale of the 3D pose relative to the square. */
    private const val PC_SLOT_POSE_SCALE = 2.5f

    /** Model scale passed to `drawProfilePokemon`, so the creature fills the square. */
    private const val PC_MODEL_SCALE = 4.5f

    /**
     * Tilt around the X axis, given as the first of the XYZ Euler angles in degrees.
     */
    private const val PITCH_DEGREES = 13f

    /** Base yaw the model faces around. */
    private const val FRONT_YAW_DEGREES = 35f

    /** Wander amplitude and period, in degrees and milliseconds, of the sin oscillation around the front angle. */
    private const val SWAY_DEGREES = 30f
    private const val SWAY_PERIOD_MILLIS = 6000.0

    /** Phase offset applied per key hash: the models don't turn all in sync. */
    private const val SWAY_PHASE_STEP = 1.3

    /** One animation tick per 50 ms; a single frame advances at most [MAX_ANIMATION_STEP_TICKS] to avoid jumps on hitches. */
    private const val NANOS_PER_TICK = 1e9 / 20.0
    /**
     * 1e9 / 20 gives 50,000,000 ns per tick, so a 120 ms hitch would be 2.4 ticks, capped to 2.
     */
    private const val MAX_ANIMATION_STEP_TICKS = 2f

    private class Slot(val state: FloatingState, var lastNanos: Long)
    /**
     * One animation state per key, kept until clear(). Keys are whatever the caller passes.
     */
    private val slots = HashMap<String, Slot>()

    /** Species that crashed once: their model is not drawn again. */
    private val failed = HashSet<ResourceLocation>()

    @JvmStatic
    fun clear() {
        /**
         * Only the animation states are dropped; species in failed stay skipped.
         */
        slots.clear()
    }

    @JvmStatic
    fun displayName(species: ResourceLocation): String {
        // When the species is not registered, the path is used with a capital first letter, so
        // "pikachu" becomes "Pikachu".
        return PokemonSpecies.getByIdentifier(species)?.translatedName?.string
            ?: species.path.replaceFirstChar { it.uppercaseChar() }
    }

    /**
     * Draws the 3D model of the species with its aspects, using [x, y] top-left and
     * [size] as pixel side. Does nothing for a species whose render has crashed once.
     */
    @JvmStatic
    fun draw(
        graphics: GuiGraphics,
        key: String,
        species: ResourceLocation,
        aspects: Collection<String>,
        x: Int,
        y: Int,
        size: Int
    ) {
        if (species in failed) return
        if (PokemonSpecies.getByIdentifier(species) == null) return

        // A new slot starts its clock now, so its first frame advances close to zero ticks.
        val slot = slots.getOrPut(key) { Slot(FloatingState(), System.nanoTime()) }
        val state = slot.state
        state.currentAspects = aspects.toSet()
        // Each slot sways on its own around the front angle, phase-shifted by its key.
        val phase = (System.currentTimeMillis() % SWAY_PERIOD_MILLIS) / SWAY_PERIOD_MILLIS * 2 * PI
        val yaw = FRONT_YAW_DEGREES + SWAY_DEGREES * sin(phase + key.hashCode() * SWAY_PHASE_STEP).toFloat()
        // A size of 50 px gives scale 2, so the pose is scaled by 5.
        val scale = size / PC_SLOT_SIZE

        val pose = graphics.pose()
        pose.pushPose()
        try {
            pose.translate(x + size / 2.0, y + scale.toDouble(), 0.0)
            pose.scale(PC_SLOT_POSE_SCALE * scale, PC_SLOT_POSE_SCALE * scale, 1f)
            drawProfilePokemon(
                species,
                pose,
                fromEulerXYZDegrees(Quaternionf(), Vector3f(PITCH_DEGREES, yaw, 0f)),
                null,
                state,
                elapsedTicks(slot),
                PC_MODEL_SCALE,
                null,
                false,
                false,
                0f, 0f, 0f, 0f, 0f, 0f,
            )
        } catch (e: RuntimeException) {
            // Recording the species makes every later draw return early, so the warning is logged
            // once per species.
            failed.add(species)
            CobblemonSafari.LOGGER.warn("Could not draw the shop model of {}: {}", species, e.toString())
        } finally {
            // Popped in finally so the pushed matrix is removed even when drawing throws.
            pose.popPose()
        }
    }

    /** Elapsed animation ticks since the previous frame of this slot, capped against the hitches. */
    private fun elapsedTicks(slot: Slot): Float {
        val now = System.nanoTime()
        val elapsed = ((now - slot.lastNanos) / NANOS_PER_TICK).toFloat()
        slot.lastNanos = now
        return elapsed.coerceIn(0f, MAX_ANIMATION_STEP_TICKS)
    }
}
