// Stand-in for Minecraft's Level: a dimension with a flat floor (solid below y=0), game time, entities and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    public static final int TICKS_PER_DAY = 24000;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder = new WorldBorder();
    /** The entities in this level by id (ids ascend in spawn order). */
    protected final Map<Integer, Entity> entitiesById = new TreeMap<>();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // ---- time ----

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Advances game time and day time by one tick. */
    protected void tickTime() {
        gameTime++;
        dayTime++;
    }

    /** The sun's angle as a fraction of a full turn, from the day time (about 0.25 at sunset, 0.75 at sunrise). */
    public float getTimeOfDay(float partialTick) {
        double d = Mth.frac((double) dayTime / TICKS_PER_DAY - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** The sky's brightness factor, 0.2 at night to 1.0 by day. */
    public float getSkyDarken(float partialTick) {
        float f = 1.0F - (Mth.cos(getTimeOfDay(partialTick) * Mth.TWO_PI) * 2.0F + 0.2F);
        f = Mth.clamp(f, 0.0F, 1.0F);
        return (1.0F - f) * 0.8F + 0.2F;
    }

    // ---- blocks: the flat floor ----

    @Override
    public boolean isSolidBlock(int x, int y, int z) {
        return y >= getMinBuildHeight() && y < 0;
    }

    @Override
    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    /** Chunks exist everywhere inside the world border on the flat world. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return worldBorder.isWithinBounds(chunkX * 16.0 + 8.0, chunkZ * 16.0 + 8.0);
    }

    /** Light at a position: no block light sources exist; sky light is full above the floor and none inside it. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return 0;
        return isSolidBlock(pos) ? 0 : 15;
    }

    /** The solid blocks (as unit cubes at their positions) intersecting the box, found lazily. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        int minX = Mth.floor(box.minX - 1.0E-7);
        int maxX = Mth.floor(box.maxX + 1.0E-7);
        // Only blocks inside the build height can be solid.
        int minY = Math.max(Mth.floor(box.minY - 1.0E-7), getMinBuildHeight());
        int maxY = Math.min(Mth.floor(box.maxY + 1.0E-7), getMaxBuildHeight() - 1);
        int minZ = Mth.floor(box.minZ - 1.0E-7);
        int maxZ = Mth.floor(box.maxZ + 1.0E-7);
        return () -> new java.util.Iterator<>() {
            int x = minX;
            int y = minY;
            int z = minZ;
            VoxelShape next = advance();

            private VoxelShape advance() {
                while (y <= maxY) {
                    int cx = x, cy = y, cz = z;
                    if (++x > maxX) {
                        x = minX;
                        if (++z > maxZ) {
                            z = minZ;
                            y++;
                        }
                    }
                    if (isSolidBlock(cx, cy, cz)) {
                        AABB cube = new AABB(cx, cy, cz, cx + 1, cy + 1, cz + 1);
                        if (cube.intersects(box)) return Shapes.create(cube);
                    }
                }
                return null;
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public VoxelShape next() {
                if (next == null) throw new java.util.NoSuchElementException();
                VoxelShape out = next;
                next = advance();
                return out;
            }
        };
    }

    /** True when no solid block intersects the box and it lies inside the world border. */
    public boolean noCollision(Entity entity, AABB box) {
        if (getBlockCollisions(entity, box).iterator().hasNext()) return false;
        return entity == null || worldBorder.isWithinBounds(box);
    }

    // ---- entities ----

    /** The entity with this id in this level, or null. */
    public Entity getEntity(int id) {
        synchronized (entitiesById) {
            return entitiesById.get(id);
        }
    }

    /** A snapshot of the entities in this level, by ascending id. */
    public List<Entity> getAllEntities() {
        synchronized (entitiesById) {
            return new ArrayList<>(entitiesById.values());
        }
    }

    /** The players in this level. */
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player && !player.isRemoved()) out.add(player);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    /** Entities of the class whose boxes intersect the area and that pass the filter, by ascending id. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) out.add(cast);
            }
        }
        return out;
    }

    // ---- sounds ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playSeededSound(except, x, y, z, Holder.direct(sound), source, volume, pitch, random.nextLong());
    }

    /** Plays a sound to the players around; the client level plays nothing itself here. */
    public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
