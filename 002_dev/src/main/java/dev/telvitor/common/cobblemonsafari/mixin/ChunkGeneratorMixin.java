/*
 * Runs a check at the start of the chunk generator's tryGenerateStructure, which is handed one
 * selection entry of a structure set at a time. The entry's structure and this generator's biome
 * source go to SafariStructureFilter. If the filter refuses, the method returns false at once and
 * none of its own work runs.
 */
package dev.telvitor.common.cobblemonsafari.mixin;

import dev.telvitor.common.cobblemonsafari.worldgen.SafariStructureFilter;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps structures not allowed in the Safari from starting there, one structure at a time, so a
 * set that also holds an allowed structure can still place that one.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {

    /**
     * Bound to the generator's own method, so the check reads the biome source of the generator
     * this mixin is applied to.
     */
    @Shadow
    public abstract BiomeSource getBiomeSource();

    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void cobblemonSafari$refuseStructure(StructureSet.StructureSelectionEntry entry, StructureManager structureManager,
            RegistryAccess registryAccess, RandomState random, StructureTemplateManager templateManager, long seed, ChunkAccess chunk,
            ChunkPos chunkPos, SectionPos sectionPos, CallbackInfoReturnable<Boolean> cir) {
        if (SafariStructureFilter.refuses(entry.structure(), this.getBiomeSource())) {
            // False is the method's own result for no start made, so the caller sees this entry as
            // not placed.
            cir.setReturnValue(false);
        }
    }
}
