// Stand-in for Minecraft's ServerLevel: the server's level, ticking its entities in id order, broadcasting sounds, holding saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    /** Where broadcast sounds go, as "[sound] <id> at x y z vol pitch"; the launcher replaces it. */
    public static Consumer<String> SOUNDS = System.out::println;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // ---- entities ----

    /** Adds a new entity to this level (the entity's level becomes this one); false if its id is taken. */
    public boolean addFreshEntity(Entity entity) {
        synchronized (entitiesById) {
            Entity present = entitiesById.get(entity.getId());
            if (present != null && present != entity) return false;
            entity.setLevel(this);
            entitiesById.put(entity.getId(), entity);
            return true;
        }
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Takes an entity out of this level without marking it removed (a player leaving or changing level). */
    public void removeEntityFromWorld(Entity entity) {
        synchronized (entitiesById) {
            entitiesById.remove(entity.getId(), entity);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
        removeEntityFromWorld(player);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) out.add(player);
        }
        return out;
    }

    // ---- ticking ----

    /**
     * Advances time, then ticks each entity present at the start of the tick in id order:
     * EntityTickEvent.Pre (cancel skips it), for players PlayerTickEvent.Pre, the tick,
     * PlayerTickEvent.Post, then EntityTickEvent.Post. Removed entities (not players) leave the level.
     */
    public void tick(BooleanSupplier haveTime) {
        tickTime();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            Player player = entity instanceof Player p ? p : null;
            if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            entity.tick();
            if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        synchronized (entitiesById) {
            entitiesById.values().removeIf(e -> e.isRemoved() && !(e instanceof Player) || e.level() != this);
        }
    }

    // ---- sounds ----

    /**
     * Sends the sound to the players of this level within its range (16 blocks, or 16 times the
     * volume above 1); printed once through SOUNDS when anyone hears it.
     */
    @Override
    public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                SoundSource source, float volume, float pitch, long seed) {
        SoundEvent event = sound.value();
        double range = event.getRange(volume);
        boolean heard = false;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < range * range) {
                heard = true;
                break;
            }
        }
        if (heard) {
            SOUNDS.accept(String.format(Locale.ROOT, "[sound] %s at %.2f %.2f %.2f %.2f %.2f",
                    event.getLocation(), x, y, z, volume, pitch));
        }
    }

    // ---- saving ----

    /** Writes the dirty saved data to the data folder. */
    public void save() {
        dataStorage.save();
    }
}
