// Stand-in for Minecraft's resource: one asset found among the loaded resources.
package net.minecraft.server.packs.resources;

public class Resource {
}
