// Stand-in for blaze3d's vertex sorting: orders primitives back to front for translucent drawing.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.Comparator;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {

    /** Farthest from the origin first. */
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(0.0F, 0.0F, 0.0F);
    /** Deepest (most negative z, furthest into the screen) first. */
    VertexSorting ORTHOGRAPHIC_Z = byDistance(point -> -point.z());

    /** The primitive indices in draw order, given each primitive's centre. */
    int[] sort(Vector3f[] centroids);

    static VertexSorting byDistance(float x, float y, float z) {
        Vector3f origin = new Vector3f(x, y, z);
        return byDistance(point -> point.distanceSquared(origin));
    }

    static VertexSorting byDistance(DistanceFunction function) {
        return centroids -> {
            float[] distances = new float[centroids.length];
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < centroids.length; i++) {
                distances[i] = function.apply(centroids[i]);
                order[i] = i;
            }
            Arrays.sort(order, Comparator.comparingDouble((Integer i) -> distances[i]).reversed());
            int[] result = new int[order.length];
            for (int i = 0; i < order.length; i++) {
                result[i] = order[i];
            }
            return result;
        };
    }

    @FunctionalInterface
    interface DistanceFunction {
        float apply(Vector3f point);
    }
}
