package dev.telvitor.common.cobblemonsafari.client.board

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.telvitor.common.cobblemonsafari.CobblemonSafari
import kotlin.jvm.JvmStatic
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation

/**
 * Poses and draws the 3D model of a species, e.g. for the wall screen.
 *
 * Keeps one [FloatingState] per (species, aspects) slot, its animation clock
 * advanced from the system clock on every draw.
 */
object BoardPokemonModels {

    /**
     * lastNanos is the System.nanoTime() of this slot's last clock advance.
     */
    private class Slot(val state: FloatingState, var lastNanos: Long)

    /**
     * Keyed by key(species, aspects). Entries are only removed by clear(), so every combination
     * drawn stays cached.
     */
    private val slots = HashMap<String, Slot>()

    /** Species whose model failed to draw once; drawn as their name from then on. */
    private val failed = HashSet<ResourceLocation>()

    /** Drops every slot and failure. */
    @JvmStatic
    fun clear() {
        slots.clear()
        failed.clear()
    }

    /**
     * The species' translated name, falling back to its capitalized path.
     */
    @JvmStatic
    fun displayName(species: ResourceLocation): String {
        PokemonSpecies.getByIdentifier(species)?.let { return it.translatedName.string }
        return species.path.replaceFirstChar(Char::uppercaseChar)
    }

    /**
     * Draws the species model at the buffer's current transform, oriented for
     * [RenderContext.RenderState.PROFILE]. [height] is the target model height for
     * a model nominally [NOMINAL_PROFILE_HEIGHT] tall.
     *
     * Returns false when the species is unknown or has failed before, or when the
     * model cannot be drawn (the species is then remembered as failed).
     */
    @JvmStatic
    fun render(
        species: ResourceLocation,
        aspects: Set<String>,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        light: Int,
        height: Float,
        yawDegrees: Float
    ): Boolean {
        // A failed species is never retried until clear() empties the set.
        if (species in failed) return false
        // Unknown species are not added to failed, so they are looked up again on every call.
        if (PokemonSpecies.getByIdentifier(species) == null) return false

        // The aspects are fixed when the slot is created. That holds because the key already
        // encodes them in sorted order, so set order does not matter.
        val slot = slots.getOrPut(key(species, aspects)) {
            val state = FloatingState()
            state.currentAspects = aspects
            Slot(state, System.nanoTime())
        }
        val state = slot.state

        // Pushed before the try and popped in finally, so the caller's transform is restored even
        // when drawing throws.
        poseStack.pushPose()
        try {
            val model = VaryingModelRepository.getPoser(species, state)
            val context = RenderContext().apply {
                put(RenderContext.RENDER_STATE, RenderContext.RenderState.PROFILE)
                put(RenderContext.DO_QUIRKS, false)
                put(RenderContext.SPECIES, species)
                put(RenderContext.ASPECTS, aspects)
                put(RenderContext.POSABLE_STATE, state)
            }
            model.context = context
            state.currentModel = model
            // The pose is chosen before advance and applyAnimations, so this frame animates in the
            // profile pose.
            state.setPoseToFirstSuitable(PoseType.PROFILE)
            advance(slot)

            // Evaluate the model's animations for this frame.
            model.applyAnimations(null, state, 0F, 0F, 0F, 0F, 0F)

            // The factor is height / 1.5, so height 3 gives 2 and height 0.75 gives 0.5. Z is
            // negated, which mirrors depth.
            poseStack.scale(height / NOMINAL_PROFILE_HEIGHT, height / NOMINAL_PROFILE_HEIGHT, -(height / NOMINAL_PROFILE_HEIGHT))
            poseStack.mulPose(Axis.YP.rotationDegrees(yawDegrees))
            // The model's own profile scale.
            poseStack.scale(model.profileScale, model.profileScale, model.profileScale)

            val texture = VaryingModelRepository.getTexture(species, state)
            val vertexConsumer = buffers.getBuffer(RenderType.entityCutout(texture))
            model.withLayerContext(buffers, state, VaryingModelRepository.getLayers(species, state)) {
                model.render(context, poseStack, vertexConsumer, light, OverlayTexture.NO_OVERLAY, NO_TINT)
            }
            // This only runs on success; if drawing throws, it is skipped.
            model.setDefault()
            return true
        } catch (e: RuntimeException) {
            // Only RuntimeException marks the species as failed; other throwables propagate.
            failed.add(species)
            CobblemonSafari.LOGGER.warn("Wall screen: could not draw the model of {}; showing its name only", species, e)
            return false
        } finally {
            poseStack.popPose()
        }
    }

    /** Moves the slot's animation clock by the elapsed time, capped per step. */
    private fun advance(slot: Slot) {
        val now = System.nanoTime()
        // This is a Long divided by a Double, so fractions are kept: 100 ms gives 2.0 ticks, and 1
        // s gives 20 ticks.
        val elapsedTicks = ((now - slot.lastNanos) / NANOS_PER_TICK).toFloat()
        slot.lastNanos = now
        // The cap means a slot left undrawn for a while moves at most 2 ticks instead of jumping
        // ahead.
        slot.state.updatePartialTicks(elapsedTicks.coerceIn(0F, MAX_ANIMATION_STEP_TICKS))
    }

    /** One cached model state per (species, aspects). */
    private fun key(species: ResourceLocation, aspects: Set<String>) =
        "$species|${aspects.sorted().joinToString(",")}"

    /**
     * -1 is all bits set, i.e. opaque white in ARGB.
     */
    private const val NO_TINT = -1

    /** Nominal model height the target height is scaled from. */
    private const val NOMINAL_PROFILE_HEIGHT = 1.5F

    /** Largest animation step per draw, in ticks. */
    private const val MAX_ANIMATION_STEP_TICKS = 2F

    /**
     * 20 ticks per second is 5e7 ns per tick.
     */
    private const val NANOS_PER_TICK = 1e9 / 20
}
