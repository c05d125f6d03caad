package com.selvevel.dogshitskillsofdoomanddespair.stage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/** While the staged screen is captured, blend calls and main-target binds are rewritten; outside, not. */
class CaptureBlendTest {
    private static final String GL_STATE = "com.mojang.blaze3d.platform.GlStateManager";
    private static final int ONE = 1, ZERO = 0, SRC_ALPHA = 770, ONE_MINUS_SRC_ALPHA = 771;

    @Test
    void blendsAndBindsAreRewrittenOnlyWhileCapturing(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir)) {
            List<int[]> during = new ArrayList<>();
            // Runs after the screen has drawn and before InventoryStage.end (LOWEST) stops the capture.
            Consumer<Event> probe = event -> {
                try {
                    during.addAll(probe(s));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            };
            IEventBus bus = (IEventBus) s.field("net.neoforged.neoforge.common.NeoForge", "EVENT_BUS");
            bus.addListener(EventPriority.HIGHEST, false, eventType(s), probe);
            s.run("key inventory", "frame");
            Object capture = s.field("com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage", "target");
            int captureId = capture.getClass().getField("frameBufferId").getInt(capture);
            // begin's default blend keeps its colour factors and stacks alpha; so do the plain and (ONE, ZERO) pairs.
            assertArrayEquals(new int[] {SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ONE_MINUS_SRC_ALPHA}, during.get(0));
            assertArrayEquals(new int[] {SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ONE_MINUS_SRC_ALPHA}, during.get(1));
            assertArrayEquals(new int[] {ONE, ZERO, ONE, ONE_MINUS_SRC_ALPHA}, during.get(2));
            assertArrayEquals(new int[] {ONE, ZERO, ZERO, ONE}, during.get(3));
            // GL got the rewritten factors, and a bind of the main target landed on the capture target.
            assertArrayEquals(new int[] {ONE, ONE_MINUS_SRC_ALPHA, captureId, captureId}, during.get(4));

            s.run("key escape");
            s.frames(6);
            List<int[]> after = probe(s);
            Object main = s.call(s.minecraft(), "getMainRenderTarget");
            int mainId = main.getClass().getField("frameBufferId").getInt(main);
            assertArrayEquals(new int[] {SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_ALPHA, ONE_MINUS_SRC_ALPHA}, after.get(1));
            assertArrayEquals(new int[] {ONE, ZERO, ONE, ZERO}, after.get(2));
            assertArrayEquals(new int[] {ONE, ZERO, mainId, mainId}, after.get(4));
        }
    }

    /** Makes the calls the game makes (default blend, plain blend, separate blends, a main-target bind). */
    private static List<int[]> probe(Launch s) throws Exception {
        List<int[]> seen = new ArrayList<>();
        seen.add((int[]) s.call(GL_STATE, "blendFactors"));
        s.call(GL_STATE, "_blendFunc", SRC_ALPHA, ONE_MINUS_SRC_ALPHA);
        seen.add((int[]) s.call(GL_STATE, "blendFactors"));
        s.call(GL_STATE, "_blendFuncSeparate", ONE, ZERO, ONE, ZERO);
        seen.add((int[]) s.call(GL_STATE, "blendFactors"));
        s.call(GL_STATE, "_blendFuncSeparate", ONE, ZERO, ZERO, ONE);
        seen.add((int[]) s.call(GL_STATE, "blendFactors"));
        s.call(GL_STATE, "_blendFuncSeparate", ONE, ZERO, ONE, ZERO);
        s.call(s.call(s.minecraft(), "getMainRenderTarget"), "bindWrite", true);
        seen.add(new int[] {GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA),
                GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING), (int) s.call(GL_STATE, "drawFramebuffer")});
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static Class<Event> eventType(Launch s) throws ClassNotFoundException {
        return (Class<Event>) s.session.classLoader().loadClass("net.neoforged.neoforge.client.event.ScreenEvent$Render$Post");
    }
}
