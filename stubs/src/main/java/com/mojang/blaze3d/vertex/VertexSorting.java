// Stand-in for blaze3d's vertex sorting: the order a projection asks translucent primitives to be drawn in (kept with the projection; nothing is sorted, as nothing is rasterised).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {

    /** Farthest from the camera first. */
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {
    };
    /** Deepest (furthest into the screen) first. */
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
    };
}
