// Stand-in for ManasCore's skill registry: the registrar of skills.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;

public final class SkillRegistry {
    public static final ResourceLocation REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("manascore", "skills");
    public static final Registrar<ManasSkill> SKILLS = new Registrar<>(REGISTRY_ID);

    static {
        // The skills mod's own skills join the registry as soon as it exists.
        io.github.manasmods.tensura.registry.skill.TensuraSkillsHost.init();
    }
}
