// Stand-in for blaze3d's vertex format: the ordered elements of a vertex, their byte layout, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {

    private final String name;
    private final List<Element> elements;
    private final int vertexSize;

    public VertexFormat(String name, List<Element> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
        int size = 0;
        for (Element element : this.elements) {
            size += element.byteSize;
        }
        this.vertexSize = size;
    }

    public String getName() {
        return name;
    }

    public List<Element> getElements() {
        return elements;
    }

    public boolean contains(Element element) {
        return elements.contains(element);
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public int getOffset(Element element) {
        int offset = 0;
        for (Element e : elements) {
            if (e == element) return offset;
            offset += e.byteSize;
        }
        return -1;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The parts a vertex can carry, with their size in bytes. */
    public enum Element {
        POSITION(12),
        COLOR(4),
        UV0(8),
        UV1(4),
        UV2(4),
        NORMAL(3),
        PADDING(1);

        public final int byteSize;

        Element(int byteSize) {
            this.byteSize = byteSize;
        }
    }

    public enum Mode {
        LINES(2, 2, false),
        LINE_STRIP(2, 1, true),
        DEBUG_LINES(2, 2, false),
        DEBUG_LINE_STRIP(2, 1, true),
        TRIANGLES(3, 3, false),
        TRIANGLE_STRIP(3, 1, true),
        TRIANGLE_FAN(3, 1, true),
        QUADS(4, 4, false);

        public final int primitiveLength;
        public final int primitiveStride;
        public final boolean connectedPrimitives;

        Mode(int primitiveLength, int primitiveStride, boolean connectedPrimitives) {
            this.primitiveLength = primitiveLength;
            this.primitiveStride = primitiveStride;
            this.connectedPrimitives = connectedPrimitives;
        }

        /** How many indices draw this many vertices: quads become two triangles each. */
        public int indexCount(int vertices) {
            return switch (this) {
                case LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN -> vertices;
                case LINES, QUADS -> vertices / 4 * 6;
            };
        }

        /** How many whole primitives this many vertices make. */
        public int primitiveCount(int vertices) {
            if (vertices < primitiveLength) return 0;
            return connectedPrimitives ? vertices - primitiveLength + 1 : vertices / primitiveStride;
        }
    }
}
