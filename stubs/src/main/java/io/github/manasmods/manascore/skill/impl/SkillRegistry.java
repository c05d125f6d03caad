// Stand-in for ManasCore's skill registry: the registrar of skills and the skill tags.
package io.github.manasmods.manascore.skill.impl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class SkillRegistry {
    public static final ResourceLocation REGISTRY_ID = ResourceLocation.fromNamespaceAndPath("manascore", "skills");
    public static final Registrar<ManasSkill> SKILLS = new Registrar<>(REGISTRY_ID);

    /** Skill tags: tag id -> skill ids in it. */
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new HashMap<>();

    static {
        // The skills mod's own skills join the registry as soon as it exists.
        io.github.manasmods.tensura.registry.skill.TensuraSkillsHost.init();
    }

    private SkillRegistry() {
    }

    public static synchronized void addToTag(TagKey<ManasSkill> tag, ResourceLocation skillId) {
        TAGS.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>()).add(skillId);
    }

    public static synchronized void removeFromTag(TagKey<ManasSkill> tag, ResourceLocation skillId) {
        Set<ResourceLocation> ids = TAGS.get(tag.location());
        if (ids != null) ids.remove(skillId);
    }

    public static synchronized boolean isInTag(ManasSkill skill, TagKey<ManasSkill> tag) {
        if (skill == null || tag == null) return false;
        ResourceLocation id = skill.getRegistryName();
        Set<ResourceLocation> ids = TAGS.get(tag.location());
        return id != null && ids != null && ids.contains(id);
    }
}
