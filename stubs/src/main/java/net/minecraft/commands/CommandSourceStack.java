// Stand-in for Minecraft's command source: who runs a command, where, with which permission level, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;

import java.util.function.Supplier;

public class CommandSourceStack {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    /** The position, level and display name are taken as the game passes them; nothing here asks for them. */
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command; fails for the console, command blocks and other non-players. */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("Only a player can run this command");
    }

    /**
     * A success reply to the source; with {@code allowLogging}, also told to the other operators online and the
     * server log as {@code [<name>: <message>]}.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        Component message = messageSupplier.get();
        source.sendSystemMessage(message);
        if (allowLogging) {
            broadcastToAdmins(message);
        }
    }

    private void broadcastToAdmins(Component message) {
        Component line = Component.literal("[" + textName + ": " + message.getString() + "]")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != source && player != entity && server.getPlayerList().isOp(player.getGameProfile())) {
                    player.sendSystemMessage(line);
                }
            }
        }
        LOGGER.info(line.getString());
    }

    /** A failure reply to the source, in red. */
    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
