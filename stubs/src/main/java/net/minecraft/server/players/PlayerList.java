// Stand-in for Minecraft's PlayerList: the players online, their operator levels, joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: remembered in the profile cache, listed, and added to their level (the overworld if none). */
    public void placeNewPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        synchronized (players) {
            players.add(player);
        }
        ServerLevel level = player.level() instanceof ServerLevel own ? own : server.overworld();
        level.addNewPlayer(player);
    }

    /** A player leaves: taken out of the list and their level. */
    public void remove(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            level.removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        }
        synchronized (players) {
            players.remove(player);
        }
    }

    /** Puts a new player object in place of an old one with the same UUID (a respawn), in the same level. */
    public void replacePlayer(ServerPlayer old, ServerPlayer fresh) {
        ServerLevel level = old.level() instanceof ServerLevel own ? own : server.overworld();
        level.removeEntityFromWorld(old);
        old.setRemoved(Entity.RemovalReason.DISCARDED);
        synchronized (players) {
            int at = players.indexOf(old);
            if (at >= 0) players.set(at, fresh);
            else players.add(fresh);
        }
        level.addNewPlayer(fresh);
    }

    /**
     * A dead player comes back: a new player object with the old one's id, UUID and kept data (restoreFrom, then
     * PlayerEvent.Clone), at the level's spawn point, in the old one's place; then its skills' onRespawn and
     * PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = old.level() instanceof ServerLevel own ? own : server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.restoreFrom(old, keepEverything);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(fresh, old, !keepEverything));
        fresh.moveTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        replacePlayer(old, fresh);
        io.github.manasmods.manascore.skill.impl.SkillHost.onRespawn(fresh, keepEverything);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    public void removeAll() {
        for (ServerPlayer player : getPlayers()) remove(player);
    }

    /** The players online, in joining order (a snapshot). */
    public List<ServerPlayer> getPlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players));
        }
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : getPlayers()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    /** The online player with that name, any case; null when none. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    // ---- operators ----

    public void op(GameProfile profile, int level) {
        opLevels.put(profile.getId(), level);
    }

    public boolean isOp(GameProfile profile) {
        return opLevels.containsKey(profile.getId());
    }

    /** The operator level of a profile, 0 when not an operator. */
    public int getOpLevel(UUID uuid) {
        return opLevels.getOrDefault(uuid, 0);
    }
}
