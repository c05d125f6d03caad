// Stand-in for Tensura's ability storage: an entity's ability slots.
package io.github.manasmods.tensura.storage.ability;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public interface IAbility {
    List<AbilitySlot> getAbilitySlots();

    AbilitySlot getSlot(int index);

    /** Puts the skill in the slot (null empties it). */
    void setSlot(int index, ManasSkill skill, int mode);

    /** Whether any slot holds the skill. */
    boolean isInSlot(ManasSkill skill);

    /** Empties every slot that holds the skill. */
    void removeFromSlots(ManasSkill skill);

    void markDirty();
}
