// Stand-in for Minecraft's damage source: a damage type with the causing and direct entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;
    /** Barrier and resistance bypass levels that the skills mod adds to damage sources. */
    private float barrierBypassLevel;
    private float resistanceBypassLevel;
    /** The skill instance that dealt this damage (the skills mod adds it to damage sources); null for other damage. */
    private io.github.manasmods.manascore.skill.api.ManasSkillInstance abilityInstance;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public DamageType type() {
        return type.value();
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    public float getFoodExhaustion() {
        return type.value().exhaustion();
    }

    /** The entity responsible (the shooter of an arrow, the caster of a spell). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that struck (the arrow itself, or the attacker in melee). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    public Vec3 getSourcePosition() {
        if (damageSourcePosition != null) {
            return damageSourcePosition;
        }
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.unwrapKey().map(k -> k.location().equals(key.location())).orElse(false);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag) || type.unwrapKey().map(k -> tag.contains(k.location())).orElse(false);
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player player && player.isCreative();
    }

    public void tensura$setBarrierBypassLevel(float level) {
        this.barrierBypassLevel = level;
    }

    public float tensura$getBarrierBypassLevel() {
        return barrierBypassLevel;
    }

    public void tensura$setResistanceBypassLevel(float level) {
        this.resistanceBypassLevel = level;
    }

    public float tensura$getResistanceBypassLevel() {
        return resistanceBypassLevel;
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
