// Stand-in for Minecraft's StatType: a kind of statistic over the elements of a registry (the skill scan names them).
package net.minecraft.stats;

public class StatType<T> {
}
