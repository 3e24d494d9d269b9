/*
 * Holds the ids for the Safari dry jigsaw structure type and two terrain density functions, and
 * passes them to whatever registrar the loader supplies. The structure type is one shared lambda
 * that returns DryJigsawStructure.CODEC, so registration and dryJigsawType() hand out the same
 * object.
 */
package dev.telvitor.common.cobblemonsafari.worldgen;

import com.mojang.serialization.MapCodec;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Custom worldgen types used by the Safari Zone: the dry jigsaw structure type and the terrain
 * {@linkplain DensityFunction density functions}.
 */
public final class SafariWorldgen {
    public static final ResourceLocation ISLAND_COORDINATE = CobblemonSafari.id("island_coordinate");

    public static final ResourceLocation RELIEF = CobblemonSafari.id("relief");
    public static final ResourceLocation DRY_JIGSAW = CobblemonSafari.id("dry_jigsaw");
    /**
     * Created once at class load, so the instance given to the registrar and the one returned by
     * dryJigsawType() are the same object.
     */
    private static final StructureType<DryJigsawStructure> DRY_JIGSAW_TYPE = () -> DryJigsawStructure.CODEC;

    private SafariWorldgen() {
    }

    static StructureType<DryJigsawStructure> dryJigsawType() {
        return DRY_JIGSAW_TYPE;
    }

    public static void registerStructureTypes(BiConsumer<ResourceLocation, StructureType<?>> registrar) {
        registrar.accept(DRY_JIGSAW, DRY_JIGSAW_TYPE);
    }

    /** Registers the custom density-function codecs through the given registrar. */
    public static void registerDensityFunctionTypes(
            BiConsumer<ResourceLocation, MapCodec<? extends DensityFunction>> registrar) {
        // Each function's CODEC yields its MapCodec through codec(), which is the form this
        // registrar accepts.
        registrar.accept(ISLAND_COORDINATE, IslandCoordinateFunction.CODEC.codec());
        registrar.accept(RELIEF, ReliefFunction.CODEC.codec());
    }
}
