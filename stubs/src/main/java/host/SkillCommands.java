// Launcher part (no stand-in): the launcher's skill commands (learn, forget, master, energy, slot, press, hold, toggle).
package host;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class SkillCommands {
    private SkillCommands() {
    }

    static void register(Game game) {
        // learn <skill> [entity] [force]: as the game teaches a skill; "force" grants it as an operator does
        // (the UNLOCK_SKILL event still decides, the skill's own canLearnSkill is not asked).
        game.command("learn", w -> withSkill(game, w, 2, (skill, target) -> {
            boolean force = List.of(w).subList(2, w.length).contains("force");
            game.print("learn " + skill.getRegistryName() + ": "
                    + (force ? SkillHost.grant(target, skill) : SkillHost.learn(target, skill)));
        }));
        game.command("forget", w -> withSkill(game, w, 2, (skill, target) ->
                game.print("forget " + skill.getRegistryName() + ": " + SkillHost.forget(target, skill))));
        game.command("master", w -> withSkill(game, w, 2, (skill, target) ->
                game.print("master " + skill.getRegistryName() + ": " + SkillHost.master(target, skill))));
        game.command("energy", w -> {
            Entity target = w.length > 3 ? WorldCommands.entity(game, w[3]) : game.player();
            if (w.length < 3 || target == null) {
                game.print("usage: energy <magicule> <aura> [entity]");
                return;
            }
            SkillHost.setEnergy(target, Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            game.print("energy of " + WorldCommands.name(target) + ": magicule " + w[1] + " aura " + w[2]);
        });
        game.command("slot", w -> {
            ManasSkill skill = w.length > 2 ? skill(game, w[2]) : null;
            if (skill == null) {
                game.print("usage: slot <n> <skill> [mode] [player]");
                return;
            }
            game.print("slot " + w[1] + " " + skill.getRegistryName() + ": "
                    + SkillHost.setSlot(actor(game, w), Integer.parseInt(w[1]), skill, mode(w, 3)));
        });
        // press <skill> [mode] [crouch] [player]
        game.command("press", w -> {
            ManasSkill skill = w.length > 1 ? skill(game, w[1]) : null;
            if (skill == null) {
                game.print("usage: press <skill> [mode] [crouch] [player]");
                return;
            }
            boolean crouch = List.of(w).contains("crouch");
            LivingEntity player = actor(game, w);
            player.setShiftKeyDown(crouch);
            try {
                game.print("press " + skill.getRegistryName() + ": " + SkillHost.press(player, skill, mode(w, 2)));
            } finally {
                player.setShiftKeyDown(false);
            }
        });
        // hold <skill> <ticks> [mode] [player]: press, hold for the ticks, release
        game.command("hold", w -> {
            ManasSkill skill = w.length > 2 ? skill(game, w[1]) : null;
            if (skill == null) {
                game.print("usage: hold <skill> <ticks> [mode] [player]");
                return;
            }
            LivingEntity player = actor(game, w);
            String pressed = SkillHost.startHold(player, skill, mode(w, 3));
            game.print("hold " + skill.getRegistryName() + ": " + pressed);
            if (pressed.equals("ok")) {
                game.run("tick " + Integer.parseInt(w[2])).forEach(game::print);
                game.print("release " + skill.getRegistryName() + ": " + SkillHost.release(player, skill));
            }
        });
        game.command("toggle", w -> {
            ManasSkill skill = w.length > 1 ? skill(game, w[1]) : null;
            if (skill == null) {
                game.print("usage: toggle <skill> [player]");
                return;
            }
            game.print("toggle " + skill.getRegistryName() + ": " + SkillHost.toggle(actor(game, w), skill));
        });
    }

    private interface SkillAction {
        void run(ManasSkill skill, LivingEntity target);
    }

    /** Runs an action on the named skill and the entity named at word index (the player when absent). */
    private static void withSkill(Game game, String[] w, int entityWord, SkillAction action) {
        ManasSkill skill = w.length > 1 ? skill(game, w[1]) : null;
        if (skill == null) {
            if (w.length < 2) {
                game.print("usage: " + w[0] + " <skill> [entity]");
            }
            return;
        }
        Entity target = w.length > entityWord && !w[entityWord].equals("force")
                ? WorldCommands.entity(game, w[entityWord]) : game.player();
        if (!(target instanceof LivingEntity living)) {
            game.print("no living entity " + w[entityWord]);
            return;
        }
        action.run(skill, living);
    }

    /** The player pressing the keys: an online player named after the skill word, else the first player. */
    private static ServerPlayer actor(Game game, String[] w) {
        for (int i = 2; i < w.length; i++) {
            ServerPlayer named = game.server().getPlayerList().getPlayerByName(w[i]);
            if (named != null) {
                return named;
            }
        }
        return game.player();
    }

    private static ManasSkill skill(Game game, String name) {
        ManasSkill skill = SkillHost.findSkill(name);
        if (skill == null) {
            game.print("unknown skill " + name);
        }
        return skill;
    }

    private static int mode(String[] w, int index) {
        return w.length > index && w[index].matches("\\d+") ? Integer.parseInt(w[index]) : 0;
    }
}
