// Stand-in for Tensura's skill tags (skills that can't be plundered); membership kept by the skill registry.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class TensuraSkillTags {
    public static final TagKey<ManasSkill> NO_PLUNDERING = TagKey.create(
            ResourceKey.createRegistryKey(SkillRegistry.REGISTRY_ID),
            ResourceLocation.fromNamespaceAndPath("tensura", "no_plundering"));
}
