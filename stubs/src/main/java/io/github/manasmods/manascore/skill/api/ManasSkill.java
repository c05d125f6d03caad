// Stand-in for ManasCore's skill base class: identity, names, modes and the hooks the skill host calls.
package io.github.manasmods.manascore.skill.api;

import java.util.LinkedHashMap;
import java.util.Map;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ManasSkill {
    /**
     * Attribute modifiers applied while the skill is held, keyed by attribute. The skill scan reads this field
     * by name; no skill here adds any, so it stays empty.
     */
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();

    /** One held-state attribute modifier: its amount and operation. */
    public record AttributeTemplate(double amount, AttributeModifier.Operation operation) {
    }

    public ManasSkill() {
    }

    // ---- identity and names -----------------------------------------------------------------

    /** The id this skill was registered under, or null when it is not registered. */
    public ResourceLocation getRegistryName() {
        return SkillRegistry.SKILLS.getId(this);
    }

    /** Translation key of the name: {@code <namespace>.skill.<path>}. */
    public String getNameTranslationKey() {
        ResourceLocation id = getRegistryName();
        return id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getNameTranslationKey());
    }

    public MutableComponent getColoredName() {
        return getName();
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable(getNameTranslationKey() + ".description");
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    // ---- mastery and modes ------------------------------------------------------------------

    public int getMaxMastery() {
        return 100;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    /** The mode after {@code mode}, cycling through {@link #getModes}. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = Math.max(1, getModes(instance));
        if (reverse) return mode <= 0 ? modes - 1 : Math.min(mode - 1, modes - 1);
        return mode + 1 >= modes ? 0 : mode + 1;
    }

    // ---- checks the host asks ---------------------------------------------------------------

    /** Whether the skill can be used at all right now; a skill held but not learned (negative mastery) cannot. */
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return instance.getMastery() >= 0.0D;
    }

    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return true;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int slot) {
        return true;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    // ---- hooks ------------------------------------------------------------------------------

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Called each tick while the key is held; returns whether the hold did anything. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onRespawn(ManasSkillInstance instance, ServerPlayer player, boolean conqueredEnd) {
    }

    /** Before the hit lands on the owner; false cancels it. */
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity owner, DamageSource source, float amount) {
        return true;
    }

    /** The owner takes the hit; the amount may be changed; false cancels it. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /** The owner hits {@code target}; the amount may be changed; false cancels it. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        return true;
    }

    /** An effect is about to be added to the owner; false refuses it. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        return true;
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return getClass().getSimpleName() + "[" + (id == null ? "unregistered" : id) + "]";
    }
}
