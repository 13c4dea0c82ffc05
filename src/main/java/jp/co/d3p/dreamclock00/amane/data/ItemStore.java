package jp.co.d3p.dreamclock00.amane.data;

import android.content.Context;

import jp.co.d3p.dreamclock00.amane.DreamClockApplication;
import jp.co.d3p.dreamclock00.amane.ItemCounts;

/**
 * What was bought: costumes by character name, packages by label, drinks by drink id and
 * presents by present id. Each kind is kept in a preference file of its own.
 */
public class ItemStore {
    private ItemCounts itemCounts = null;
    private ItemCounts packageCounts = null;
    private ItemCounts drinkCounts = null;
    private ItemCounts presentCounts = null;

    static ItemCounts open(String name) {
        return new ItemCounts(DreamClockApplication.getInstance()
            .getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public ItemCounts getItemCounts() {
        if (itemCounts == null)
            itemCounts = open("costume_counts");
        return itemCounts;
    }

    public ItemCounts getPackageCounts() {
        if (packageCounts == null)
            packageCounts = open("package_counts");
        return packageCounts;
    }

    public ItemCounts getDrinkCounts() {
        if (drinkCounts == null)
            drinkCounts = open("drink_counts");
        return drinkCounts;
    }

    public ItemCounts getPresentCounts() {
        if (presentCounts == null)
            presentCounts = open("present_counts");
        return presentCounts;
    }
}
