// Stand-in for Tensura's existence storage: an entity's magicule, aura and EP.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getMaxMagicule();

    void setMaxMagicule(double maxMagicule);

    double getMaxAura();

    void setMaxAura(double maxAura);

    /** Existence points: the magicule and aura held now. */
    double getEP();

    void markDirty();
}
