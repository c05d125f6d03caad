// Stand-in for Tensura's ability slot: a skill and the mode it is used in, or empty.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class AbilitySlot {
    private final int index;
    private ManasSkill skill;
    private int mode;

    public AbilitySlot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEmpty() {
        return skill == null;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public void setSkill(ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    public void clear() {
        this.skill = null;
        this.mode = 0;
    }

    @Override
    public String toString() {
        return isEmpty() ? "AbilitySlot[" + index + ": empty]"
                : "AbilitySlot[" + index + ": " + skill.getRegistryName() + " mode " + mode + "]";
    }
}
