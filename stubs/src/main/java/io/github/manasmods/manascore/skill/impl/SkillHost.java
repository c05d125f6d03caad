// Stand-in for the skills mod's host side: the per-entity skill tick, damage/effect hooks and the skill keys.
package io.github.manasmods.manascore.skill.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * What the skills mod does around the skills: it ticks them, runs their damage and effect hooks, and turns
 * key presses into hook calls. Static entry points, called by the living entity stand-in and the launcher
 * (see /work/notes/H5-API.md). Client-side entities are skipped: the server side owns skill state.
 */
public final class SkillHost {
    /** A key held down for a skill. */
    static final class Hold {
        final ManasSkillInstance instance;
        final int mode;
        final int keyNumber;
        int heldTicks;

        Hold(ManasSkillInstance instance, int mode, int keyNumber) {
            this.instance = instance;
            this.mode = mode;
            this.keyNumber = keyNumber;
        }
    }

    private static boolean client(Entity entity) {
        return entity == null || entity.level() == null || entity.level().isClientSide();
    }

    // ---- tick -------------------------------------------------------------------------------

    /**
     * One game tick of the entity's skills: onTick for skills whose canTick is true, onHeld for held keys,
     * and every 20 ticks one second off each cooldown and each temporary skill's remaining time (a
     * temporary skill whose time runs out is forgotten).
     */
    public static void tick(LivingEntity entity) {
        if (client(entity)) return;
        SkillStorage storage = SkillStorage.existing(entity);
        if (storage == null) return;
        for (ManasSkillInstance instance : storage.snapshot()) {
            if (!isHeld(storage, instance)) continue;
            ManasSkill skill = instance.getSkill();
            if (skill.canTick(instance, entity)) {
                skill.onTick(instance, entity);
            }
        }

        List<Hold> holds;
        synchronized (storage) {
            holds = new ArrayList<>(storage.holds.values());
        }
        for (Hold hold : holds) {
            if (!isHeld(storage, hold.instance)) {
                synchronized (storage) {
                    storage.holds.remove(hold.instance.getSkillId());
                }
                continue;
            }
            hold.heldTicks++;
            hold.instance.getSkill().onHeld(hold.instance, entity, hold.heldTicks, hold.mode);
        }

        storage.tickCounter++;
        if (storage.tickCounter >= 20) {
            storage.tickCounter = 0;
            for (ManasSkillInstance instance : storage.snapshot()) {
                if (!isHeld(storage, instance)) continue;
                instance.decreaseCoolDowns();
                if (instance.isTemporarySkill() && instance.decreaseRemoveTime()) {
                    storage.forgetSkill(instance);
                }
            }
        }
    }

    private static boolean isHeld(SkillStorage storage, ManasSkillInstance instance) {
        return storage.getSkill(instance.getSkillId()).orElse(null) == instance;
    }

    /** The learned instances whose passive hooks run (negative mastery = held but not learned). */
    private static List<ManasSkillInstance> active(LivingEntity entity) {
        List<ManasSkillInstance> list = new ArrayList<>();
        SkillStorage storage = SkillStorage.existing(entity);
        if (storage == null) return list;
        for (ManasSkillInstance instance : storage.snapshot()) {
            if (instance.getMastery() >= 0.0D) list.add(instance);
        }
        return list;
    }

    // ---- damage and effect hooks -------------------------------------------------------------

    /** Before a hit lands: each of the victim's skills' onBeingDamaged; false cancels the hit. */
    public static boolean onBeingDamaged(LivingEntity victim, DamageSource source, float amount) {
        if (client(victim)) return true;
        SkillStorage storage = SkillStorage.existing(victim);
        if (storage == null) return true;
        for (ManasSkillInstance instance : active(victim)) {
            boolean go = instance.getSkill().onBeingDamaged(instance, victim, source, amount);
            if (!go) return false;
        }
        return true;
    }

    /** The victim takes the hit: each skill's onTakenDamage may change the amount; false cancels. */
    public static boolean onTakenDamage(LivingEntity victim, DamageSource source, Changeable<Float> amount) {
        if (client(victim)) return true;
        SkillStorage storage = SkillStorage.existing(victim);
        if (storage == null) return true;
        for (ManasSkillInstance instance : active(victim)) {
            boolean go = instance.getSkill().onTakenDamage(instance, victim, source, amount);
            if (!go) return false;
        }
        return true;
    }

    /** The attacker hits the target: each of the attacker's skills' onDamageEntity; false cancels. */
    public static boolean onDamageEntity(LivingEntity attacker, LivingEntity target, DamageSource source,
                                         Changeable<Float> amount) {
        if (attacker == null || client(attacker)) return true;
        SkillStorage storage = SkillStorage.existing(attacker);
        if (storage == null) return true;
        for (ManasSkillInstance instance : active(attacker)) {
            boolean go = instance.getSkill().onDamageEntity(instance, attacker, target, source, amount);
            if (!go) return false;
        }
        return true;
    }

    /** An effect is about to be added: each skill's onEffectAdded; false refuses the effect. */
    public static boolean onEffectAdded(LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        if (client(entity)) return true;
        SkillStorage storage = SkillStorage.existing(entity);
        if (storage == null) return true;
        for (ManasSkillInstance instance : active(entity)) {
            boolean go = instance.getSkill().onEffectAdded(instance, entity, source, effect);
            if (!go) return false;
        }
        return true;
    }

    /** After a respawn: each skill's onRespawn (the storage is kept by UUID, so it carries over). */
    public static void onRespawn(ServerPlayer player, boolean conqueredEnd) {
        SkillStorage storage = SkillStorage.of(player);
        synchronized (storage) {
            storage.holds.clear();
        }
        for (ManasSkillInstance instance : storage.snapshot()) {
            instance.getSkill().onRespawn(instance, player, conqueredEnd);
        }
    }

    /** On death: keys held are let go without firing. */
    public static void onDeath(LivingEntity entity) {
        SkillStorage storage = SkillStorage.existing(entity);
        if (storage == null) return;
        synchronized (storage) {
            storage.holds.clear();
        }
    }

    // ---- learning, forgetting, mastery ---------------------------------------------------------

    /** Learns as the game does (UNLOCK_SKILL, canLearnSkill, onLearnSkill). Returns "ok" or why not. */
    public static String learn(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillStorage.of(entity);
        if (storage.hasSkill(skill)) return "already learned";
        return storage.learnSkill(learningInstance(entity, skill)) ? "ok" : "refused";
    }

    /** Learns as an operator grant does: the UNLOCK_SKILL event still decides, canLearnSkill is not asked. */
    public static String grant(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillStorage.of(entity);
        if (storage.hasSkill(skill)) return "already learned";
        return storage.grantSkill(learningInstance(entity, skill)) ? "ok" : "refused";
    }

    private static ManasSkillInstance learningInstance(LivingEntity entity, ManasSkill skill) {
        return skill instanceof TensuraSkill tensura ? tensura.createLearningInstance(entity) : skill.createDefaultInstance();
    }

    /** Forgets the skill (onForgetSkill) and takes it out of the ability slots. */
    public static String forget(LivingEntity entity, ManasSkill skill) {
        return SkillStorage.of(entity).forgetSkill(skill) ? "ok" : "not learned";
    }

    /** Raises mastery to the maximum (onSkillMastered once, when it was below). */
    public static String master(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillStorage.of(entity);
        ManasSkillInstance instance = storage.getSkill(skill).orElse(null);
        if (instance == null) return "not learned";
        double missing = skill.getMaxMastery() - instance.getMastery();
        if (missing <= 0) return "already mastered";
        instance.addMasteryPoint(entity, missing);
        return "ok";
    }

    // ---- keys ---------------------------------------------------------------------------------

    /** The ability slot holding the skill, or -1. */
    public static int slotOf(LivingEntity entity, ManasSkill skill) {
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        for (AbilitySlot slot : ability.getAbilitySlots()) {
            if (slot.getSkill() == skill) return slot.getIndex();
        }
        return -1;
    }

    /** Presses the skill's key with the key number of its slot (0 when not slotted). */
    public static String press(LivingEntity entity, ManasSkill skill, int mode) {
        return press(entity, skill, mode, Math.max(0, slotOf(entity, skill)));
    }

    /**
     * A key press: canInteractSkill, canActivateSkill, the ACTIVATE_SKILL event (anything but pass
     * cancels), then onPressed, which checks the mode's cooldown itself. Returns "ok" or why it was refused.
     */
    public static String press(LivingEntity entity, ManasSkill skill, int mode, int keyNumber) {
        if (client(entity)) return "client side";
        SkillStorage storage = SkillStorage.of(entity);
        ManasSkillInstance instance = storage.getSkill(skill).orElse(null);
        if (instance == null) return "not learned";
        if (!skill.canInteractSkill(instance, entity)) return "cannot be used now";
        if (!skill.canActivateSkill(instance, entity, mode)) return "cannot be activated now";
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        EventResult result = SkillEvents.ACTIVATE_SKILL.invoker().activateSkill(changeable, entity, keyNumber, mode);
        if (result.interruptsFurtherEvaluation() || changeable.get() == null) return "cancelled";
        instance = changeable.get();
        instance.getSkill().onPressed(instance, entity, keyNumber, mode);
        return "ok";
    }

    /** Presses the key and keeps it held: each tick then calls onHeld until {@link #release}. */
    public static String startHold(LivingEntity entity, ManasSkill skill, int mode) {
        return startHold(entity, skill, mode, Math.max(0, slotOf(entity, skill)));
    }

    public static String startHold(LivingEntity entity, ManasSkill skill, int mode, int keyNumber) {
        String pressed = press(entity, skill, mode, keyNumber);
        if (!pressed.equals("ok")) return pressed;
        SkillStorage storage = SkillStorage.of(entity);
        ManasSkillInstance instance = storage.getSkill(skill).orElse(null);
        if (instance == null) return "forgotten on press";
        synchronized (storage) {
            storage.holds.put(instance.getSkillId(), new Hold(instance, mode, keyNumber));
        }
        return "ok";
    }

    /** Lets go of a held key: the RELEASE_SKILL event, then onRelease with the ticks it was held. */
    public static String release(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillStorage.of(entity);
        Hold hold;
        synchronized (storage) {
            hold = storage.holds.remove(skill.getRegistryName());
        }
        if (hold == null) return "not held";
        if (!isHeld(storage, hold.instance)) return "not learned";
        Changeable<ManasSkillInstance> changeable = Changeable.of(hold.instance);
        EventResult result = SkillEvents.RELEASE_SKILL.invoker()
                .releaseSkill(changeable, entity, hold.keyNumber, hold.mode, hold.heldTicks);
        if (result.interruptsFurtherEvaluation() || changeable.get() == null) return "cancelled";
        ManasSkillInstance instance = changeable.get();
        instance.getSkill().onRelease(instance, entity, hold.heldTicks, hold.keyNumber, hold.mode);
        return "ok";
    }

    /** The key currently held for the skill, or null. */
    private static Hold heldKey(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillStorage.of(entity);
        synchronized (storage) {
            return storage.holds.get(skill.getRegistryName());
        }
    }

    /**
     * The toggle key: canInteractSkill and canBeToggled, the TOGGLE_SKILL event (anything but pass
     * cancels), then isToggled flips before onToggleOn / onToggleOff (a setToggled(false) made inside the
     * hook stays). Returns "on", "off", "on, then off" (the hook turned it off) or why it was refused.
     */
    public static String toggle(LivingEntity entity, ManasSkill skill) {
        if (client(entity)) return "client side";
        SkillStorage storage = SkillStorage.of(entity);
        ManasSkillInstance instance = storage.getSkill(skill).orElse(null);
        if (instance == null) return "not learned";
        if (!skill.canInteractSkill(instance, entity)) return "cannot be used now";
        if (!skill.canBeToggled(instance, entity)) return "cannot be toggled";
        Changeable<ManasSkillInstance> changeable = Changeable.of(instance);
        EventResult result = SkillEvents.TOGGLE_SKILL.invoker().toggleSkill(changeable, entity);
        if (result.interruptsFurtherEvaluation() || changeable.get() == null) return "cancelled";
        instance = changeable.get();
        boolean on = !instance.isToggled();
        instance.setToggled(on);
        if (on) {
            instance.getSkill().onToggleOn(instance, entity);
        } else {
            instance.getSkill().onToggleOff(instance, entity);
        }
        if (!on) return "off";
        return instance.isToggled() ? "on" : "on, then off";
    }

    // ---- slots and energy ---------------------------------------------------------------------

    /** Puts a learned skill in an ability slot (canBeSlotted decides); null skill empties the slot. */
    public static String setSlot(LivingEntity entity, int slot, ManasSkill skill, int mode) {
        IAbility ability = TensuraStorages.getAbilityFrom(entity);
        if (ability.getSlot(slot) == null) return "no slot " + slot;
        if (skill == null) {
            ability.setSlot(slot, null, 0);
            return "ok";
        }
        ManasSkillInstance instance = SkillStorage.of(entity).getSkill(skill).orElse(null);
        if (instance == null) return "not learned";
        if (!skill.canBeSlotted(instance, entity, slot)) return "cannot be slotted";
        ability.setSlot(slot, skill, mode);
        return "ok";
    }

    /** Sets magicule and aura (current and maximum). */
    public static void setEnergy(Entity entity, double magicule, double aura) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMaxMagicule(magicule);
        existence.setMaxAura(aura);
        existence.setMagicule(magicule);
        existence.setAura(aura);
    }

    /** Sets EP, split evenly into magicule and aura. */
    public static void setEP(Entity entity, double ep) {
        setEnergy(entity, ep / 2.0D, ep / 2.0D);
    }

    // ---- lookups and reports ------------------------------------------------------------------

    /**
     * A skill by name: a full id ("tensura:sage", "tensuranobuenoskills:vanta"), or a path that only one
     * registered skill has ("vanta"). Null when unknown or ambiguous.
     */
    public static ManasSkill findSkill(String name) {
        if (name == null || name.isBlank()) return null;
        String text = name.trim().toLowerCase(Locale.ROOT);
        if (text.contains(":")) {
            ResourceLocation id = ResourceLocation.tryParse(text);
            return id == null ? null : SkillRegistry.SKILLS.get(id);
        }
        ManasSkill found = null;
        for (ResourceLocation id : SkillRegistry.SKILLS.getIds()) {
            if (id.getPath().equals(text)) {
                if (found != null) return null;
                found = SkillRegistry.SKILLS.get(id);
            }
        }
        return found;
    }

    /** Lines describing the entity's existence, skills, toggles, cooldowns and slots (for `status`). */
    public static List<String> describe(LivingEntity entity) {
        List<String> lines = new ArrayList<>();
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        lines.add(String.format(Locale.ROOT, "magicule %s/%s aura %s/%s EP %s",
                number(existence.getMagicule()), number(existence.getMaxMagicule()),
                number(existence.getAura()), number(existence.getMaxAura()),
                number(existence.getEP())));
        SkillStorage storage = SkillStorage.of(entity);
        for (ManasSkillInstance instance : storage.snapshot()) {
            StringBuilder line = new StringBuilder("skill ").append(instance.getSkillId())
                    .append(" mastery ").append(number(instance.getMastery()))
                    .append('/').append(instance.getSkill().getMaxMastery());
            if (instance.isMastered(entity)) line.append(" mastered");
            if (instance.isToggled()) line.append(" toggled");
            List<Integer> cooldowns = instance.getCooldownList();
            for (int mode = 0; mode < cooldowns.size(); mode++) {
                if (instance.getCoolDown(mode) > 0) {
                    line.append(" cooldown[").append(mode).append("]=").append(instance.getCoolDown(mode)).append('s');
                }
            }
            if (instance.isTemporarySkill()) line.append(" expires in ").append(instance.getRemoveTime()).append('s');
            int slot = slotOf(entity, instance.getSkill());
            if (slot >= 0) line.append(" slot ").append(slot);
            Hold hold = heldKey(entity, instance.getSkill());
            if (hold != null) line.append(" held ").append(hold.heldTicks).append(" ticks");
            lines.add(line.toString());
        }
        if (SubordinateHelper.getOwnerId(entity) != null) {
            lines.add("subordinate of " + SubordinateHelper.getOwnerId(entity));
        }
        return lines;
    }

    private static String number(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return Long.toString((long) value);
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** The entity's skills, existence and ability slots as one tag (for the player's saved data). */
    public static net.minecraft.nbt.CompoundTag save(Entity entity) {
        net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
        nbt.put("Skills", SkillStorage.of(entity).save());
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        net.minecraft.nbt.CompoundTag energy = new net.minecraft.nbt.CompoundTag();
        energy.putDouble("Magicule", existence.getMagicule());
        energy.putDouble("MaxMagicule", existence.getMaxMagicule());
        energy.putDouble("Aura", existence.getAura());
        energy.putDouble("MaxAura", existence.getMaxAura());
        nbt.put("Existence", energy);
        net.minecraft.nbt.ListTag slots = new net.minecraft.nbt.ListTag();
        for (AbilitySlot slot : TensuraStorages.getAbilityFrom(entity).getAbilitySlots()) {
            net.minecraft.nbt.CompoundTag one = new net.minecraft.nbt.CompoundTag();
            one.putInt("Slot", slot.getIndex());
            one.putString("Skill", slot.isEmpty() ? "" : String.valueOf(slot.getSkill().getRegistryName()));
            one.putInt("Mode", slot.getMode());
            slots.add(one);
        }
        nbt.put("Slots", slots);
        return nbt;
    }

    /** Puts back what {@link #save} wrote, for the entity with that UUID. */
    public static void load(Entity entity, net.minecraft.nbt.CompoundTag nbt) {
        if (nbt.contains("Skills")) SkillStorage.of(entity).load(nbt.getCompound("Skills"));
        if (nbt.contains("Existence")) {
            net.minecraft.nbt.CompoundTag energy = nbt.getCompound("Existence");
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            existence.setMaxMagicule(energy.getDouble("MaxMagicule"));
            existence.setMaxAura(energy.getDouble("MaxAura"));
            existence.setMagicule(energy.getDouble("Magicule"));
            existence.setAura(energy.getDouble("Aura"));
        }
        if (nbt.contains("Slots")) {
            IAbility ability = TensuraStorages.getAbilityFrom(entity);
            net.minecraft.nbt.ListTag slots = nbt.getList("Slots", net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < slots.size(); i++) {
                net.minecraft.nbt.CompoundTag one = slots.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(one.getString("Skill"));
                ManasSkill skill = id == null || one.getString("Skill").isEmpty() ? null : SkillRegistry.SKILLS.get(id);
                if (ability.getSlot(one.getInt("Slot")) != null) ability.setSlot(one.getInt("Slot"), skill, one.getInt("Mode"));
            }
        }
    }

    /** Drops every entity's skills, existence and slots (a new world in the same JVM). */
    public static void clearAll() {
        SkillStorage.clearAll();
        TensuraStorages.clearAll();
    }
}
