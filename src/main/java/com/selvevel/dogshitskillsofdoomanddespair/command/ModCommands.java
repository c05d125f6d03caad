/*
 * Registers one server command tree with two kinds of leaf. The genesis branches report on or
 * change the shared Genesis claim record. The dream branch prints a diagnostic of how nearby mobs
 * should react to the calling player. Every genesis leaf goes through GenesisSavedData.get on the
 * overworld, so "set" and "remove" change the same instance that "check" and other code read. Each
 * leaf needs permission level 2 and returns 1 when it reports or changes something, or 0 when
 * there was nothing to do or the lookup failed.
 */
package com.selvevel.dogshitskillsofdoomanddespair.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selvevel.dogshitskillsofdoomanddespair.data.GenesisSavedData;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.OldestDreamSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ModCommands {
    /**
     * Builds the whole literal tree in one register call on the dispatcher from the registration
     * event. Only the leaf nodes carry a permission requirement, so the intermediate literals are
     * visible to everyone.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(
            Commands.literal("tensuranobueno")
                .then(Commands.literal("dream")
                    .then(Commands.literal("check")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> dreamCheck(
                                ctx.getSource(),
                                ctx.getSource().getPlayerOrException()
                        ))
                    )
                )
                .then(Commands.literal("genesis")
                    .then(Commands.literal("owner")
                        .then(Commands.literal("check")
                            .requires(src -> src.hasPermission(2))
                            .executes(ctx -> {
                                CommandSourceStack src = ctx.getSource();
                                // The record is always fetched from the overworld, so every
                                // dimension shares one claim state.
                                ServerLevel overworld = src.getServer().overworld();
                                GenesisSavedData data = GenesisSavedData.get(overworld);
                                if (!data.hasOwner()) {
                                    src.sendSuccess(() -> Component.literal("§eGenesis has no current owner. The vessel is unclaimed."), false);
                                    // A result of 0 tells the command system nothing was found,
                                    // for example when the result is stored by another command.
                                    return 0;
                                }
                                UUID ownerUUID = data.getOwner();
                                // The cache lookup can miss for a UUID it never recorded; the name
                                // then falls back to "<unknown>" while the UUID is still printed.
                                Optional<GameProfile> profile = src.getServer().getProfileCache().get(ownerUUID);
                                String name = profile.map(GameProfile::getName).orElse("<unknown>");
                                src.sendSuccess(() -> Component.literal("§dGenesis owner: §f" + name + " §7(" + ownerUUID + ")"), false);
                                // Iterates over a copy in insertion order, which is also the order
                                // in which release promotes challengers.
                                for (UUID uuid : data.getChallengers()) {
                                    String other =
                                            src.getServer().getProfileCache().get(uuid).map(GameProfile::getName).orElse("<unknown>");
                                    src.sendSuccess(() -> Component.literal("§dAlso holds a claim: §f" + other + " §7(" + uuid + ")"), false);
                                }
                                return 1;
                            })
                        )
                        .then(Commands.literal("set")
                            .requires(src -> src.hasPermission(2))
                            .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions list only online players, yet the executor below
                                    // also accepts offline names through the profile cache.
                                    ctx.getSource().getServer()
                                        .getPlayerList()
                                        .getPlayers()
                                        .forEach(p -> builder.suggest(p.getName().getString()));
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    String playerName = StringArgumentType.getString(ctx, "player");
                                    ServerLevel overworld = src.getServer().overworld();
                                    GenesisSavedData data = GenesisSavedData.get(overworld);
                                    // The online lookup is tried first and gives the exact UUID
                                    // and the player's own name casing. The profile cache covers
                                    // players who are offline but known.
                                    ServerPlayer onlinePlayer = src.getServer().getPlayerList().getPlayerByName(playerName);
                                    UUID targetUUID;
                                    String resolvedName;
                                    if (onlinePlayer != null) {
                                        targetUUID = onlinePlayer.getUUID();
                                        resolvedName = onlinePlayer.getName().getString();
                                    } else {
                                        Optional<GameProfile> profile = src.getServer().getProfileCache().get(playerName);
                                        if (profile.isEmpty()) {
                                            // Fails only when the name is neither online nor in
                                            // the profile cache, which means the player never
                                            // joined.
                                            src.sendFailure(Component.literal("§cPlayer '§f" + playerName + "§c' not found. They must have joined the server at least once."));
                                            return 0;
                                        }
                                        targetUUID = profile.get().getId();
                                        resolvedName = profile.get().getName();
                                    }
                                    // Replaces any current owner without moving the old owner into
                                    // the challenger pool, so that claim is simply dropped. The
                                    // new owner is taken out of the challengers so they are not
                                    // listed twice.
                                    data.setOwner(targetUUID);
                                    // Passing true also broadcasts the change to other operators,
                                    // unlike the read-only reports.
                                    src.sendSuccess(() -> Component.literal("§aGenesis owner set to §f" + resolvedName + " §7(" + targetUUID + ")"), true);
                                    return 1;
                                })
                            )
                        )
                    )
                )
                .then(Commands.literal("edit")
                    .then(Commands.literal("genesis")
                        .then(Commands.literal("owner")
                            .then(Commands.literal("remove")
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    ServerLevel overworld = src.getServer().overworld();
                                    GenesisSavedData data = GenesisSavedData.get(overworld);
                                    if (!data.hasOwner()) {
                                        src.sendSuccess(() -> Component.literal("§eGenesis has no registered owner. The vessel is already unclaimed."), false);
                                        return 0;
                                    }
                                    // The UUID is captured before clearing so the message can
                                    // still show it.
                                    UUID old = data.getOwner();
                                    // Also wipes every challenger, so unlike release nobody is
                                    // promoted and the vessel ends fully unclaimed.
                                    data.clearOwner();
                                    src.sendSuccess(() -> Component.literal("§aGenesis owner (UUID: " + old + ") removed. The vessel is now unclaimed."), true);
                                    return 1;
                                }))
                        )
                    )
                )
        );
    }

    /**
     * Prints the toggle state and the player's own presence, rounded. It then lists up to 8 of the
     * nearest mobs. Each mob gets the verdict of the first condition that matches in a fixed
     * order, so when the toggle is off every mob reads "toggle is off" whatever its range or EP.
     * Always returns 1, even when no mobs are near.
     */
    private static int dreamCheck(CommandSourceStack src, ServerPlayer player) {
        ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
        // A null instance, meaning the skill is not held, counts the same as toggled off.
        boolean toggled = dream != null && dream.isToggled();
        double own = OldestDreamSkill.presence(player);
        src.sendSuccess(() -> Component.literal(
                "§dDreamscape: " + (toggled ? "§aON" : "§cOFF") + " §7| your EP: §f" + Math.round(own)), false);
        // The search box is a cube grown by 32 blocks on each side, so its corners reach about 55
        // blocks away (32 × √3). The real distance is therefore recomputed below and checked
        // against DREAM_RANGE.
        List<Mob> mobs = player.serverLevel().getEntitiesOfClass(
                Mob.class, player.getBoundingBox().inflate(32));
        // Squared distance sorts in the same order as true distance without a square root per
        // comparison.
        mobs.sort(Comparator.comparingDouble(m -> m.distanceToSqr(player)));
        // Clamping with min keeps subList in bounds when fewer than 8 mobs are found. An empty
        // list prints only the header line.
        for (Mob mob : mobs.subList(0, Math.min(8, mobs.size()))) {
            double dist = Math.sqrt(mob.distanceToSqr(player));
            double theirs = OldestDreamSkill.presence(mob);
            String verdict;
            if (!toggled) {
                verdict = "toggle is off";
            } else if (dist > OldestDreamSkill.DREAM_RANGE) {
                verdict = "out of range";
            } else if (mob.getPersistentData().getBoolean(OldestDreamSkill.struckKey(player))) {
                verdict = "you struck it";
            } else if (theirs >= own * OldestDreamSkill.DREAM_EP_RATIO) {
                verdict = "EP too high";
            } else if (DemonKingOfSalvationSkill.isAlly(player, mob)) {
                verdict = "your ally";
            } else {
                verdict = "should ignore you";
            }
            // Compares by reference against this player object. It is reported separately from the
            // verdict, so a mob can read "should ignore you" and still show "targeting you: yes".
            boolean hunting = OldestDreamSkill.hunted(mob) == player;
            // Each line shows the registry id of the mob's type, then its rounded distance and EP.
            String line = "§f" +
                    BuiltInRegistries.ENTITY_TYPE
                            .getKey(mob.getType()) + " §7" + Math.round(dist)
                    + "m, EP " + Math.round(theirs) + " | " + verdict
                    + " | targeting you: " + (hunting ? "§cyes" : "§ano");
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }
}
