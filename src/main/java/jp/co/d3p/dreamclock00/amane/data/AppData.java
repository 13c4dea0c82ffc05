/*
 * Holds the user's state in memory: alarm, birthday, settings, intro flags, drink and present
 * state, and favorability. save writes all of it as one JSON string under "data" in the app_data
 * preferences, and load reads it back into the same objects. The item lists are read from the
 * assets, then cached for the whole process. Product lookups scan those lists, and the unlock
 * checks compare their rows with the ItemStore counts that restored purchases fill. save writes
 * whatever is in memory, so calling it before load replaces stored data with the defaults.
 */
package jp.co.d3p.dreamclock00.amane.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import jp.co.d3p.dreamclock00.amane.AlarmDialogActivity;
import jp.co.d3p.dreamclock00.amane.ContentValuesList;
import jp.co.d3p.dreamclock00.amane.DreamClockApplication;
import jp.co.d3p.dreamclock00.amane.ItemCounts;
import jp.co.d3p.dreamclock00.amane.R;
import jp.co.d3p.dreamclock00.amane.ResourceHelper;
import jp.co.d3p.dreamclock00.amane.util.AssetReader;

/**
 * The user's data, kept as JSON in the app's own preference file, and the item lists of
 * event_list/ in the assets.
 */
public class AppData {
    private static final String STORE_NAME = "app_data";
    /**
     * Static and never cleared, so every instance shares each parsed list, and each asset is read
     * at most once per process.
     */
    private static final HashMap<String, ContentValuesList> lists = new HashMap<String, ContentValuesList>();

    public static class Settings {
        public boolean shutterVoice = true;
    }

    public static class UserTypeResult {
        public int favorability = 0;

        public int getHeartPercentage() {
            return favorability;
        }
    }

    /**
     * Set before the stored data is read, so a later load without reload returns at once even when
     * nothing was saved or parsing failed.
     */
    private boolean loaded = false;
    private final AlarmSettings alarm = new AlarmSettings();
    // Only month and day are chosen; 2012 is a leap year, so 29 February can be kept.
    private final DateTime birthday = new DateTime(2012, 0, 1, 0, 0);
    private final Settings settings = new Settings();
    private final IntroState introState = new IntroState();
    private final DrinkGiftState drinkGiftState = new DrinkGiftState();
    private final UserTypeResult userTypeResult = new UserTypeResult();
    /**
     * Null until a costume is chosen or loaded; getCharacterName then fills in the default.
     */
    private String characterName = null;
    /**
     * Both count stores are opened from ItemStore only on first use.
     */
    private ItemCounts counts = null;
    private ItemCounts actionViewCounts = null;

    /**
     * On a cache miss, reads event_list/<name>.json, decodes all of its bytes as UTF-8, parses the
     * rows and caches the list under name.
     */
    static ContentValuesList readList(String name) {
        ContentValuesList list = lists.get(name);
        if (list == null) {
            Context context = DreamClockApplication.getInstance();
            byte[] data = AssetReader.readAsset(context, "event_list/" + name + ".json",
                context.getPackageName().hashCode());
            list = new ContentValuesList(ResourceHelper.decodeString(data, data.length, "UTF-8"));
            lists.put(name, list);
        }
        return list;
    }

    // The value under key of the first row, in the lists given, whose product id is productId.
    private static String findByProduct(String productId, String key, String... names) {
        for (String name : names) {
            // Lists are searched in the order given, and each list row by row, so the first match
            // wins; for example, getPrice looks in costume_list before costume_all. With no match
            // the result is null.
            for (ContentValues row : readList(name).items) {
                if (productId.equals(row.getAsString("|プロダクトID|")))
                    return row.getAsString(key);
            }
        }
        return null;
    }

    private static int indexOf(String name, String key, String value) {
        ContentValuesList list = readList(name);
        // Gives the row's position in list order, for example 2 for a match in the third row, and
        // -1 when no row matches.
        for (int i = 0; i < list.items.size(); i++) {
            if (list.items.get(i).getAsString(key).equals(value))
                return i;
        }
        return -1;
    }

    // Whether any row of the list has a count above zero under its key.
    private static boolean anyBought(ItemCounts counts, String name, String key) {
        // True at the first row whose name has a count above zero; an empty list or all-zero
        // counts give false.
        for (ContentValues row : readList(name).items) {
            if (counts.getCount(row.getAsString(key)) > 0)
                return true;
        }
        return false;
    }

    /**
     * Every costume is unlocked once the buy-all costume item is bought.
     */
    public static boolean isAllUnlocked() {
        // PurchaseRestoreTask sets count 1 under the name that toCharacterName gives for a bought
        // costume_all product, which makes this true.
        return anyBought(DreamClockApplication.getItemStore().getItemCounts(), "costume_all", "|キャラ名|");
    }

    public static boolean isPackagePurchased() {
        return anyBought(DreamClockApplication.getItemStore().getPackageCounts(), "package_list", "|表記名|");
    }

    /**
     * Drinks are free once the drink set is bought.
     */
    public static boolean isFreeMode() {
        return anyBought(DreamClockApplication.getItemStore().getDrinkCounts(), "drink_set", "|ドリンクID|");
    }

    /**
     * Presents are free once the present set is bought.
     */
    public static boolean isPresentFree() {
        return anyBought(DreamClockApplication.getItemStore().getPresentCounts(), "present_all", "|プレゼントID|");
    }

    /**
     * The character settings (favorability, drunk state, birthday) come with the package.
     */
    public static boolean isSettingsEnabled() {
        // The package purchase alone decides this; there is no separate flag.
        return isPackagePurchased();
    }

    public AlarmSettings getAlarm() { return alarm; }
    public DateTime getBirthday() { return birthday; }
    public Settings getSettings() { return settings; }
    public IntroState getIntroState() { return introState; }
    public DrinkGiftState getDrinkGiftState() { return drinkGiftState; }
    public UserTypeResult getUserTypeResult() { return userTypeResult; }
    public boolean isLoaded() { return loaded; }

    // Pictures saved, by character name.
    public ItemCounts getCounts() {
        // Saved pictures are counted here by SavePositiveListener, under the current character
        // name.
        if (counts == null)
            counts = ItemStore.open("picture_counts");
        return counts;
    }

    private ItemCounts getActionViewCounts() {
        if (actionViewCounts == null)
            actionViewCounts = ItemStore.open("action_view_counts");
        return actionViewCounts;
    }

    // Until a costume is chosen the character wears the first one of the list.
    public String getCharacterName() {
        // Takes the first row of the costume list. Because save calls this, the first save also
        // stores that default name.
        if (characterName == null)
            characterName = getCostumeList().items.get(0).getAsString("|キャラ名|");
        return characterName;
    }

    public void setCharacterName(String name) {
        characterName = name;
    }

    public ContentValuesList getCostumeList() { return readList("costume_list"); }
    public ContentValuesList getBuyAllItems() { return readList("costume_all"); }
    public ContentValuesList getPackageList() { return readList("package_list"); }
    public ContentValuesList getDrinkList() { return readList("drink_list"); }
    public ContentValuesList getDrinkSetList() { return readList("drink_set"); }
    public ContentValuesList getPresentList() { return readList("present_list"); }
    public ContentValuesList getPresentAllList() { return readList("present_all"); }
    // The calls of the day; each is a memory once it has been heard.
    public ContentValuesList getMemoryList() { return readList("call_list"); }

    public int getPrice(String productId) {
        String price = findByProduct(productId, "|価格|", "costume_list", "costume_all",
            "package_list", "drink_list", "drink_set", "present_list", "present_all");
        // A missing product gives 0; otherwise the column text is parsed, so "120" gives 120, and
        // text that is not a number throws NumberFormatException.
        return price == null ? 0 : Integer.parseInt(price);
    }

    public String toCharacterName(String productId) {
        // Products from both costume lists map to a character name; PurchaseRestoreTask skips the
        // null given for any other product.
        return findByProduct(productId, "|キャラ名|", "costume_list", "costume_all");
    }

    public String getPackageLabel(String productId) {
        return findByProduct(productId, "|表記名|", "package_list");
    }

    public String getDrinkId(String productId) {
        return findByProduct(productId, "|ドリンクID|", "drink_list", "drink_set");
    }

    public int getDrinkIndex(String drinkId) {
        return indexOf("drink_list", "|ドリンクID|", drinkId);
    }

    public String getPresentByProduct(String productId) {
        return findByProduct(productId, "|プレゼントID|", "present_list", "present_all");
    }

    public int getPresentIndex(String presentId) {
        return indexOf("present_list", "|プレゼントID|", presentId);
    }

    public int getActionViewCount(String action) {
        return getActionViewCounts().getCount(action);
    }

    /**
     * An answered call: its action has been seen once more and the character likes the user a
     * little more.
     */
    public void registerName(Context context, String action) {
        getActionViewCounts().increment(action);
        // Each answered call adds 10 with no upper limit shown, so three calls take favorability
        // from 0 to 30.
        userTypeResult.favorability += 10;
        save(context);
    }

    public String getImpressionMessage() {
        int heart = userTypeResult.getHeartPercentage();
        // Below 30 gives low, 30 to 69 middle, and 70 or more high; for example, 70 after seven
        // answered calls gives the high message.
        int id = heart < 30 ? R.string.impression_message_low
            : heart < 70 ? R.string.impression_message_middle : R.string.impression_message_high;
        return DreamClockApplication.getInstance().getString(id);
    }

    /**
     * Removes the alarm that AlarmActivity.scheduleAlarm set: the same target and request code
     * give the same PendingIntent.
     */
    public void cancelAlarm(Context context, boolean save) {
        Intent intent = new Intent(context, AlarmDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The request code 0, flags 0 and this intent with its target and flag must match those
        // used at scheduling, or the PendingIntent differs and nothing is cancelled.
        alarmManager.cancel(PendingIntent.getActivity(context, 0, intent, 0));
        // Cleared in memory even when save is false; it stays unsaved until the next save.
        alarm.enabled = false;
        if (save)
            save(context);
    }

    public void save(Context context) {
        try {
            // These keys must match the ones load reads, since load requires every one of them.
            // Dates are stored as milliseconds.
            JSONObject json = new JSONObject()
                .put("alarmTime", alarm.getTime().getTimeInMillis())
                .put("alarmEnabled", alarm.enabled)
                .put("snooze", alarm.snooze)
                .put("voiceCount", alarm.voiceCount)
                .put("birthday", birthday.getTimeInMillis())
                .put("shutterVoice", settings.shutterVoice)
                .put("characterName", getCharacterName())
                .put("infoShown", introState.infoShown)
                .put("drinkInfoShown", introState.drinkInfoShown)
                .put("presentInfoShown", introState.presentInfoShown)
                .put("hasDrink", drinkGiftState.hasDrink)
                .put("drinkIndex", drinkGiftState.drinkIndex)
                .put("presentActive", drinkGiftState.active)
                .put("presentIndex", drinkGiftState.presentIndex)
                .put("favorability", userTypeResult.favorability);
            // commit writes synchronously, so the data is stored when save returns.
            context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit()
                .putString("data", json.toString()).commit();
        } catch (JSONException e) {
            // Any JSONException from building the object is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the saved data, once unless reload is asked for. With nothing saved yet the defaults
     * stay.
     */
    public void load(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        loaded = true;
        // Null when nothing has ever been saved, which leaves the defaults in place.
        String data = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getString("data", null);
        if (data == null)
            return;
        try {
            JSONObject json = new JSONObject(data);
            // The stored milliseconds are rebuilt into a DateTime and copied into the existing
            // objects, so references already handed out by the getters stay valid.
            alarm.getTime().copyFrom(new DateTime(json.getLong("alarmTime")));
            alarm.enabled = json.getBoolean("alarmEnabled");
            alarm.snooze = json.getBoolean("snooze");
            alarm.voiceCount = json.getInt("voiceCount");
            birthday.copyFrom(new DateTime(json.getLong("birthday")));
            settings.shutterVoice = json.getBoolean("shutterVoice");
            // A stored name replaces the lazy default of getCharacterName.
            characterName = json.getString("characterName");
            introState.infoShown = json.getBoolean("infoShown");
            introState.drinkInfoShown = json.getBoolean("drinkInfoShown");
            introState.presentInfoShown = json.getBoolean("presentInfoShown");
            drinkGiftState.hasDrink = json.getBoolean("hasDrink");
            drinkGiftState.drinkIndex = json.getInt("drinkIndex");
            drinkGiftState.active = json.getBoolean("presentActive");
            drinkGiftState.presentIndex = json.getInt("presentIndex");
            // The getters throw when a key is missing. That surfaces here as
            // IllegalStateException, so data written by an older save with fewer keys would fail
            // to load.
            userTypeResult.favorability = json.getInt("favorability");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
