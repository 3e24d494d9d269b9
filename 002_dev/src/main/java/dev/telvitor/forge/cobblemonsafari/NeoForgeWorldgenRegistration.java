package dev.telvitor.forge.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.worldgen.SafariWorldgen;

import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge registry registration for the Safari worldgen: the density-function types and the
 * structure types provided by {@link SafariWorldgen}.
 */
public final class NeoForgeWorldgenRegistration {
    private NeoForgeWorldgenRegistration() {
    }

    static void onRegister(RegisterEvent event) {
        // event.register acts only when the event is for the given registry, so both calls are
        // safe on every RegisterEvent.
        SafariWorldgen.registerDensityFunctionTypes((id, codec) -> event.register(
                Registries.DENSITY_FUNCTION_TYPE, id, () -> codec));
        SafariWorldgen.registerStructureTypes((id, type) -> event.register(
                Registries.STRUCTURE_TYPE, id, () -> type));
    }
}
