// Stand-in for Minecraft's MinecraftServer: the integrated server owning the levels, players, profile cache and the tick.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds one world folder: construction makes the folder, the overworld, the player list and the
 * profile cache, loads the clock and becomes current; each tick runs queued tasks, then tick
 * events around every level's tick; stopping removes players, saves and clears current.
 */
public class MinecraftServer {
    private static volatile MinecraftServer current;

    private final Path worldFolder;
    /**
     * Only the overworld is ever put here, unlike Minecraft's server, which also loads the Nether
     * and the End.
     */
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final net.minecraft.commands.Commands commands =
            new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.INTEGRATED);
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private int tickCount;
    private volatile boolean running = true;

    /** Opens (or creates) the world in the folder: the overworld, its saved data and level.dat time. */
    public MinecraftServer(Path worldFolder) {
        Bootstrap.bootStrap();
        this.worldFolder = worldFolder;
        try {
            Files.createDirectories(worldFolder);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create world folder " + worldFolder, e);
        }
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data"));
        levels.put(Level.OVERWORLD, overworld);
        this.playerList = new PlayerList(this);
        this.profileCache = new GameProfileCache(worldFolder.resolve("usercache.json"));
        loadLevelData();
        current = this;
    }

    /** The running server, or null when none is running. */
    public static MinecraftServer current() {
        return current;
    }

    public Path getWorldPath() {
        return worldFolder;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The server's command tree (the host posts RegisterCommandsEvent with its dispatcher). */
    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** The operator level of a profile (0 for a player who is not an operator). */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile.getId());
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    /** The console's command source: at the overworld's origin, operator level 4, replies printed as "[console] text". */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        net.minecraft.commands.CommandSource console = message ->
                net.minecraft.server.level.ServerPlayer.MESSAGES.accept("[console] " + message.getString());
        return new net.minecraft.commands.CommandSourceStack(console, net.minecraft.world.phys.Vec3.ZERO, overworld(),
                4, "Server", net.minecraft.network.chat.Component.literal("Server"), this, null);
    }

    /** One server tick: queued tasks, ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier haveTime) {
        List<Runnable> tasks;
        synchronized (pendingTasks) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        tasks.forEach(Runnable::run);
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(haveTime);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }

    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean force) {
        // All three flags are ignored and the result is always true, unlike Minecraft, where
        // suppressLog silences the saving messages.
        for (ServerLevel level : getAllLevels()) level.save();
        saveLevelData();
        profileCache.save();
        return true;
    }

    /** Stops the server: players leave, everything is saved, and it is no longer the current server. */
    public void stopServer() {
        if (!running) return;
        running = false;
        playerList.removeAll();
        saveAllChunks(false, true, true);
        if (current == this) current = null;
    }

    // ---- level.dat: the clock survives a restart ----

    private void loadLevelData() {
        Path file = worldFolder.resolve("level.dat");
        if (!Files.exists(file)) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file).getCompound("Data");
            ServerLevel overworld = overworld();
            overworld.setGameTime(data.getLong("Time"));
            overworld.setDayTime(data.getLong("DayTime"));
        } catch (IOException e) {
            System.err.println("[MinecraftServer] could not read level.dat: " + e);
        }
    }

    private void saveLevelData() {
        // Only the clock and the name are written, unlike Minecraft's level.dat, which also stores
        // game rules, spawn and other world settings.
        CompoundTag data = new CompoundTag();
        data.putLong("Time", overworld().getGameTime());
        data.putLong("DayTime", overworld().getDayTime());
        data.putString("LevelName", worldFolder.getFileName().toString());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, worldFolder.resolve("level.dat"));
        } catch (IOException e) {
            System.err.println("[MinecraftServer] could not write level.dat: " + e);
        }
    }

    @Override
    public String toString() {
        return "MinecraftServer[" + worldFolder + "]";
    }
}
