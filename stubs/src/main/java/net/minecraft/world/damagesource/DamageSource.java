// Stand-in for Minecraft's damage source: a damage type with the causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    /** Barrier and resistance bypass levels that the skills mod adds to damage sources. */
    private float barrierBypassLevel;
    private float resistanceBypassLevel;
    /** The skill instance that dealt this damage (the skills mod adds it to damage sources); null for other damage. */
    private io.github.manasmods.manascore.skill.api.ManasSkillInstance abilityInstance;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    /** The entity responsible (the shooter of an arrow, the caster of a spell). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that struck (the arrow itself, or the attacker in melee). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.unwrapKey().map(k -> k.location().equals(key.location())).orElse(false);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag) || type.unwrapKey().map(k -> tag.contains(k.location())).orElse(false);
    }

    public void tensura$setBarrierBypassLevel(float level) {
        this.barrierBypassLevel = level;
    }

    public void tensura$setResistanceBypassLevel(float level) {
        this.resistanceBypassLevel = level;
    }

    public void tensura$setAbilityInstance(io.github.manasmods.manascore.skill.api.ManasSkillInstance instance) {
        this.abilityInstance = instance;
    }

    public io.github.manasmods.manascore.skill.api.ManasSkillInstance tensura$getAbilityInstance() {
        return abilityInstance;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
