// Launcher part (no stand-in): the launcher's commands for pets, effects, flight, teleports and respawning (tame, effect, fly, tp, respawn).
package host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

final class PlayerCommands {
    private PlayerCommands() {
    }

    static void register(Game game) {
        // tame <id>: the player tames a tamable animal, as feeding it does.
        game.command("tame", w -> {
            Entity pet = w.length > 1 ? WorldCommands.entity(game, w[1]) : null;
            if (!(pet instanceof TamableAnimal animal)) {
                game.print("usage: tame <id of a tamable animal>");
                return;
            }
            animal.tame(game.player());
            game.print("tamed " + WorldCommands.name(pet));
        });
        // effect <id|me> <effect> [ticks] [amplifier]: an effect given to an entity, which its skills may refuse.
        game.command("effect", w -> {
            Entity target = w.length > 2 ? WorldCommands.entity(game, w[1]) : null;
            ResourceLocation id = w.length > 2 ? ResourceLocation.tryParse(w[2].contains(":") ? w[2] : "minecraft:" + w[2]) : null;
            Holder<MobEffect> effect = id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).orElse(null);
            if (!(target instanceof LivingEntity living) || effect == null) {
                game.print("usage: effect <id|me> <effect> [ticks] [amplifier]");
                return;
            }
            int ticks = w.length > 3 ? Integer.parseInt(w[3]) : 200;
            int amplifier = w.length > 4 ? Integer.parseInt(w[4]) : 0;
            boolean added = living.addEffect(new MobEffectInstance(effect, ticks, amplifier));
            game.print("effect " + id + (added ? " added to " : " refused by ") + WorldCommands.name(target));
        });
        // fly: starts flying, as a double jump does when the player may fly.
        game.command("fly", w -> {
            ServerPlayer player = game.player();
            if (!player.mayFly()) {
                game.print("cannot fly");
                return;
            }
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            game.print("flying");
        });
        // tp <x> <y> <z>: the player is teleported there.
        game.command("tp", w -> {
            if (w.length < 4) {
                game.print("usage: tp <x> <y> <z>");
                return;
            }
            ServerPlayer player = game.player();
            player.teleportTo(player.serverLevel(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), player.getYRot(), player.getXRot());
            game.print("teleported " + WorldCommands.name(player) + " to " + w[1] + " " + w[2] + " " + w[3]);
        });
        // respawn: a dead player comes back, as the death screen's Respawn button does.
        game.command("respawn", w -> {
            ServerPlayer old = game.player();
            if (old.isAlive()) {
                game.print("not dead");
                return;
            }
            ServerPlayer fresh = game.server().getPlayerList().respawn(old, false);
            Minecraft minecraft = game.minecraft();
            LocalPlayer local = new LocalPlayer(minecraft, minecraft.level, fresh);
            minecraft.player = local;
            minecraft.setCameraEntity(local);
            game.print("respawned " + WorldCommands.name(fresh));
        });
    }
}
