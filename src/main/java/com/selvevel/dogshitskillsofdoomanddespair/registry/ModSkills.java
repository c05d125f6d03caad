/*
 * Registers eleven skills with SkillRegistry.SKILLS, each under an id in the tensuranobuenoskills
 * namespace, paired with a constructor reference. The registrations run as static initializers, in
 * field order, when the class is first initialized; init() exists to force that initialization
 * from startup code. Each field keeps the returned RegistrySupplier, through which other code
 * reaches the registered skill.
 */
package com.selvevel.dogshitskillsofdoomanddespair.registry;

import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.AssassinEmiya;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.NihilSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.OldestDreamSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.PrincipalSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.TerminusSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.VantaSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.GenesisSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.KingOfNoKillingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.KiritsuguSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.LiminalitySkill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import net.minecraft.resources.ResourceLocation;

/**
 * Registers the mod's skills.
 */
public class ModSkills {
    /**
     * Passing LiminalitySkill::new instead of an instance leaves construction to the registry.
     * ResourceLocation.parse throws if the string is not a valid namespace:path id, which would
     * fail class initialization and, with it, every registration in this class.
     */
    public static final RegistrySupplier<LiminalitySkill> LIMINALITY =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:liminality"),
                    LiminalitySkill::new
            );

    public static final RegistrySupplier<TerminusSkill> TERMINUS =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:terminus"),
                    TerminusSkill::new
            );

    public static final RegistrySupplier<NihilSkill> NIHIL =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:nihil"),
                    NihilSkill::new
            );

    public static final RegistrySupplier<KiritsuguSkill> KIRITSUGU =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:kiritsugu"),
                    KiritsuguSkill::new
            );

    /**
     * Ids are lowercase snake_case paths. Each must be unique within the namespace for the
     * registry to tell the skills apart.
     */
    public static final RegistrySupplier<AssassinEmiya> ASSASSIN_EMIYA =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:assassin_emiya"),
                    AssassinEmiya::new
            );

    public static final RegistrySupplier<GenesisSkill> GENESIS =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:genesis"),
                    GenesisSkill::new
            );

    public static final RegistrySupplier<PrincipalSkill> PRINCIPAL =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:principal"),
                    PrincipalSkill::new
            );

    public static final RegistrySupplier<VantaSkill> VANTA =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:vanta"),
                    VantaSkill::new
            );

    public static final RegistrySupplier<KingOfNoKillingSkill> KING_OF_NO_KILLING =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:king_of_no_killing"),
                    KingOfNoKillingSkill::new
            );

    public static final RegistrySupplier<DemonKingOfSalvationSkill> DEMON_KING_OF_SALVATION =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:demon_king_of_salvation"),
                    DemonKingOfSalvationSkill::new
            );

    public static final RegistrySupplier<OldestDreamSkill> OLDEST_DREAM =
            SkillRegistry.SKILLS.register(
                    ResourceLocation.parse("tensuranobuenoskills:oldest_dream"),
                    OldestDreamSkill::new
            );

    /**
     * The body is empty, but calling it makes the JVM initialize ModSkills and run every
     * registration above. If nothing calls it or reads a field, none of these skills is
     * registered.
     */
    public static void init() {}
}
