// Stand-in for NeoForge's damage container: one hit's source and amount as it moves through the damage pipeline.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

import java.util.EnumMap;
import java.util.Map;

public class DamageContainer {
    /** The ways damage is reduced on its way to health. */
    public enum Reduction {
        INVULNERABILITY,
        MOB_EFFECTS,
        ABSORPTION
    }

    private final DamageSource source;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    /** The damage as it stands now, after every change made so far. */
    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public void setReduction(Reduction type, float amount) {
        reductions.put(type, amount);
    }

    /** The ticks of invulnerability a full hit gives (no listener here changes them). */
    public int getPostAttackInvulnerabilityTicks() {
        return 20;
    }
}
