// Stand-in for Tensura's existence storage implementation: plain values per entity, kept by UUID.
package io.github.manasmods.tensura.storage.ep;

public class ExistenceStorage implements IExistence {
    private double magicule;
    private double aura;
    private double maxMagicule;
    private double maxAura;

    public ExistenceStorage(double magicule, double aura) {
        this.magicule = magicule;
        this.aura = aura;
        this.maxMagicule = magicule;
        this.maxAura = aura;
    }

    @Override
    public double getMagicule() {
        return magicule;
    }

    @Override
    public void setMagicule(double magicule) {
        this.magicule = Math.max(0.0D, magicule);
    }

    @Override
    public double getAura() {
        return aura;
    }

    @Override
    public void setAura(double aura) {
        this.aura = Math.max(0.0D, aura);
    }

    @Override
    public double getMaxMagicule() {
        return maxMagicule;
    }

    @Override
    public void setMaxMagicule(double maxMagicule) {
        this.maxMagicule = Math.max(0.0D, maxMagicule);
    }

    @Override
    public double getMaxAura() {
        return maxAura;
    }

    @Override
    public void setMaxAura(double maxAura) {
        this.maxAura = Math.max(0.0D, maxAura);
    }

    @Override
    public double getEP() {
        return magicule + aura;
    }

    @Override
    public void markDirty() {
        // Nothing here syncs or saves the storage, so there is nothing to mark.
    }

    @Override
    public String toString() {
        return "Existence[magicule=" + magicule + "/" + maxMagicule + ", aura=" + aura + "/" + maxAura + "]";
    }
}
