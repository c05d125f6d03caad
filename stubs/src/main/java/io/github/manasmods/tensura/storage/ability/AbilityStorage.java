// Stand-in for Tensura's ability storage implementation: a fixed row of slots per entity, kept by UUID.
package io.github.manasmods.tensura.storage.ability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class AbilityStorage implements IAbility {
    public static final int SLOTS = 9;

    private final List<AbilitySlot> slots = new ArrayList<>();

    public AbilityStorage() {
        for (int i = 0; i < SLOTS; i++) slots.add(new AbilitySlot(i));
    }

    @Override
    public List<AbilitySlot> getAbilitySlots() {
        return Collections.unmodifiableList(slots);
    }

    @Override
    public AbilitySlot getSlot(int index) {
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    @Override
    public void setSlot(int index, ManasSkill skill, int mode) {
        AbilitySlot slot = getSlot(index);
        if (slot == null) throw new IllegalArgumentException("No ability slot " + index + " (0.." + (SLOTS - 1) + ")");
        if (skill == null) slot.clear();
        else slot.setSkill(skill, mode);
    }

    @Override
    public boolean isInSlot(ManasSkill skill) {
        if (skill == null) return false;
        for (AbilitySlot slot : slots) {
            if (slot.getSkill() == skill) return true;
        }
        return false;
    }

    @Override
    public void removeFromSlots(ManasSkill skill) {
        for (AbilitySlot slot : slots) {
            if (slot.getSkill() == skill) {
                slot.clear();
            }
        }
    }

    @Override
    public void markDirty() {
        // Nothing here syncs or saves the storage, so there is nothing to mark.
    }
}
