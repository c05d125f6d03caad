// Stand-in for NeoForge's on/off attribute: a value of 0 or 1 (any positive value counts as on).
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class BooleanAttribute extends Attribute {
    public BooleanAttribute(String descriptionId, boolean defaultValue) {
        super(descriptionId, defaultValue ? 1.0 : 0.0);
    }

    @Override
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) {
            return 0.0;
        }
        return value > 0.0 ? 1.0 : 0.0;
    }
}
