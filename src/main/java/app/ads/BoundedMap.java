package app.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that holds at most its bound of entries: a put of a new key past the bound is dropped,
 * while puts to keys already held still replace their values. Without a bound it takes every
 * entry.
 */
public final class BoundedMap<K, V> extends HashMap<K, V> {
    private final int bound;

    public BoundedMap() {
        // With Integer.MAX_VALUE as the bound, no put is ever dropped.
        this(Integer.MAX_VALUE);
    }

    public BoundedMap(int bound) {
        this.bound = bound;
    }

    /**
     * Returns null, like a put of a new key, when the entry is dropped.
     */
    @Override
    public V put(K key, V value) {
        // The containsKey test lets a held key be updated at the bound. With bound 2 and a, b
        // held, put(c) is dropped but put(a) replaces.
        if (size() >= bound && !containsKey(key)) {
            return null;
        }
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            // Goes through put, so bulk inserts keep the bound too; the source map's order decides
            // which new keys get in.
            put(entry.getKey(), entry.getValue());
        }
    }
}
