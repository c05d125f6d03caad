// Stand-in for Minecraft's DataFixTypes: the kinds of stored data an upgrader knows (none here: no upgrades run).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
