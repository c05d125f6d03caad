// Stand-in for ManasCore's skill storage: one entity's learned skill instances, kept per entity UUID.
package io.github.manasmods.manascore.skill.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    private static final Map<UUID, SkillStorage> STORAGES = new ConcurrentHashMap<>();

    private final UUID owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    /** An unmodifiable copy of the learned instances, replaced on every learn and forget. */
    private volatile List<ManasSkillInstance> view = List.of();
    /** The latest entity object seen for this UUID; a server-side one is preferred. */
    private WeakReference<Entity> entity = new WeakReference<>(null);
    /** Host bookkeeping: ticks since the last whole second, and the keys held now. */
    int tickCounter;
    final Map<ResourceLocation, SkillHost.Hold> holds = new LinkedHashMap<>();

    private SkillStorage(UUID owner) {
        this.owner = owner;
    }

    /** The storage of the entity's UUID, created on first use. */
    public static SkillStorage of(Entity entity) {
        SkillStorage storage = STORAGES.computeIfAbsent(entity.getUUID(), SkillStorage::new);
        storage.see(entity);
        return storage;
    }

    /** The entity's storage when it has one already (null otherwise; nothing is created). */
    public static SkillStorage existing(Entity entity) {
        SkillStorage storage = STORAGES.get(entity.getUUID());
        if (storage != null) storage.see(entity);
        return storage;
    }

    /** Drops every storage (a new world). */
    public static void clearAll() {
        STORAGES.clear();
    }

    private void see(Entity seen) {
        Entity known = entity.get();
        if (known == seen) return;
        boolean seenServer = !seen.level().isClientSide();
        boolean knownServer = known != null && !known.level().isClientSide() && !known.isRemoved();
        if (known == null || seenServer || !knownServer) {
            entity = new WeakReference<>(seen);
        }
    }

    /** The entity this storage belongs to (the server-side one when known). */
    public Entity getOwner() {
        return entity.get();
    }

    private LivingEntity living() {
        return entity.get() instanceof LivingEntity living ? living : null;
    }

    // ---- reading ----------------------------------------------------------------------------

    /** The learned instances in learning order (unmodifiable; learning or forgetting replaces it). */
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return view;
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        if (skill == null) return Optional.empty();
        return getSkill(skill.getRegistryName());
    }

    public synchronized Optional<ManasSkillInstance> getSkill(ResourceLocation id) {
        return Optional.ofNullable(skills.get(id));
    }

    public boolean hasSkill(ManasSkill skill) {
        return getSkill(skill).isPresent();
    }

    // ---- learning and forgetting ------------------------------------------------------------

    /**
     * Learns the instance: refused when the skill is already held, when an UNLOCK_SKILL listener
     * returns anything but pass, or when canLearnSkill says no; then onLearnSkill runs.
     */
    public boolean learnSkill(ManasSkillInstance instance) {
        return learn(instance, true);
    }

    /** Learns without asking canLearnSkill (the UNLOCK_SKILL event still decides), as an operator grant does. */
    public boolean grantSkill(ManasSkillInstance instance) {
        return learn(instance, false);
    }

    private boolean learn(ManasSkillInstance instance, boolean askSkill) {
        ResourceLocation id = instance.getSkillId();
        if (id == null) return false;
        LivingEntity living = living();
        synchronized (this) {
            if (skills.containsKey(id)) return false;
        }
        if (living != null) {
            EventResult result = SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, living, true);
            if (result.interruptsFurtherEvaluation()) return false;
            if (askSkill && !instance.getSkill().canLearnSkill(instance, living)) return false;
        }
        synchronized (this) {
            if (skills.containsKey(id)) return false;
            skills.put(id, instance);
            view = List.copyOf(skills.values());
        }
        if (living != null) instance.getSkill().onLearnSkill(instance, living);
        return true;
    }

    public boolean forgetSkill(ManasSkill skill) {
        return skill != null && forgetSkill(skill.getRegistryName());
    }

    /** Removes the skill, then calls onForgetSkill. */
    public boolean forgetSkill(ResourceLocation id) {
        ManasSkillInstance instance;
        synchronized (this) {
            instance = skills.get(id);
        }
        if (instance == null) return false;
        LivingEntity living = living();
        if (living != null) {
            EventResult result = SkillEvents.REMOVE_SKILL.invoker().removeSkill(instance, living);
            if (result.interruptsFurtherEvaluation()) return false;
        }
        synchronized (this) {
            if (skills.get(id) != instance) return false;
            skills.remove(id);
            view = List.copyOf(skills.values());
            holds.remove(id);
        }
        Entity known = getOwner();
        if (known != null) {
            io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(known).removeFromSlots(instance.getSkill());
        }
        if (living != null) instance.getSkill().onForgetSkill(instance, living);
        return true;
    }

    public boolean forgetSkill(ManasSkillInstance instance) {
        return instance != null && forgetSkill(instance.getSkillId());
    }

    /** Marks a changed instance for syncing; this host keeps one copy per UUID, so there is nothing to sync. */
    public void checkAndMarkDirty(ManasSkillInstance instance) {
    }

    // ---- saving ------------------------------------------------------------------------------

    /** The learned instances, for saving. */
    public net.minecraft.nbt.CompoundTag save() {
        net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ManasSkillInstance instance : view) list.add(instance.toNBT());
        nbt.put("skills", list);
        return nbt;
    }

    /** Replaces the learned instances with saved ones (no hooks run: the skills were learned before). */
    public void load(net.minecraft.nbt.CompoundTag nbt) {
        net.minecraft.nbt.ListTag list = nbt.getList("skills", net.minecraft.nbt.Tag.TAG_COMPOUND);
        synchronized (this) {
            skills.clear();
            holds.clear();
            for (int i = 0; i < list.size(); i++) {
                ManasSkillInstance instance = ManasSkillInstance.fromNBT(list.getCompound(i));
                if (instance != null) skills.put(instance.getSkillId(), instance);
            }
            view = List.copyOf(skills.values());
        }
    }

    List<ManasSkillInstance> snapshot() {
        return new ArrayList<>(view);
    }

    @Override
    public String toString() {
        return "SkillStorage[" + owner + ", " + skills.keySet() + "]";
    }
}
