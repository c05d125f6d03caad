// Stand-in for blaze3d's vertex format: the ordered elements of a vertex, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {

    private final List<Element> elements;

    public VertexFormat(List<Element> elements) {
        this.elements = List.copyOf(elements);
    }

    public List<Element> getElements() {
        return elements;
    }

    /** The parts a vertex can carry. */
    public enum Element {
        POSITION,
        COLOR,
        UV0
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
