// Stand-in for Minecraft's attribute instance: a base value plus modifiers keyed by id, computed by operation.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Computes the value as Minecraft's attribute instance does, but setDirty skips a null onDirty
 * callback, whereas Minecraft calls its callback without checking for null.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private double cachedValue;
    private boolean dirty = true;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            setDirty();
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(modifiers.values()));
    }

    public List<AttributeModifier> getModifiersOrEmpty(AttributeModifier.Operation operation) {
        List<AttributeModifier> list = new ArrayList<>();
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == operation) {
                list.add(modifier);
            }
        }
        return list;
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
        setDirty();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        permanent.remove(modifier.id());
        setDirty();
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier.id());
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        permanent.add(modifier.id());
        setDirty();
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        if (modifiers.remove(id) != null) {
            setDirty();
            return true;
        }
        return false;
    }

    public void removeModifiers() {
        if (!modifiers.isEmpty()) {
            modifiers.clear();
            permanent.clear();
            setDirty();
        }
    }

    /** Modifiers added as permanent (kept when the entity is saved). */
    public Set<AttributeModifier> getPermanentModifiers() {
        Set<AttributeModifier> set = new java.util.LinkedHashSet<>();
        for (ResourceLocation id : permanent) {
            AttributeModifier modifier = modifiers.get(id);
            if (modifier != null) {
                set.add(modifier);
            }
        }
        return set;
    }

    /** Copies base value and permanent modifiers from another instance (used on respawn). */
    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        permanent.clear();
        for (AttributeModifier modifier : other.getPermanentModifiers()) {
            modifiers.put(modifier.id(), modifier);
            permanent.add(modifier.id());
        }
        setDirty();
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double base = baseValue;
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_VALUE)) {
            base += modifier.amount();
        }
        double value = base;
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            value += base * modifier.amount();
        }
        for (AttributeModifier modifier : getModifiersOrEmpty(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            value *= 1.0 + modifier.amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    private void setDirty() {
        dirty = true;
        if (onDirty != null) {
            onDirty.accept(this);
        }
    }

    @Override
    public String toString() {
        return attribute.value().getDescriptionId() + "=" + getValue() + " (base " + baseValue + ", "
                + modifiers.size() + " modifiers)";
    }
}
