package dev.telvitor.common.cobblemonsafari.decor;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Outils de formes pour le mobilier. */
final class DecorShapes {
    private static final double FULL = 16d;

    private DecorShapes() {}

    /**
     * Tourner des boîtes exprimées pour {@link Direction#NORTH} vers le
     * facing demandé, par quarts de tour dans le sens horaire. Une direction
     * non horizontale laisse les boîtes telles quelles.
     */
    static double[][] rotate(double[][] boxes, Direction facing) {
        // Boxes are given for north. East, south and west each add one clockwise quarter turn.
        int quarters =
            switch (facing) {
                case EAST -> 1;
                case SOUTH -> 2;
                case WEST -> 3;
                default -> 0;
            };
        double[][] result = new double[boxes.length][];
        for (int index = 0; index < boxes.length; index++) {
            // Cloned so that with zero turns the result does not share arrays with the input.
            double[] box = boxes[index].clone();
            for (int quarter = 0; quarter < quarters; quarter++) {
                // Layout is {minX, minY, minZ, maxX, maxY, maxZ}, in pixels from 0 to 16. One turn
                // maps (x, z) to (16 - z, x). Example: x 0–16 and z 0–4 facing north becomes x
                // 12–16 and z 0–16 facing east.
                box =
                    new double[] {
                        FULL - box[5],
                        box[1],
                        box[0],
                        FULL - box[2],
                        box[4],
                        box[3],
                    };
            }
            result[index] = box;
        }
        return result;
    }

    static VoxelShape union(double[][] boxes) {
        VoxelShape shape = null;
        for (double[] b : boxes) {
            VoxelShape box = Block.box(b[0], b[1], b[2], b[3], b[4], b[5]);
            shape = shape == null ? box : Shapes.or(shape, box);
        }
        // At least one box is required; with none, shape is still null here.
        return shape.optimize();
    }

    /** Les formes des quatre orientations horizontales, à partir des boîtes tournées vers le nord. */
    static Map<Direction, VoxelShape> byFacing(double[][] northBoxes) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            shapes.put(facing, union(rotate(northBoxes, facing)));
        }
        return shapes;
    }
}
