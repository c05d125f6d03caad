// Stand-in for Tensura's existence storage implementation: plain values per entity, kept by UUID.
package io.github.manasmods.tensura.storage.ep;

public class ExistenceStorage implements IExistence {
    private double magicule;
    private double aura;
    private double maxMagicule;
    private double maxAura;
    private boolean dirty;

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
        dirty = true;
    }

    @Override
    public double getAura() {
        return aura;
    }

    @Override
    public void setAura(double aura) {
        this.aura = Math.max(0.0D, aura);
        dirty = true;
    }

    @Override
    public double getMaxMagicule() {
        return maxMagicule;
    }

    @Override
    public void setMaxMagicule(double maxMagicule) {
        this.maxMagicule = Math.max(0.0D, maxMagicule);
        dirty = true;
    }

    @Override
    public double getMaxAura() {
        return maxAura;
    }

    @Override
    public void setMaxAura(double maxAura) {
        this.maxAura = Math.max(0.0D, maxAura);
        dirty = true;
    }

    @Override
    public double getEP() {
        return magicule + aura;
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void resetDirty() {
        dirty = false;
    }

    @Override
    public String toString() {
        return "Existence[magicule=" + magicule + "/" + maxMagicule + ", aura=" + aura + "/" + maxAura + "]";
    }
}
