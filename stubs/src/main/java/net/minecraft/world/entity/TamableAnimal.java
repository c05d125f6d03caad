// Stand-in for Minecraft's tamable animal: an animal that a player may own, allied to its owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /**
     * Here a mob counts as tame just by having an owner id. Minecraft keeps a separate tame flag
     * that can be set without one.
     */
    public boolean isTame() {
        return ownerUUID != null;
    }

    public void tame(Player player) {
        setOwnerUUID(player.getUUID());
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame() && other instanceof LivingEntity living) {
            if (isOwnedBy(living)) {
                return true;
            }
            LivingEntity owner = getOwner();
            if (owner != null && owner != this) {
                return owner == other || owner.isAlliedTo(other);
            }
        }
        return super.isAlliedTo(other);
    }
}
