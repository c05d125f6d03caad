// Stand-in for Tensura's skill registration: registers the tensura:* skills the mod names, once.
package io.github.manasmods.tensura.registry.skill;

public final class TensuraSkillsHost {
    private static boolean done;

    private TensuraSkillsHost() {
    }

    /** Registers Tensura's skills (CommonSkills, ExtraSkills, UniqueSkills); safe to call again. */
    public static synchronized void init() {
        if (done) return;
        done = true;
        CommonSkills.init();
        ExtraSkills.init();
        UniqueSkills.init();
    }
}
