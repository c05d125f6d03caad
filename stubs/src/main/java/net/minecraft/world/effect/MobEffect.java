// Stand-in for Minecraft's mob effect: a category, a colour and the attribute modifiers it applies per level.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final List<AttributeTemplate> attributeModifiers = new ArrayList<>();
    private String descriptionId;

    /**
     * The colour argument is dropped here, while vanilla stores it for getColor and particle
     * tinting.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    /** Set by the registry when the effect gets its id. */
    public void setDescriptionId(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String getDescriptionId() {
        return descriptionId != null ? descriptionId : "effect.unregistered." + getClass().getSimpleName();
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                          AttributeModifier.Operation operation) {
        attributeModifiers.add(new AttributeTemplate(attribute, id, amount, operation));
        return this;
    }

    /** Called every tick while active, when {@link #shouldApplyEffectTickThisTick} says so; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (AttributeTemplate template : attributeModifiers) {
            AttributeInstance instance = entity.getAttribute(template.attribute());
            if (instance != null) {
                instance.addOrUpdateTransientModifier(template.create(amplifier));
            }
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (AttributeTemplate template : attributeModifiers) {
            AttributeInstance instance = entity.getAttribute(template.attribute());
            if (instance != null) {
                instance.removeModifier(template.id());
            }
        }
    }

    public record AttributeTemplate(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                    AttributeModifier.Operation operation) {
        public AttributeModifier create(int amplifier) {
            return new AttributeModifier(id, amount * (amplifier + 1), operation);
        }
    }
}
