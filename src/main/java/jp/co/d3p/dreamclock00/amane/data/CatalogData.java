package jp.co.d3p.dreamclock00.amane.data;

import android.content.ContentValues;

import java.util.ArrayList;

import jp.co.d3p.dreamclock00.amane.DreamClockApplication;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;

/**
 * The character's calls, one for each part of the day, and the shutter voices of the current
 * character.
 */
public class CatalogData {
    private ArrayList<ContentValues> shutterVoices = new ArrayList<ContentValues>();
    private String characterName = null;
    private int selected = 0;

    // A call or shutter voice from its data row.
    public static PhoneCallInfo toInfo(ContentValues row) {
        return new PhoneCallInfo(row.getAsString("|アクション名|"),
            row.getAsString("|ボイスファイル名|"), row.getAsString("|アラームファイル名|"));
    }

    /**
     * The call of the latest row whose hour is not after the given one. Before the first row's
     * hour, the last row of the previous day is used.
     */
    public static PhoneCallInfo getCallInfo(int hour) {
        ContentValues found = null;
        ContentValues latest = null;
        for (ContentValues row : DreamClockApplication.getAppData().getMemoryList().items) {
            int rowHour = row.getAsInteger("|時間|");
            if (latest == null || rowHour > latest.getAsInteger("|時間|"))
                latest = row;
            if (rowHour <= hour && (found == null || rowHour > found.getAsInteger("|時間|")))
                found = row;
        }
        return toInfo(found != null ? found : latest);
    }

    public int getVoiceCount() {
        return DreamClockApplication.getAppData().getMemoryList().items.size();
    }

    /**
     * Takes the shutter voices of the character; the selection starts again only when the
     * character changes.
     */
    public void selectCharacter(String name) {
        if (name.equals(characterName))
            return;
        characterName = name;
        selected = 0;
        shutterVoices = new ArrayList<ContentValues>();
        for (ContentValues row : AppData.readList("shutter_voice").items) {
            if (name.equals(row.getAsString("|キャラ名|")))
                shutterVoices.add(row);
        }
    }

    public static PhoneCallInfo getSelectedInfo() {
        CatalogData catalog = DreamClockApplication.getCatalog();
        if (catalog.shutterVoices.isEmpty())
            return null;
        return toInfo(catalog.shutterVoices.get(catalog.selected));
    }

    public static PhoneCallInfo getFirstInfo() {
        DreamClockApplication.getCatalog().selected = 0;
        return getSelectedInfo();
    }

    public static PhoneCallInfo getNextInfo() {
        CatalogData catalog = DreamClockApplication.getCatalog();
        if (catalog.shutterVoices.isEmpty())
            return null;
        catalog.selected = (catalog.selected + 1) % catalog.shutterVoices.size();
        return getSelectedInfo();
    }
}
