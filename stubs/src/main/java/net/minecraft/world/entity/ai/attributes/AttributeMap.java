// Stand-in for Minecraft's attribute map: the attribute instances one living entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, Double> defaults;
    private final Predicate<Holder<Attribute>> extraSupported;
    private final Consumer<AttributeInstance> onDirty;

    /**
     * @param defaults       the attributes the entity always has, with their base values
     * @param extraSupported attributes outside the defaults that the entity has as well (made on first use)
     * @param onDirty        called whenever an instance's value may have changed
     */
    public AttributeMap(Map<Holder<Attribute>, Double> defaults, Predicate<Holder<Attribute>> extraSupported,
                        Consumer<AttributeInstance> onDirty) {
        this.defaults = new LinkedHashMap<>(defaults);
        this.extraSupported = extraSupported;
        this.onDirty = onDirty;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute) || defaults.containsKey(attribute)
                || (extraSupported != null && extraSupported.test(attribute));
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance != null) {
            return instance;
        }
        if (!hasAttribute(attribute)) {
            return null;
        }
        instance = new AttributeInstance(attribute, onDirty);
        instances.put(attribute, instance);
        Double base = defaults.get(attribute);
        if (base != null) {
            instance.setBaseValue(base);
        }
        return instance;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    /** The instances made so far (every default plus any extra one used). */
    public Collection<AttributeInstance> getInstances() {
        for (Holder<Attribute> attribute : defaults.keySet()) {
            getInstance(attribute);
        }
        return instances.values();
    }

    /** Instances whose value differs from the base value, or that carry modifiers. */
    public List<AttributeInstance> getChanged() {
        List<AttributeInstance> list = new ArrayList<>();
        for (AttributeInstance instance : getInstances()) {
            if (!instance.getModifiers().isEmpty()) {
                list.add(instance);
            }
        }
        return list;
    }

    /** Copies base values and permanent modifiers of another map (used on respawn). */
    public void assignPermanentModifiers(AttributeMap other) {
        for (AttributeInstance theirs : other.getInstances()) {
            AttributeInstance mine = getInstance(theirs.getAttribute());
            if (mine != null) {
                mine.replaceFrom(theirs);
            }
        }
    }
}
