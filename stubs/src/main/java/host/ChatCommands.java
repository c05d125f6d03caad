// Launcher part (no stand-in): the launcher's chat commands: `/…`, `join`, `as`, `restart`.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.skill.impl.SkillHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

final class ChatCommands {
    private ChatCommands() {
    }

    static void register(Game game) {
        // Lines for a player other than the first are marked with that player's name.
        ServerPlayer.MESSAGES_TO = (player, line) -> ServerPlayer.MESSAGES.accept(
                player.getUUID().equals(game.player().getUUID()) ? line : "[" + player.getGameProfile().getName() + "] " + line);
        // The player's saved data: written when they leave, read back before anything else sees them join.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlayerEvent.PlayerLoggedOutEvent.class,
                event -> save(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class,
                event -> load(event.getEntity()));
        load(game.player());

        game.command("/", words -> perform(game, game.player(), String.join(" ", words)));
        game.command("join", words -> {
            if (words.length != 2) {
                game.print("usage: join <name>");
            } else if (game.server().getPlayerList().getPlayerByName(words[1]) != null) {
                game.print(words[1] + " is already online");
            } else {
                join(game.server(), words[1]);
                game.print(words[1] + " joined");
            }
        });
        game.command("as", words -> {
            ServerPlayer player = words.length < 3 ? null : game.server().getPlayerList().getPlayerByName(words[1]);
            if (words.length < 3) {
                game.print("usage: as <name> <command>");
            } else if (player == null) {
                game.print("no player " + words[1] + " online");
            } else {
                perform(game, player, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            }
        });
        // Tab completion of the chat line: the completions for the word after the ones given.
        game.command("suggest", words -> {
            String typed = String.join(" ", Arrays.copyOfRange(words, 1, words.length)).replaceFirst("^/", "");
            List<String> texts = game.server().getCommands().getDispatcher().getCompletionSuggestions(
                    typed.isEmpty() ? "" : typed + " ", game.player().createCommandSourceStack()).join().getList();
            game.print(texts.isEmpty() ? "no suggestions" : "suggestions: " + String.join(", ", texts));
        });
        game.command("restart", words -> {
            game.restart(SkillHost::clearAll);
            game.print("restarted");
        });
    }

    /** A chat command typed by the player (the leading '/' may be left off). */
    private static void perform(Game game, ServerPlayer player, String line) {
        game.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Another player joins with an offline-mode profile (the UUID follows from the name); not an operator. */
    private static void join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        player.setPos(2.5, 0.0, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static Path dataFile(Player player) {
        return MinecraftServer.current().getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".dat");
    }

    private static void save(Player player) {
        // Only skills and persistent data go into the file, whereas Minecraft's own playerdata
        // file holds the player's whole saved entity.
        CompoundTag tag = new CompoundTag();
        tag.put("Skills", SkillHost.save(player));
        tag.put("PersistentData", player.getPersistentData().copy());
        try {
            Files.createDirectories(dataFile(player).getParent());
            NbtIo.writeCompressed(tag, dataFile(player));
        } catch (IOException e) {
            System.err.println("[ChatCommands] could not write " + dataFile(player) + ": " + e);
        }
    }

    private static void load(Player player) {
        if (!Files.exists(dataFile(player))) {
            return;
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(dataFile(player));
            SkillHost.load(player, tag.getCompound("Skills"));
            player.setPersistentData(tag.getCompound("PersistentData"));
        } catch (IOException e) {
            System.err.println("[ChatCommands] could not read " + dataFile(player) + ": " + e);
        }
    }
}
