// Launcher part (no stand-in): the launcher's world commands (spawn, look, attack, hurt, status).
package host;

import java.util.Locale;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillHost;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;

final class WorldCommands {
    private WorldCommands() {
    }

    static void register(Game game) {
        game.command("spawn", w -> spawn(game, w));
        game.command("look", w -> {
            Entity target = w.length > 1 ? entity(game, w[1]) : null;
            if (target == null) {
                game.print("usage: look <id>");
                return;
            }
            game.player().lookAt(target.getEyePosition());
            game.print(String.format(Locale.ROOT, "looking at %s (yaw %.1f, pitch %.1f)", name(target),
                    game.player().getYRot(), game.player().getXRot()));
        });
        game.command("attack", w -> {
            Entity target = w.length > 1 ? entity(game, w[1]) : null;
            if (target == null) {
                game.print("usage: attack <id>");
                return;
            }
            game.player().attack(target);
            game.print("attacked " + name(target) + health(target));
        });
        game.command("hurt", w -> hurt(game, w));
        game.command("status", w -> {
            Entity target = w.length > 1 ? entity(game, w[1]) : game.player();
            if (target == null) {
                game.print("no entity " + w[1]);
                return;
            }
            status(game, target);
        });
    }

    /** An entity by id, "me" for the player, or an online player's name; null when there is none. */
    static Entity entity(Game game, String word) {
        if (word.equals("me")) {
            return game.player();
        }
        ServerPlayer named = game.server().getPlayerList().getPlayerByName(word);
        if (named != null) {
            return named;
        }
        try {
            return game.server().overworld().getEntity(Integer.parseInt(word));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String name(Entity entity) {
        return entity.getName().getString() + " #" + entity.getId();
    }

    private static String health(Entity entity) {
        return entity instanceof LivingEntity living
                ? String.format(Locale.ROOT, ": health %.2f/%.2f", living.getHealth(), living.getMaxHealth()) : "";
    }

    /** spawn <type> [ep]: a mob three blocks in front of the player, facing it. */
    private static void spawn(Game game, String[] w) {
        if (w.length < 2) {
            game.print("usage: spawn <type> [ep]");
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(w[1].contains(":") ? w[1] : "minecraft:" + w[1]);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity mob = type == null ? null : type.create(game.server().overworld());
        if (mob == null) {
            game.print("unknown entity type " + w[1]);
            return;
        }
        ServerPlayer player = game.player();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 at = player.position().add(flat.scale(3.0));
        mob.moveTo(at.x, player.getY(), at.z, player.getYRot() + 180.0F, 0.0F);
        game.server().overworld().addFreshEntity(mob);
        if (w.length > 2) {
            SkillHost.setEP(mob, Double.parseDouble(w[2]));
        }
        game.print("spawned " + id + " id " + mob.getId());
    }

    /** hurt <id|me> <amount> [damage type] [by <id>] [with <skill>] (a skill of the attacker dealing it). */
    private static void hurt(Game game, String[] w) {
        Entity target = w.length > 2 ? entity(game, w[1]) : null;
        if (target == null) {
            game.print("usage: hurt <id|me> <amount> [damage type] [by <id>] [with <skill>]");
            return;
        }
        float amount = Float.parseFloat(w[2]);
        String typeName = "generic";
        Entity attacker = null;
        ManasSkillInstance ability = null;
        for (int i = 3; i < w.length; i++) {
            if (w[i].equals("by") && i + 1 < w.length) {
                attacker = entity(game, w[++i]);
                if (attacker == null) {
                    game.print("no entity " + w[i]);
                    return;
                }
            } else if (w[i].equals("with") && i + 1 < w.length && attacker != null) {
                ManasSkill skill = SkillHost.findSkill(w[++i]);
                ability = skill == null ? null : SkillStorage.of(attacker).getSkill(skill).orElse(null);
                if (ability == null) {
                    game.print("no skill " + w[i] + " on " + name(attacker));
                    return;
                }
            } else {
                typeName = w[i];
            }
        }
        ResourceKey<DamageType> type = DamageTypes.byName(typeName);
        if (type == null) {
            game.print("unknown damage type " + typeName);
            return;
        }
        DamageSource source = target.damageSources().source(type, attacker);
        source.tensura$setAbilityInstance(ability);
        boolean hit = target.hurt(source, amount);
        game.print((hit ? "hurt " : "not hurt ") + name(target) + health(target));
    }

    private static void status(Game game, Entity target) {
        game.print(name(target) + " (" + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()) + ")"
                + (target.isAlive() ? "" : " dead"));
        if (target instanceof LivingEntity living) {
            game.print(String.format(Locale.ROOT, "health %.2f/%.2f%s", living.getHealth(), living.getMaxHealth(),
                    living.getAbsorptionAmount() > 0 ? String.format(Locale.ROOT, " absorption %.2f",
                            living.getAbsorptionAmount()) : ""));
        }
        game.print(String.format(Locale.ROOT, "position %.2f %.2f %.2f", target.getX(), target.getY(), target.getZ()));
        if (target instanceof ServerPlayer player) {
            game.print("game mode " + player.describeGameMode());
        }
        if (target instanceof LivingEntity living) {
            for (MobEffectInstance effect : living.getActiveEffects()) {
                game.print("effect " + effect);
            }
            for (AttributeInstance attribute : living.getAttributes().getChanged()) {
                game.print("attribute " + attribute);
            }
            SkillHost.describe(living).forEach(game::print);
        }
    }
}
