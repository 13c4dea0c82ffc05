package jp.co.d3p.dreamclock00.amane;

import android.content.SharedPreferences;

/**
 * Counts by name, written through to a preference file so that they survive a restart.
 */
public class ItemCounts {
    private final SharedPreferences store;

    public ItemCounts(SharedPreferences store) {
        this.store = store;
    }

    public boolean contains(String name) {
        return store.contains(name);
    }

    public int getCount(String name) {
        return store.getInt(name, 0);
    }

    // The sum of all counts.
    public int getCount() {
        int total = 0;
        for (Object value : store.getAll().values())
            total += (Integer)value;
        return total;
    }

    public void increment(String name) {
        setCount(name, getCount(name) + 1);
    }

    public void remove(String name) {
        store.edit().remove(name).commit();
    }

    public void setCount(String name, int count) {
        store.edit().putInt(name, count).commit();
    }
}
