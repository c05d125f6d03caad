// Stand-in for Tensura's energy helper: maximum magicule/aura/EP and paying magicule costs.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.Entity;

public final class EnergyHelper {
    public static double getMaxMagicule(Entity entity) {
        return TensuraStorages.getExistenceFrom(entity).getMaxMagicule();
    }

    /** Maximum magicule plus maximum aura. */
    public static double getMaxEP(Entity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        return existence.getMaxMagicule() + existence.getMaxAura();
    }

    /**
     * Pays {@code cost} magicule when the entity holds enough and returns 0; otherwise takes nothing
     * and returns the shortage (how much is missing).
     */
    public static double isOutOfMagiculeConsuming(Entity entity, double cost) {
        if (cost <= 0.0D) return 0.0D;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double magicule = existence.getMagicule();
        if (magicule < cost) return cost - magicule;
        existence.setMagicule(magicule - cost);
        existence.markDirty();
        return 0.0D;
    }
}
