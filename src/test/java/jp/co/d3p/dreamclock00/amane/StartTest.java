/*
 * Checks, under Robolectric, the launcher clock screen and the saving and reading of stored data.
 * The launcher must start the right screen from each of its buttons, fit its content again after a
 * new layout pass, and show the result a screen sends back. The data tests write through the
 * application's AppData and item store and read the values back with fresh instances. The last
 * test parses a bundled costume list into rows of content values.
 */
package jp.co.d3p.dreamclock00.amane;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.DateTime;
import jp.co.d3p.dreamclock00.amane.data.ItemStore;
import jp.co.d3p.dreamclock00.amane.util.AssetReader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensEveryScreenAndEachStarts() {
        // Every sound reports a length of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity clock = Robolectric.buildActivity(DreamClockActivity.class).setup().get();
        assertEquals("amane", ((TextView)clock.findViewById(R.id.clock_character)).getText().toString());
        // Buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = { R.id.clock_alarm, R.id.clock_costume, R.id.clock_drink, R.id.clock_present,
            R.id.clock_memory, R.id.clock_option, R.id.clock_camera, R.id.clock_impression, R.id.clock_call };
        Class<?>[] screens = { AlarmActivity.class, CostumeActivity.class, DrinkActivity.class,
            PresentActivity.class, MemoryActivity.class, OptionActivity.class, CameraSettingActivity.class,
            ImpressionActivity.class, DreamPhoneActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            clock.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(clock).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen is built from the launcher's own intent and taken through pause, stop
            // and destroy.
            Robolectric.buildActivity((Class<Activity>)screens[i], started).setup().pause().stop().destroy();
        }
    }

    // The launcher's frame fits its content to the screen again after a later layout pass.
    @Test
    public void launcherFitsItsContentAfterEachLayout() {
        Activity clock = Robolectric.buildActivity(DreamClockActivity.class).setup().get();
        ViewGroup frame = (ViewGroup)((ViewGroup)clock.findViewById(android.R.id.content)).getChildAt(0);
        View column = frame.getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing runs the fitting step, after which the column sits below the frame's top.
        frame.draw(canvas);
        int top = column.getTop();
        assertTrue(top > 0);
        ((TextView)clock.findViewById(R.id.clock_message)).setText("give the drink: tea");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, column.getTop());
        frame.draw(canvas);
        assertEquals(top, column.getTop());
    }

    @Test
    public void launcherShowsWhatAScreenAnswers() {
        DreamClockActivity clock = Robolectric.buildActivity(DreamClockActivity.class).setup().get();
        clock.onClickDrinkButton(null);
        shadowOf(clock).receiveResult(shadowOf(clock).getNextStartedActivity(), Activity.RESULT_OK,
            new Intent().putExtra("give the drink", "tea"));
        // The drink screen's answer shows on the clock as the extra's key, a colon and its value.
        assertEquals("give the drink: tea", ((TextView)clock.findViewById(R.id.clock_message)).getText().toString());
    }

    @Test
    public void savedDataIsReadBackAfterARestart() {
        AppData appData = DreamClockApplication.getAppData();
        appData.load(RuntimeEnvironment.getApplication(), false);
        // The month passed here reads back one higher in toString (11 gives 12), while getMonth
        // below returns the 1 that was passed as is.
        appData.getAlarm().getTime().copyFrom(new DateTime(2026, 11, 24, 6, 45));
        appData.getAlarm().enabled = true;
        appData.getBirthday().copyFrom(new DateTime(2000, 1, 29, 0, 0));
        appData.setCharacterName("amane_maid");
        appData.save(RuntimeEnvironment.getApplication());
        // This count is set in the item store without any save call, yet a new ItemStore reads 2.
        DreamClockApplication.getItemStore().getDrinkCounts().setCount("tea", 2);

        AppData fresh = new AppData();
        // A new AppData reports itself unloaded until load is called.
        assertFalse(fresh.isLoaded());
        fresh.load(RuntimeEnvironment.getApplication(), false);
        assertEquals("2026/12/24 06:45", fresh.getAlarm().getTime().toString());
        assertTrue(fresh.getAlarm().enabled);
        assertEquals(1, fresh.getBirthday().getMonth());
        assertEquals(29, fresh.getBirthday().getDay());
        assertEquals("amane_maid", fresh.getCharacterName());
        assertEquals(2, new ItemStore().getDrinkCounts().getCount("tea"));
    }

    @Test
    public void dataFileRowsAndKeys() {
        // The asset's bytes are decoded as UTF-8 before they are parsed into rows.
        byte[] data = AssetReader.readAsset(RuntimeEnvironment.getApplication(), "event_list/costume_list.json", 0);
        ContentValuesList list = new ContentValuesList(ResourceHelper.decodeString(data, data.length, "UTF-8"));
        // The list has three rows. Row 1 holds the yukata costume with its price as the integer
        // 100, and row 0 has no product ID key.
        assertEquals(3, list.items.size());
        ContentValues yukata = list.items.get(1);
        assertEquals("amane_yukata", yukata.getAsString("|キャラ名|"));
        assertEquals(Integer.valueOf(100), yukata.getAsInteger("|価格|"));
        assertFalse(list.items.get(0).containsKey("|プロダクトID|"));
    }
}
