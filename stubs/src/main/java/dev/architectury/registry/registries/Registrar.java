// Stand-in for Architectury's registrar: an ordered id -> entry map whose entries are built once, on first use.
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class Registrar<T> implements Iterable<T> {
    private final ResourceLocation key;
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registrar(ResourceLocation key) {
        this.key = key;
    }

    /** Records the supplier under the id; the entry is built the first time anyone asks for it. */
    public synchronized <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        if (entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        // The supplier does not run here: this stub runs it on the first get() or values(),
        // whereas Architectury builds entries at the platform's registration step, not on demand.
        Entry<T> entry = new Entry<>(this, id, supplier);
        entries.put(id, entry);
        @SuppressWarnings("unchecked")
        RegistrySupplier<E> result = (RegistrySupplier<E>) entry;
        return result;
    }

    /** The entry for the id, or null when nothing is registered under it. */
    public T get(ResourceLocation id) {
        Entry<T> entry;
        synchronized (this) {
            entry = id == null ? null : entries.get(id);
        }
        return entry == null ? null : entry.get();
    }

    /** The id the value was registered under, or null. */
    public ResourceLocation getId(T value) {
        if (value == null) return null;
        synchronized (this) {
            return ids.get(value);
        }
    }

    public Set<ResourceLocation> getIds() {
        synchronized (this) {
            return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(entries.keySet()));
        }
    }

    public List<T> values() {
        // Because entries are built on demand, values() and iteration first run every supplier not
        // yet run, in registration order.
        buildAll();
        List<T> list = new ArrayList<>();
        synchronized (this) {
            for (Entry<T> entry : entries.values()) {
                list.add(entry.value);
            }
        }
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return values().iterator();
    }

    private void buildAll() {
        List<Entry<T>> all;
        synchronized (this) {
            all = new ArrayList<>(entries.values());
        }
        for (Entry<T> entry : all) {
            entry.get();
        }
    }

    private static final class Entry<T> implements RegistrySupplier<T> {
        private final Registrar<T> owner;
        private final ResourceLocation id;
        private final Supplier<? extends T> supplier;
        private T value;
        private boolean building;

        Entry(Registrar<T> owner, ResourceLocation id, Supplier<? extends T> supplier) {
            this.owner = owner;
            this.id = id;
            this.supplier = supplier;
        }

        @Override
        public ResourceLocation getId() {
            return id;
        }

        @Override
        public T get() {
            synchronized (owner) {
                if (value == null) {
                    if (building) {
                        throw new IllegalStateException("Registry entry " + id + " asked for while it is being built");
                    }
                    building = true;
                    try {
                        T built = supplier.get();
                        if (built == null) {
                            throw new IllegalStateException("Registry entry " + id + " built null");
                        }
                        value = built;
                        owner.ids.put(built, id);
                    } finally {
                        building = false;
                    }
                }
                return value;
            }
        }

        @Override
        public String toString() {
            return "RegistrySupplier[" + id + "]";
        }
    }
}
