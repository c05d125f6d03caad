// Stand-in for Tensura's skill registration: registers the tensura:* skills the mod names, once.
package io.github.manasmods.tensura.registry.skill;

public final class TensuraSkillsHost {
    private static boolean done;

    /** Registers Tensura's skills (CommonSkills, ExtraSkills, UniqueSkills); safe to call again. */
    public static synchronized void init() {
        if (done) return;
        done = true;
        CommonSkills.init();
        ExtraSkills.init();
        UniqueSkills.init();
        // Tensura's effects are registered with its content, so they can be named before anything touches them.
        io.github.manasmods.tensura.registry.effect.TensuraMobEffects.init();
    }
}
