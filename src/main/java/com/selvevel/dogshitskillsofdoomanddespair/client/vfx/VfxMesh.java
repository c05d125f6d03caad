/*
 * collects quads as four vertices each into growable arrays, storing each position minus the
 * camera and baking opacity and a near-eye fade into its alpha as it is added. reset must run with
 * the current camera before vertices are added, and opacity, fade and range settings persist until
 * the next reset. draw streams the stored vertices into a QUADS POSITION_COLOR buffer. Quality
 * settings are static and shared by every mesh.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.selvevel.dogshitskillsofdoomanddespair.client.ClientConfig;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** quad batcher storing positions relative to the camera, with per-vertex alpha. */
final class VfxMesh {
    /**
     * three floats per vertex, so both arrays start at room for 4096 vertices.
     */
    private float[] positions = new float[12 * 1024];
    private int[] colors = new int[4 * 1024];
    private int size = 0;
    private Vec3 camera = Vec3.ZERO;
    private float opacity = 1.0f;
    private boolean nearFade = true;
    /**
     * alpha is zero within nearStart of the camera and reaches full at nearStart plus nearSpan,
     * from 1.2 to 4.2 by default.
     */
    private double nearStart = 1.2;
    private double nearSpan = 3.0;

    // view quality, fed from the client config
    private static double detail = 1.0;
    /**
     * static, so one quality call affects every mesh.
     */
    private static int puffSides = 10;
    private static boolean puffs = true;

    /** sets the segment scale and puff sides for a detail level, and whether puffs are drawn. */
    static void quality(ClientConfig.Detail level, boolean soft) {
        // for example MEDIUM gives detail 0.7 and 8 puff sides.
        detail = level == ClientConfig.Detail.FULL ? 1.0 : level == ClientConfig.Detail.MEDIUM ? 0.7 : 0.5;
        puffSides = level == ClientConfig.Detail.FULL ? 10 : level == ClientConfig.Detail.MEDIUM ? 8 : 6;
        puffs = soft;
    }

    /** scale a sphere's segment count; counts of 12 or less stay as they are. */
    static int segments(int full) {
        if (full <= 12) return full;
        // 40 at MEDIUM gives 28, while 16 at the lowest level gives 8, raised to 12 by the floor.
        return Math.max(12, (int) Math.round(full * detail));
    }

    int size() { return size; }

    void reset(Vec3 camera) {
        // only the count is cleared, so the grown arrays keep their capacity across frames.
        size = 0;
        this.camera = camera;
        this.opacity = 1.0f;
        this.nearFade = true;
        nearRange(1.2, 3.0);
    }

    /** range for the near-eye fade. */
    void nearRange(double start, double span) {
        this.nearStart = start;
        this.nearSpan = span;
    }

    /** toggles the near-eye fade for the vertices added after it. */
    void nearFade(boolean fade) { this.nearFade = fade; }

    /** alpha multiplier for the vertices added after it. */
    void opacity(float opacity) { this.opacity = opacity; }

    Vec3 camera() { return camera; }

    static int argb(int rgb, double alpha) {
        // alpha is clamped to 0..1 first, so 0.5 becomes 127 and values outside the range cannot
        // spill into the colour bits.
        int a = (int) (Math.max(0, Math.min(1, alpha)) * 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private void vertex(Vec3 point, int color) {
        vertex(point, color, nearFade);
    }

    private void vertex(Vec3 point, int color, boolean nearFade) {
        // both arrays double together, so positions keeps exactly three slots per colour.
        if (size >= colors.length) {
            colors = Arrays.copyOf(colors, colors.length * 2);
            positions = Arrays.copyOf(positions, positions.length * 2);
        }
        double x = point.x - camera.x;
        double y = point.y - camera.y;
        double z = point.z - camera.z;
        double distance = Math.sqrt(x * x + y * y + z * z);
        // with the default range, a vertex 2.7 from the camera gets a factor of (2.7 - 1.2) / 3 =
        // 0.5.
        double factor = nearFade ? Math.max(0, Math.min(1, (distance - nearStart) / nearSpan)) : 1.0;
        // the colour's own alpha is scaled, and truncation rounds it down.
        int a = (int) ((color >>> 24 & 255) * factor * opacity);
        positions[size * 3] = (float) x;
        positions[size * 3 + 1] = (float) y;
        positions[size * 3 + 2] = (float) z;
        colors[size] = (a << 24) | (color & 0xFFFFFF);
        size++;
    }

    void quad(Vec3 first, Vec3 second, Vec3 third, Vec3 fourth,
              int color1, int color2, int color3, int color4) {
        vertex(first, color1);
        vertex(second, color2);
        vertex(third, color3);
        vertex(fourth, color4);
    }

    void quad(Vec3 first, Vec3 second, Vec3 third, Vec3 fourth, int color) {
        quad(first, second, third, fourth, color, color, color, color);
    }

    void triangle(Vec3 first, Vec3 second, Vec3 third, int color1, int color2, int color3) {
        // the third vertex is repeated so a triangle still fits the QUADS mode.
        quad(first, second, third, third, color1, color2, color3, color3);
    }

    void line(Vec3 start, Vec3 end, double width1, double width2, int color1, int color2) {
        Vec3 axis = end.subtract(start);
        Vec3 toEye = camera.subtract(start.add(axis.scale(0.5)));
        // the cross with the eye direction makes the ribbon face the camera. It comes out near
        // zero when the line has no length or points at the camera, and then nothing is drawn.
        Vec3 side = axis.cross(toEye);
        if (side.lengthSqr() < 1.0e-8) return;
        side = side.normalize();
        Vec3 across1 = side.scale(width1 * 0.5);
        Vec3 across2 = side.scale(width2 * 0.5);
        quad(start.add(across1), start.subtract(across1), end.subtract(across2), end.add(across2),
                color1, color1, color2, color2);
    }

    void line(Vec3 start, Vec3 end, double width, int color) {
        line(start, end, width, width, color, color);
    }

    /** flat strip lying in the horizontal plane; the near-eye fade does not apply. */
    void ground(Vec3 first, Vec3 second, double width1, double width2, int color1, int color2) {
        double dx = second.x - first.x;
        double dz = second.z - first.z;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0e-4) return;
        // the unit perpendicular lies in the xz plane, and each end keeps its own y.
        Vec3 side = new Vec3(-dz / length, 0, dx / length);
        Vec3 across1 = side.scale(width1 * 0.5);
        Vec3 across2 = side.scale(width2 * 0.5);
        vertex(first.add(across1), color1, false);
        vertex(first.subtract(across1), color1, false);
        vertex(second.subtract(across2), color2, false);
        vertex(second.add(across2), color2, false);
    }

    void soft(Vec3 start, Vec3 end, double width1, double width2, int color, double alpha1, double alpha2) {
        Vec3 axis = end.subtract(start);
        Vec3 side = axis.cross(camera.subtract(start.add(axis.scale(0.5))));
        if (side.lengthSqr() < 1.0e-8) return;
        side = side.normalize();
        Vec3 across1 = side.scale(width1 * 0.5);
        Vec3 across2 = side.scale(width2 * 0.5);
        int inner1 = argb(color, alpha1);
        int inner2 = argb(color, alpha2);
        int outer = argb(color, 0);
        // one quad on each side of the line fades from the given alphas on the line to zero at the
        // outer edge.
        quad(start, end, end.add(across2), start.add(across1), inner1, inner2, outer, outer);
        quad(start, end, end.subtract(across2), start.subtract(across1), inner1, inner2, outer, outer);
    }

    /** camera-facing disc fading from its centre to the rim. */
    void puff(Vec3 center, double radius, int color, double alpha) {
        Vec3 toEye = camera.subtract(center);
        // nothing is drawn when puffs are off, when the camera sits at the centre, or when alpha
        // is negligible.
        if (!puffs || toEye.lengthSqr() < 1.0e-6 || alpha <= 0.004) return;
        Vec3 normal = toEye.normalize();
        // a helper axis of x is used when looking nearly straight up or down, so the cross product
        // doesn't collapse.
        Vec3 first = Math.abs(normal.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = normal.cross(first).normalize();
        Vec3 up = right.cross(normal);
        int inner = argb(color, alpha);
        int edge = argb(color, 0);
        // fewer sides at lower detail
        Vec3 previous = center.add(right.scale(radius));
        for (int side = 1; side <= puffSides; side++) {
            double angle = Math.PI * 2.0 * side / puffSides;
            Vec3 next = center.add(right.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
            triangle(center, previous, next, inner, edge, edge);
            previous = next;
        }
    }

    void draw(Matrix4f matrix) {
        // draw does not clear the vertices; only reset does.
        if (size == 0) return;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int index = 0; index < size; index++) {
            buffer.addVertex(matrix, positions[index * 3], positions[index * 3 + 1], positions[index * 3 + 2])
                    .setColor(colors[index]);
        }
        MeshData data = buffer.build();
        if (data != null) BufferUploader.drawWithShader(data);
    }
}
