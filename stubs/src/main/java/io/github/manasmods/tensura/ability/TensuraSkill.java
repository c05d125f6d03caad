// Stand-in for Tensura's skill class: modes with names, energy costs, acquiring costs and ability slots.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TensuraSkill extends ManasSkill {
    public TensuraSkill() {
    }

    @Override
    public TensuraSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    /** The instance given when the skill is acquired in play (starts at mastery 0, learned). */
    public TensuraSkillInstance createLearningInstance(LivingEntity entity) {
        return createDefaultInstance();
    }

    /** The id of a mode, used for its translation key; {@code mode_<n>} unless the skill names it. */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "mode_" + mode;
    }

    /** {@code <namespace>.skill.mode.<modeId>}, translated. */
    public Component getModeName(ManasSkillInstance instance, int mode) {
        ResourceLocation id = getRegistryName();
        String namespace = id == null ? "tensura" : id.getNamespace();
        return Component.translatable(namespace + ".skill.mode." + getModeId(instance, mode));
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    /** Magicule it takes to acquire the skill. */
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    /** Whether the player may acquire it now; by default, whether they hold the magicule it costs. */
    public boolean checkAcquiringRequirement(Player player, double requiredMagicule) {
        return TensuraStorages.getExistenceFrom(player).getMagicule() >= requiredMagicule;
    }

    /** Whether the entity has this skill in one of its ability slots. */
    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        if (entity == null || instance == null) return false;
        return TensuraStorages.getAbilityFrom(entity).isInSlot(instance.getSkill());
    }
}
