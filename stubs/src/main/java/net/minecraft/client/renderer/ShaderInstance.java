// Stand-in for Minecraft's shader program: one program object per kind of draw (no GLSL is compiled).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
