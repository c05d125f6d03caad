// Stand-in for ManasCore's skill instance: one entity's copy of a skill (mastery, toggle, cooldowns, tag).
package io.github.manasmods.manascore.skill.api;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    /** Cooldown in seconds per mode; the live list, counted down by the host. */
    private final List<Integer> cooldowns = new ArrayList<>();
    /** Seconds left before the host forgets this skill; -1 for a permanent skill. */
    private int removeTime = -1;
    private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public boolean is(TagKey<ManasSkill> tagKey) {
        return tagKey.contains(getSkillId());
    }

    // ---- tag and change mark -----------------------------------------------------------------

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Skills mark a change for syncing; this host keeps one copy per UUID, so there is nothing to sync. */
    public void markDirty() {
    }

    // ---- mastery ----------------------------------------------------------------------------

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= skill.getMaxMastery();
    }

    /** Adds the entity's mastery gain (the ABILITY_MASTERY_GAIN attribute, 1 without it). */
    public void addMasteryPoint(LivingEntity entity) {
        double gain = 1.0D;
        if (entity != null && entity.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN) != null) {
            gain = entity.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN);
        }
        addMasteryPoint(entity, gain);
    }

    /** Adds points up to the maximum; reaching the maximum calls onSkillMastered once. */
    public void addMasteryPoint(LivingEntity entity, double points) {
        int max = skill.getMaxMastery();
        if (points <= 0 || mastery >= max) return;
        double before = mastery;
        mastery = Math.min(max, mastery + points);
        if (before < max && mastery >= max && entity != null) {
            skill.onSkillMastered(this, entity);
        }
    }

    // ---- toggle -----------------------------------------------------------------------------

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    // ---- cooldowns (seconds, per mode) ------------------------------------------------------

    public List<Integer> getCooldownList() {
        return cooldowns;
    }

    public int getCoolDown(int mode) {
        if (mode < 0 || mode >= cooldowns.size()) return 0;
        Integer value = cooldowns.get(mode);
        return value == null ? 0 : value;
    }

    public void setCoolDown(int seconds, int mode) {
        if (mode < 0) return;
        while (cooldowns.size() <= mode) cooldowns.add(0);
        cooldowns.set(mode, Math.max(0, seconds));
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** One second passes: every cooldown above zero drops by one. */
    public void decreaseCoolDowns() {
        for (int i = 0; i < cooldowns.size(); i++) {
            Integer value = cooldowns.get(i);
            cooldowns.set(i, value == null ? 0 : Math.max(0, value - 1));
        }
    }

    // ---- temporary skills -------------------------------------------------------------------

    public boolean isTemporarySkill() {
        return removeTime >= 0;
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int seconds) {
        this.removeTime = seconds;
    }

    /** One second passes for a temporary skill; returns true when its time has run out. */
    public boolean decreaseRemoveTime() {
        if (removeTime < 0) return false;
        if (removeTime > 0) removeTime--;
        return removeTime <= 0;
    }

    // ---- convenience calls on the skill -----------------------------------------------------

    public boolean canInteractSkill(LivingEntity entity) {
        return skill.canInteractSkill(this, entity);
    }

    /** The coloured name, in square brackets when asked. */
    public MutableComponent getChatDisplayName(boolean withBrackets) {
        MutableComponent name = skill.getColoredName();
        if (name == null) name = Component.literal(String.valueOf(getSkillId()));
        if (!withBrackets) return name.copy();
        return Component.literal("[").withStyle(ChatFormatting.GRAY).append(name.copy())
                .append(Component.literal("]").withStyle(ChatFormatting.GRAY));
    }

    // ---- saving --------------------------------------------------------------------------------

    /** Everything about this instance, for saving. */
    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("skill", String.valueOf(getSkillId()));
        nbt.putDouble("Mastery", mastery);
        nbt.putBoolean("Toggled", toggled);
        int[] values = new int[cooldowns.size()];
        for (int i = 0; i < values.length; i++) values[i] = getCoolDown(i);
        nbt.putIntArray("CoolDowns", values);
        nbt.putInt("RemoveTime", removeTime);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    /** Reads back what {@link #toNBT} wrote (the skill itself comes from the "skill" id). */
    public void deserialize(CompoundTag nbt) {
        mastery = nbt.getDouble("Mastery");
        toggled = nbt.getBoolean("Toggled");
        cooldowns.clear();
        for (int value : nbt.getIntArray("CoolDowns")) cooldowns.add(value);
        removeTime = nbt.contains("RemoveTime") ? nbt.getInt("RemoveTime") : -1;
        tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
    }

    /** A new instance from saved data, or null when its skill is no longer registered. */
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("skill"));
        ManasSkill skill = id == null ? null : SkillRegistry.SKILLS.get(id);
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.deserialize(nbt);
        return instance;
    }

    @Override
    public String toString() {
        return "ManasSkillInstance[" + getSkillId() + ", mastery=" + mastery + ", toggled=" + toggled
                + ", cooldowns=" + cooldowns + (removeTime >= 0 ? ", removeIn=" + removeTime + "s" : "") + "]";
    }
}
