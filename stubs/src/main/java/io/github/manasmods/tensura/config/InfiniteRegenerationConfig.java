// Stand-in for Tensura's Infinite Regeneration config values (magicule cost of a heal).
package io.github.manasmods.tensura.config;

public class InfiniteRegenerationConfig {
    public double magiculeCost = 3000.0D;
    public double magiculeCostMastered = 1500.0D;
}
