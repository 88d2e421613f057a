/*
 * Keeps a HashMap from key to CacheEntry beside the inherited cache, so lookups read that map and
 * removal clears both the parent's state and the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EntryCache<K, V> extends BaseCache<K, V> {

    public HashMap<K, CacheEntry<K, V>> entries = new HashMap<>();

    @Override
    public CacheEntry<K, V> findNode(K key) {
        return entries.get(key);
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    public V getOrPut(K k, V v) {
        CacheEntry<K, V> n = findNode(k);

        // When the key is absent the new entry is stored and null is returned, which also happens
        // for a present key whose value is null.
        if (n != null) {
            return n.value;
        } else {
            entries.put(k, createEntry(k, v));
            return null;
        }
    }

    @Override
    public V remove(K k) {
        V v = super.remove(k);
        entries.remove(k);
        return v;
    }

    public Map.Entry<K, V> getEntry(K key) {
        return !contains(key) ? null : entries.get(key).entry;
    }

}
