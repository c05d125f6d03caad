// Stand-in for Minecraft's living entity: health, absorption, attributes, effects, the damage pipeline and death.
package net.minecraft.world.entity;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.impl.SkillHost;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    /** Active effects, keyed by the effect itself (holders for one effect may be different objects). */
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration = 10;
    protected float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float attackAnim;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private boolean fallFlying;
    private boolean sleeping;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(createDefaultAttributes(type), this::supportsExtraAttribute,
                this::onAttributeUpdated);
        this.health = getMaxHealth();
    }

    /** The attributes every living entity has, then this type's defaults over them. */
    protected Map<Holder<Attribute>, Double> createDefaultAttributes(EntityType<?> type) {
        Map<Holder<Attribute>, Double> map = new LinkedHashMap<>();
        map.put(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.value().getDefaultValue());
        map.put(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        map.put(Attributes.MOVEMENT_SPEED, Attributes.MOVEMENT_SPEED.value().getDefaultValue());
        map.put(Attributes.ARMOR, 0.0);
        map.put(Attributes.ARMOR_TOUGHNESS, 0.0);
        map.put(Attributes.MAX_ABSORPTION, 0.0);
        map.put(Attributes.SCALE, 1.0);
        map.put(Attributes.GRAVITY, Attributes.GRAVITY.value().getDefaultValue());
        map.put(Attributes.SAFE_FALL_DISTANCE, 3.0);
        map.put(Attributes.STEP_HEIGHT, 0.6);
        map.putAll(type.getDefaultAttributes());
        return map;
    }

    /** Attributes outside the vanilla list (those of the skills mod and NeoForge) exist on every living entity. */
    protected boolean supportsExtraAttribute(Holder<Attribute> attribute) {
        return !Attributes.VANILLA.contains(attribute);
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (attributes == null) {
            return;
        }
        if (instance.getAttribute() == Attributes.MAX_HEALTH) {
            float max = getMaxHealth();
            if (health > max) {
                health = max;
            }
        } else if (instance.getAttribute() == Attributes.SCALE) {
            setBoundingBox(makeBoundingBox());
        }
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    /** The size factor from the scale attribute. */
    public float getScale() {
        if (attributes == null) {
            return 1.0F;
        }
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public float getBbWidth() {
        return super.getBbWidth() * getScale();
    }

    @Override
    public float getBbHeight() {
        return super.getBbHeight() * getScale();
    }

    @Override
    public float getEyeHeight() {
        return super.getEyeHeight() * getScale();
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // NeoForge fires a heal event that can change or cancel the amount before healing. This
        // stub fires no event and adds the amount directly.
        float current = getHealth();
        if (current > 0.0F) {
            setHealth(current + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, Float.isNaN(amount) ? 0.0F : amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isDead() {
        return dead;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        // Returns a copied snapshot, where Minecraft returns a live view of the active effects.
        return Collections.unmodifiableCollection(new ArrayList<>(activeEffects.values()));
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        // Accepts every effect here. Minecraft refuses some, such as poison and regeneration on
        // undead. NeoForge also fires an applicable-effect event, which this stub never posts.
        return true;
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * Asks the entity's skills first (a refusal keeps the effect off), then adds the effect or merges it with the
     * one already active (a higher amplifier or a longer duration wins).
     */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        Changeable<MobEffectInstance> changeable = Changeable.of(instance);
        if (!level().isClientSide() && !SkillHost.onEffectAdded(this, source, changeable)) {
            return false;
        }
        MobEffectInstance effect = changeable.get();
        if (effect == null) {
            return false;
        }
        MobEffectInstance current = activeEffects.get(effect.getEffect().value());
        if (current == null) {
            MobEffectInstance added = new MobEffectInstance(effect);
            activeEffects.put(effect.getEffect().value(), added);
            onEffectAdded(added);
            return true;
        }
        int oldAmplifier = current.getAmplifier();
        if (current.update(effect)) {
            if (current.getAmplifier() != oldAmplifier) {
                effect.getEffect().value().removeAttributeModifiers(this);
                effect.getEffect().value().addAttributeModifiers(this, current.getAmplifier());
            }
            return true;
        }
        return false;
    }

    /** Puts an effect on regardless of skills and merging, replacing any current one. */
    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = activeEffects.remove(instance.getEffect().value());
        if (old != null) {
            onEffectRemoved(old);
        }
        MobEffectInstance added = new MobEffectInstance(instance);
        activeEffects.put(instance.getEffect().value(), added);
        onEffectAdded(added);
    }

    protected void onEffectAdded(MobEffectInstance instance) {
        instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
        instance.onEffectStarted(this);
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(this);
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed != null) {
            onEffectRemoved(removed);
            return true;
        }
        return false;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (activeEffects.get(effect) != instance) {
                continue;
            }
            if (!instance.tick(this)) {
                if (activeEffects.get(effect) == instance) {
                    activeEffects.remove(effect);
                    onEffectRemoved(instance);
                }
            }
        }
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    // ---- combat memory ----

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = tickCount;
    }

    // ---- the damage pipeline ----

    /**
     * Runs, in order: invulnerability time, LivingIncomingDamageEvent, the victim's skills (onBeingDamaged,
     * onTakenDamage), the attacker's skills (onDamageEntity), resistance, LivingDamageEvent.Pre, absorption,
     * health, LivingDamageEvent.Post, and at zero health LivingDeathEvent and death.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isInvulnerableTo(source) || isDeadOrDying() || isRemoved()) {
            return false;
        }
        boolean bypassesCooldown = source.is(DamageTypeTags.BYPASSES_COOLDOWN);
        float dealt = amount;
        boolean partial = false;
        if (!bypassesCooldown && invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
            partial = true;
        }

        DamageContainer container = new DamageContainer(source, amount);
        if (partial) {
            container.setNewDamage(dealt);
            container.setReduction(DamageContainer.Reduction.INVULNERABILITY, amount - dealt);
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container));
        if (incoming.isCanceled()) {
            return false;
        }
        dealt = container.getNewDamage();

        if (!SkillHost.onBeingDamaged(this, source, dealt)) {
            return false;
        }
        Changeable<Float> changeable = Changeable.of(dealt);
        if (!SkillHost.onTakenDamage(this, source, changeable)) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker
                && !SkillHost.onDamageEntity(attacker, this, source, changeable)) {
            return false;
        }
        dealt = changeable.get() == null ? 0.0F : changeable.get();
        container.setNewDamage(dealt);

        if (!bypassesCooldown) {
            lastHurt = amount;
            if (!partial) {
                invulnerableTime = container.getPostAttackInvulnerabilityTicks();
                hurtDuration = 10;
                hurtTime = hurtDuration;
            }
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }

        actuallyHurt(container);

        Entity direct = source.getDirectEntity();
        if (!partial && direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            if (dx * dx + dz * dz > 1.0E-8) {
                knockback(0.4, dx, dz);
            }
        }

        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Resistance, LivingDamageEvent.Pre, absorption, health, LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageContainer container) {
        // Armor, armor toughness and enchantment protection are never applied in this stub, unlike
        // Minecraft, so only resistance and absorption lower the damage.
        DamageSource source = container.getSource();
        float before = Math.max(0.0F, container.getNewDamage());
        float afterEffects = getDamageAfterMagicAbsorb(source, before);
        container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, before - afterEffects);
        container.setNewDamage(afterEffects);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0F, container.getNewDamage());
        float absorbed = Math.min(damage, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        container.setReduction(DamageContainer.Reduction.ABSORPTION, absorbed);
        float toHealth = damage - absorbed;
        if (toHealth > 0.0F) {
            setHealth(getHealth() - toHealth);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    /** Resistance lowers damage by a fifth per level, unless the damage bypasses it. */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS) || source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            return amount;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            int level = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
        }
        return amount;
    }

    /** Death: LivingDeathEvent (cancelable), then the entity is dead and is removed after its death animation. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (event.isCanceled()) {
            return;
        }
        if (!isDeadOrDying()) {
            return;
        }
        dead = true;
        setPose(Pose.DYING);
        SkillHost.onDeath(this);
        onDeath(source);
    }

    /** Called once after death is final. */
    protected void onDeath(DamageSource source) {
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    protected void checkFallDamage(float distance) {
        if (hasEffect(MobEffects.SLOW_FALLING)) {
            return;
        }
        // Jump boost and the fall damage multiplier are ignored here. Minecraft applies both when
        // it computes fall damage.
        float damage = (float) Math.ceil(distance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE));
        if (damage > 0.0F) {
            hurt(damageSources().fall(), damage);
        }
    }

    @Override
    protected double getDefaultGravity() {
        double gravity = getAttributeValue(Attributes.GRAVITY);
        if (getDeltaMovement().y < 0 && hasEffect(MobEffects.SLOW_FALLING)) {
            gravity = Math.min(gravity, 0.01);
        }
        return gravity;
    }

    public void knockback(double strength, double x, double z) {
        // NeoForge posts a knockback event that can change or cancel the push. This stub posts
        // none.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z);
        if (push.lengthSqr() > 1.0E-7) {
            push = push.normalize().scale(strength);
        }
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    // ---- hands and poses ----

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return offHandItem;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public HumanoidArm getMainArm() {
        // Fixed to the right arm here. In Minecraft a mob or player can have a left main arm.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swingTime = -1;
        swinging = true;
        swingingArm = hand;
    }

    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            // The swing always lasts six ticks here. Minecraft lengthens or shortens it with
            // mining fatigue and haste.
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
        setPose(fallFlying ? Pose.FALL_FLYING : Pose.STANDING);
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void startSleeping() {
        sleeping = true;
        setPose(Pose.SLEEPING);
    }

    public void stopSleeping() {
        sleeping = false;
        setPose(Pose.STANDING);
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        this.yBodyRot = yRot;
        this.yHeadRot = yRot;
    }

    @Override
    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yHeadRot : (float) lerp(partialTick, yHeadRotO, yHeadRot);
    }

    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other);
    }

    // ---- saving ----

    // ---- tick ----

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        double oldX = getX();
        double oldZ = getZ();
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        updateSwingTime();
        double dx = getX() - oldX;
        double dz = getZ() - oldZ;
        walkAnimation.update((float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0), 0.4F);
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects();
        if (!level().isClientSide()) {
            SkillHost.tick(this);
        }
        aiStep();
    }

    /** Per-tick behaviour of subclasses (mob AI, player upkeep). */
    protected void aiStep() {
    }
}
