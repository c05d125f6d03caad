/*
 * Holds the Genesis claim: one optional owner UUID and an insertion-ordered pool of challenger
 * UUIDs, persisted as world saved data. get loads or creates the single instance under DATA_NAME,
 * and every change to it calls setDirty so it is written on the next save. setOwner and release
 * keep the owner out of the challenger pool, and release hands ownership to the earliest-added
 * challenger.
 */
package com.selvevel.dogshitskillsofdoomanddespair.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class GenesisSavedData extends SavedData {
    /**
     * Null means unclaimed. It is saved by leaving the ownerUUID key out.
     */
    private UUID ownerUUID = null;
    /**
     * A LinkedHashSet ignores duplicate claims and keeps insertion order, so promotion is first
     * come, first served.
     */
    private final Set<UUID> challengers = new LinkedHashSet<>();
    private static final String DATA_NAME = "tensuranobuenoskills_genesis";
    private static final String CHALLENGERS_KEY = "challengers";

    private static final Factory<GenesisSavedData> FACTORY = new Factory<>(
            GenesisSavedData::new,
            (tag, provider) -> {
                GenesisSavedData data = new GenesisSavedData();
                if (tag.contains("ownerUUID")) {
                    data.ownerUUID = tag.getUUID("ownerUUID");
                }
                // getList returns an empty list when the key is missing or holds another type, so
                // saves without challengers load with an empty pool.
                ListTag list = tag.getList(CHALLENGERS_KEY, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    data.challengers.add(UUID.fromString(list.getString(i)));
                }
                return data;
            },
            null
    );

    public static GenesisSavedData get(ServerLevel overworld) {
        // computeIfAbsent returns the cached instance once loaded, so all callers share one object
        // and its changes.
        return overworld.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean hasOwner() { return ownerUUID != null; }
    public UUID getOwner() { return ownerUUID; }

    public void setOwner(UUID uuid) {
        this.ownerUUID = uuid;
        this.challengers.remove(uuid);
        setDirty();
    }

    public void clearOwner() {
        this.ownerUUID = null;
        this.challengers.clear();
        setDirty();
    }

    // Anyone holding a claim — owner or challenger.
    public boolean isHolder(UUID uuid) {
        return uuid.equals(ownerUUID) || challengers.contains(uuid);
    }

    /**
     * Returns a copy, so callers cannot change the pool and can iterate while it is modified.
     */
    public List<UUID> getChallengers() { return new ArrayList<>(challengers); }

    public void addChallenger(UUID uuid) {
        challengers.add(uuid);
        setDirty();
    }

    // Owner leaves → promote first challenger, or clear if none left.
    // Challenger leaves → removed from pool.
    public void release(UUID uuid) {
        if (uuid.equals(ownerUUID)) {
            // Example: with challengers [A, B] and the owner leaving, A becomes owner and the pool
            // is [B]. With an empty pool the owner becomes null.
            ownerUUID = challengers.stream().findFirst().orElse(null);
            if (ownerUUID != null) challengers.remove(ownerUUID);
            setDirty();
        } else if (challengers.remove(uuid)) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (ownerUUID != null) tag.putUUID("ownerUUID", ownerUUID);
        ListTag list = new ListTag();
        for (UUID uuid : challengers) list.add(StringTag.valueOf(uuid.toString()));
        tag.put(CHALLENGERS_KEY, list);
        return tag;
    }
}
