package dev.telvitor.common.cobblemonsafari.worldgen;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.assertLines;
import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.launcher.Launcher;

class SafariTerrainTest {

    /** A jigsaw pool of the rest house's template, and a jigsaw starting from it at the surface of these biomes. */
    private static final String POOL = "{'elements': [{'weight': 1, 'element': {'element_type': 'minecraft:single_pool_element',"
            + " 'location': 'cobblemon_safari:safari_pokecenter', 'processors': 'minecraft:empty', 'projection': 'rigid'}}], 'fallback': 'minecraft:empty'}";
    private static final String JIGSAW = "{'type': 'minecraft:jigsaw', 'biomes': ['minecraft:plains', 'cobblemon_safari:grassland',"
            + " 'cobblemon_safari:peaks'], 'start_pool': 'run:hut', 'size': 1, 'project_start_to_heightmap': 'WORLD_SURFACE_WG'}";

    /** Writes a data pack for the run into the world's datapacks: paths under data/ and their JSON (with ' for "), in pairs. */
    private static void datapack(Path dir, String... files) throws IOException {
        for (int i = 0; i < files.length; i += 2) {
            Path file = dir.resolve("world/datapacks/run/data/" + files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1].replace('\'', '"'));
        }
    }

    /** A structure set placing the structure in the lowest corner chunk of every spacing-by-spacing cell. */
    private static String set(String structure, int spacing) {
        return "{'structures': [{'structure': '" + structure + "', 'weight': 1}], 'placement': {'type': 'minecraft:random_spread', 'spacing': "
                + spacing + ", 'separation': " + (spacing - 1) + ", 'salt': 1}}";
    }

    private static String boot(String loader, Path dir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--loader", loader, "--gameDir", dir.toString());
    }

    /** The y of the first free block over the column, as the console's {@code surface} prints it. */
    private static int surface(String out, String column) {
        Matcher m = Pattern.compile("Surface at " + column + " in cobblemon_safari:safari: y (\\d+) on (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /**
     * The island rises toward its centre and sinks under the sea past its radius (1250). A new
     * map, with a new salt and the config's relief (mountainous after gentle), raises the centre.
     */
    @Test
    void theIslandFollowsItsCoordinateAndTheMapsRelief(@TempDir Path dir) throws Exception {
        String first = run(dir, "surface 0 0 cobblemon_safari:safari", "surface 0 -422 cobblemon_safari:safari",
                "surface 0 1400 cobblemon_safari:safari");
        int centre = surface(first, "0, 0");
        assertTrue(centre > surface(first, "0, -422") && surface(first, "0, -422") > 64, first);
        assertTrue(first.contains("Surface at 0, 1400 in cobblemon_safari:safari: y 64 on minecraft:water"), first);

        Path config = dir.resolve("config/cobblemon_safari/server.json");
        Files.writeString(config, Files.readString(config).replace("\"relief\": \"GENTLE\"", "\"relief\": \"MOUNTAINOUS\""));
        String second = run(dir, "safari reset force", "tick step 20", "surface 0 0 cobblemon_safari:safari");
        assertTrue(surface(second, "0, 0") > centre + 30, first + second);
    }

    /**
     * A dry jigsaw starts where the ground under its footprint is dry and even: on the flat overworld and the
     * island's level grassland, not on the steep central peaks nor over the sea past the island.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void aDryJigsawStartsOnlyOnDryEvenGround(String loader, @TempDir Path dir) throws Exception {
        datapack(dir, "run/worldgen/template_pool/hut.json", POOL, "run/worldgen/structure_set/dry_huts.json", set("run:dry_hut", 2),
                "run/worldgen/structure/dry_hut.json", "{'type': 'cobblemon_safari:dry_jigsaw', 'biomes': ['minecraft:plains',"
                        + " 'cobblemon_safari:grassland', 'cobblemon_safari:peaks'], 'footprint_radius': 8, 'max_relief': 2, 'jigsaw': " + JIGSAW + "}",
                "cobblemon_safari/tags/worldgen/structure/allowed_in_safari.json", "{'values': ['run:dry_hut']}");
        String out = boot(loader, dir, "structures 0 0", "structures 0 0 cobblemon_safari:safari", "structures 0 1408 cobblemon_safari:safari",
                "structures 0 -416 cobblemon_safari:safari");
        assertLines(out, "* Chunk 0, 0 in minecraft:overworld: run:dry_hut starts at 0, 64, 0\n", "* Chunk 0, 0 in cobblemon_safari:safari: no structures",
                "* Chunk 0, 88 in cobblemon_safari:safari: no structures", "* Chunk 0, -26 in cobblemon_safari:safari: run:dry_hut starts at 0, 77, -416\n");
    }

    /** A structure not tagged allowed_in_safari starts in the overworld but not in the Safari; a tagged one starts in both. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void onlyStructuresAllowedInTheSafariStartThere(String loader, @TempDir Path dir) throws Exception {
        datapack(dir, "run/worldgen/template_pool/hut.json", POOL, "run/worldgen/structure/hut.json", JIGSAW, "run/worldgen/structure/tagged_hut.json", JIGSAW,
                "run/worldgen/structure_set/huts.json", set("run:hut", 4), "run/worldgen/structure_set/tagged_huts.json", set("run:tagged_hut", 4),
                "cobblemon_safari/tags/worldgen/structure/allowed_in_safari.json", "{'values': ['run:tagged_hut']}");
        String out = boot(loader, dir, "structures 0 0", "structures 0 -448 cobblemon_safari:safari");
        assertTrue(out.contains("run:hut starts at 0, 64, 0") && out.contains("run:tagged_hut starts at 0, 64, 0"), out);
        assertTrue(out.contains("* Chunk 0, -28 in cobblemon_safari:safari: run:tagged_hut starts at 0, 79, -448\n"), out);
    }

    /**
     * A desert well listed in the Safari's grassland is not placed there, but is in the overworld's plains and,
     * tagged allowed_in_safari, on the Safari's peaks; a lake is placed on a plain chunk, not on one that a
     * keeps_lakes_away structure reaches into.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void wellsStayOutOfTheSafariAndLakesOffStructures(String loader, @TempDir Path dir) throws Exception {
        String steps = "{'has_precipitation': true, 'temperature': 0.8, 'features': [[], [%s], [], [], [%s]]}";
        String placed = "{'feature': '%s', 'placement': [{'type': 'minecraft:heightmap', 'heightmap': 'WORLD_SURFACE_WG'}, {'type': 'minecraft:biome'}]}";
        datapack(dir, "run/worldgen/template_pool/hut.json", POOL, "run/worldgen/structure/hut.json", JIGSAW, "run/worldgen/structure_set/huts.json",
                set("run:hut", 4), "cobblemon_safari/tags/worldgen/structure/keeps_lakes_away.json", "{'values': ['run:hut']}",
                "run/worldgen/configured_feature/well.json", "{'type': 'minecraft:desert_well', 'config': {}}",
                "run/worldgen/configured_feature/pond.json", "{'type': 'minecraft:lake', 'config': {'fluid': {'type': 'minecraft:simple_state_provider',"
                        + " 'state': {'Name': 'minecraft:water'}}, 'barrier': {'type': 'minecraft:simple_state_provider', 'state': {'Name': 'minecraft:stone'}}}}",
                "run/worldgen/placed_feature/pond.json", placed.formatted("run:pond"), "run/worldgen/placed_feature/well.json", placed.formatted("run:well"),
                "run/worldgen/placed_feature/allowed_well.json", placed.formatted("run:well"),
                "cobblemon_safari/tags/worldgen/placed_feature/allowed_in_safari.json", "{'values': ['run:allowed_well']}",
                "minecraft/worldgen/biome/plains.json", steps.formatted("'run:pond'", "'run:well'"),
                "cobblemon_safari/worldgen/biome/grassland.json", steps.formatted("", "'run:well'"),
                "cobblemon_safari/worldgen/biome/peaks.json", steps.formatted("", "'run:allowed_well'"));
        String out = boot(loader, dir, "surface 32 32", "surface 39 39", "surface 23 7", "surface 32 -416 cobblemon_safari:safari",
                "surface 0 0 cobblemon_safari:safari");
        assertLines(out, "Surface at 32, 32 in minecraft:overworld: y 64 on minecraft:sandstone", "Surface at 39, 39 in minecraft:overworld: y 64 on minecraft:water",
                "Surface at 23, 7 in minecraft:overworld: y 64 on minecraft:grass_block", "Surface at 32, -416 in cobblemon_safari:safari: y 81 on minecraft:grass_block",
                "Surface at 0, 0 in cobblemon_safari:safari: y 131 on minecraft:sandstone");
    }
}
