/*
 * Puts the server-side player owner into spectator mode and back as a toggle, saving the prior
 * game mode in the skill instance's tag so that toggling off restores it. The single mode,
 * Absolute Denial, writes an expiry game time into the same tag. While the world time is below
 * that expiry, incoming damage is zeroed and playerTick plays a hum every 40 ticks. Outside that
 * window, a slotted skill cancels half of all hits at random. Damage tagged as bypassing
 * invulnerability skips both checks, and forgetting the skill while inside runs the toggle-off
 * path.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.unique;

import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

public class LiminalitySkill extends Skill implements PlayerTickingSkill {
    /**
     * Tag key holding the saved game mode's name; its presence together with spectator mode is
     * what counts as being in liminal space.
     */
    private static final String PREVIOUS_GAME_TYPE = "LiminalityPreviousGameType";
    /**
     * Tag key holding the absolute game time at which Absolute Denial ends; an absent key reads as
     * 0, so no window is active.
     */
    private static final String DENIAL_EXPIRY = "AbsoluteDenialExpiry";

    public LiminalitySkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getMaxMastery() {
        return 500;
    }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Liminality", 0xFFE3A0, 0xA46B16, true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/liminality.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("An anomaly born from rejection. The untethered ghost wandering the margins of reality.", 0xE8BF62);
    }

    /**
     * Both conditions are needed, so a player who is a spectator by other means, with no saved
     * mode, does not count as inside.
     */
    private static boolean isInLiminalSpace(ManasSkillInstance instance, LivingEntity entity) {
        return entity.isSpectator() && instance.getOrCreateTag().contains(PREVIOUS_GAME_TYPE);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Any non-negative mastery passes, and the liminal check also lets a player who is already
        // inside toggle back out.
        return isInLiminalSpace(instance, entity) || instance.getMastery() >= 0.0d;
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The liminal check short-circuits before the superclass check, so a player inside can
        // still reach the skill to leave.
        return isInLiminalSpace(instance, entity) || (instance.getMastery() >= 0.0d && super.canInteractSkill(instance, entity));
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return isInLiminalSpace(instance, entity) || (instance.getMastery() >= 0.0d && super.canActivateSkill(instance, entity, mode));
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Liminality mastered. Evolution step unlocked: Acquire Terminus.")
                    .withStyle(style -> style.withColor(0xD49424).withBold(true)), true);
        }
        super.onSkillMastered(instance, entity);
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            CompoundTag tag = instance.getOrCreateTag();
            // The mode is saved only when missing, so toggling on twice cannot overwrite the real
            // mode with spectator.
            if (!tag.contains(PREVIOUS_GAME_TYPE)) {
                tag.putString(PREVIOUS_GAME_TYPE, player.gameMode.getGameModeForPlayer().getName());
            }

            SkillShows.liminalShift(player, true);
            player.setGameMode(GameType.SPECTATOR);
            player.displayClientMessage(Component.literal("Entered Liminal Space.")
                    .withStyle(style -> style.withColor(0xD49424).withItalic(true)), true);
            instance.markDirty();
        }
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            CompoundTag tag = instance.getOrCreateTag();
            if (tag.contains(PREVIOUS_GAME_TYPE)) {
                String previous = tag.getString(PREVIOUS_GAME_TYPE);
                // Unknown names fall back to survival, and the null check below also maps a null
                // result to survival.
                GameType previousType = GameType.byName(previous, GameType.SURVIVAL);
                if (previousType == null) {
                    previousType = GameType.SURVIVAL;
                }
                player.setGameMode(previousType);
                tag.remove(PREVIOUS_GAME_TYPE);
            } else if (player.isSpectator()) {
                player.setGameMode(GameType.SURVIVAL);
            }

            SkillShows.liminalShift(player, false);
            player.displayClientMessage(Component.literal("Exited Liminal Space.")
                    .withStyle(style -> style.withColor(0xA46B16).withItalic(true)), true);
            instance.markDirty();
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // The superclass runs first, then toggle-off restores the saved mode and removes its key,
        // so no stale key survives the skill.
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player && isInLiminalSpace(instance, player)) {
            onToggleOff(instance, player);
        }
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // One mode, index 0, which getModeId names absolute_denial.
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "absolute_denial";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        return super.getModeName(instance, mode).copy()
                .withStyle(style -> style.withColor(0xD49424).withBold(true));
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player && !instance.onCoolDown(mode)) {
            // Example: used at game time 1000, the expiry becomes 1400 when mastered and 1200
            // otherwise.
            long durationTicks = instance.isMastered(player) ? 400L : 200L;
            long currentTick = player.level().getGameTime();
            instance.getOrCreateTag().putLong(DENIAL_EXPIRY, currentTick + durationTicks);
            // The cooldown is set on the same mode index that the onCoolDown check above tests, so
            // the next press is refused until it clears.
            instance.setCoolDown(30, mode);
            instance.addMasteryPoint(player);
            instance.markDirty();
            SkillShows.denialOn(player);
            player.displayClientMessage(Component.literal("Absolute Denial Active!")
                    .withStyle(style -> style.withColor(0xE8BF62).withBold(true)), true);
        }
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer entity) {
        long currentTick = entity.level().getGameTime();
        // The hum plays only on multiples of 40 before expiry. For an expiry of 1200 it plays at
        // 1040, 1080 and so on up to 1160, but not at 1200 itself.
        if (currentTick < instance.getOrCreateTag().getLong(DENIAL_EXPIRY) && currentTick % 40L == 0L) {
            SkillShows.denialHum(entity);
        }
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide()) {
            // On the client the amount is left untouched and true is returned.
            return true;
        }
        // Sources tagged to bypass invulnerability go straight to the superclass, past both denial
        // and dodge.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.onTakenDamage(instance, owner, source, amount);
        }

        long currentTick = owner.level().getGameTime();
        // The comparison is strict, so at the expiry tick itself damage is no longer blocked.
        if (currentTick < instance.getOrCreateTag().getLong(DENIAL_EXPIRY)) {
            SkillShows.denialBlock(owner);
            amount.set(0.0f);
            return false;
        }

        // The dodge applies only while the skill is in a slot. nextFloat is in [0,1), so below 0.5
        // gives a 50% chance regardless of mastery.
        if (isInSlot(owner, instance) && owner.getRandom().nextFloat() < 0.5f) {
            SkillShows.liminalDodge(owner);
            if (owner instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Liminality Dodged!")
                        .withStyle(style -> style.withColor(0xD49424).withItalic(true)), true);
            }
            amount.set(0.0f);
            return false;
        }

        return super.onTakenDamage(instance, owner, source, amount);
    }
}
