package com.selvevel.dogshitskillsofdoomanddespair.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side per-tick hook for skills.
 */
public interface PlayerTickingSkill {
    /** Called on the server tick for the player holding the skill. */
    void playerTick(ManasSkillInstance instance, ServerPlayer player);
}
