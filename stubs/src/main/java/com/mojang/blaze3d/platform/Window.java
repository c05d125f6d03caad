// Stand-in for blaze3d's window: its size in pixels, the GUI scale, and (optionally) a real hidden GLFW window with a GL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libffi.FFICIF;
import org.lwjgl.system.libffi.LibFFI;
import org.lwjgl.system.linux.X11;

public final class Window {

    private long window;
    private int width;
    private int height;
    private double guiScale = 1.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    /** A window of this size without a native window behind it (handle 0). */
    public Window(int width, int height) {
        this(0L, width, height);
    }

    /** Wraps a native GLFW window made elsewhere. */
    public Window(long handle, int width, int height) {
        this.window = handle;
        resize(width, height);
    }

    /**
     * Opens a hidden GLFW window with an OpenGL context, makes the context current on this thread
     * and tells GlStateManager that real GL calls may be made. Needs a display (Xvfb).
     */
    public static Window openHidden(int width, int height, String title) {
        // GLFW 3.4 tries Wayland first; the host's display is X (Xvfb).
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (no display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create a window");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        GlStateManager.setContextCurrent(true);
        return new Window(handle, width, height);
    }

    /** The native GLFW handle; 0 when there is no native window. */
    public long getWindow() {
        return window;
    }

    /**
     * Moves the X pointer to (x, y) in this window's pixels, as the user's mouse would, so that
     * glfwGetCursorPos reports it. glfwSetCursorPos does nothing on a hidden (unfocused) window,
     * so this makes the XWarpPointer call GLFW would make, through libffi; no-op without a window.
     */
    public void moveCursor(double x, double y) {
        if (window == 0L) {
            return;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FFICIF cif = FFICIF.malloc(stack);
            // int XWarpPointer(Display*, Window src, Window dest, int, int, unsigned, unsigned, int x, int y)
            PointerBuffer types = stack.pointers(LibFFI.ffi_type_pointer, LibFFI.ffi_type_uint64,
                    LibFFI.ffi_type_uint64, LibFFI.ffi_type_sint32, LibFFI.ffi_type_sint32, LibFFI.ffi_type_uint32,
                    LibFFI.ffi_type_uint32, LibFFI.ffi_type_sint32, LibFFI.ffi_type_sint32);
            if (LibFFI.ffi_prep_cif(cif, LibFFI.FFI_DEFAULT_ABI, LibFFI.ffi_type_sint32, types) != LibFFI.FFI_OK) {
                throw new IllegalStateException("libffi could not prepare XWarpPointer");
            }
            PointerBuffer args = stack.pointers(stack.longs(GLFWNativeX11.glfwGetX11Display()), stack.longs(0L),
                    stack.longs(GLFWNativeX11.glfwGetX11Window(window)), stack.ints(0), stack.ints(0), stack.ints(0),
                    stack.ints(0), stack.ints((int) Math.round(x)), stack.ints((int) Math.round(y)));
            LibFFI.ffi_call(cif, X11.getLibrary().getFunctionAddress("XWarpPointer"), stack.malloc(8), args);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    /** Changes the framebuffer size (as a resize of the window would) and keeps the GUI scale. */
    public void resize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Window size must be positive: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    /**
     * The largest scale up to the wanted one (0 = as large as fits) at which the GUI still has at
     * least 320x240 pixels; never below 1.
     */
    public int calculateScale(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void close() {
        if (window != 0L) {
            GlStateManager.setContextCurrent(false);
            GLFW.glfwDestroyWindow(window);
            GLFW.glfwTerminate();
            window = 0L;
        }
    }
}
