/*
 * Robolectric tests drive the alarm time screen and the fired-alarm dialog, then check the
 * scheduled alarm, the saved alarm state, the preferences and which sound or vibration runs. The
 * static helpers are shared with other tests. media() must run before any screen is built, because
 * it records each MediaPlayer as it is created, and playing() matches those players to asset
 * files. Saved state is checked by loading a fresh AppData rather than reading the in-memory one.
 */
package jp.co.d3p.dreamclock00.amane;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.media.*;
import android.os.Vibrator;
import android.view.View;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import jp.co.d3p.dreamclock00.amane.data.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static List<MediaPlayer> players = new ArrayList<>();
    static Context app;

    // Players are told apart by where their asset starts in the resources package.
    @Before
    public void media() {
        app = RuntimeEnvironment.getApplication();
        players.clear();
        // Each file descriptor becomes the text of its start offset, so two players of the same
        // asset get equal data sources.
        DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * True only when a recorded player has the asset's data source and the given looping flag, and
     * is in the STARTED state; a paused or stopped player does not count.
     */
    static boolean playing(String asset, boolean loop) throws Exception {
        AssetFileDescriptor fd = app.getAssets().openFd("sound/" + asset);
        DataSource source = DataSource.toDataSource("" + fd.getStartOffset());
        fd.close();
        for (MediaPlayer p : players) {
            if (source.equals(shadowOf(p).getDataSource()) && p.isLooping() == loop
                && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
                return true;
        }
        return false;
    }

    // Clicks the screen's view showing text, as a tap on it would.
    static void tap(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first matching view is clicked; with no match the test fails on an index error.
        views.get(0).performClick();
    }

    // Answers the open dialog with yes and gives back its message.
    static String yes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted on the main looper before the caller checks its
        // effects.
        shadowOf(getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    static AppData saved() {
        // A fresh AppData read from storage shows what was persisted, not the in-memory state.
        AppData saved = new AppData();
        saved.load(app, false);
        return saved;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Seconds and milliseconds are zeroed to match the minute precision of alarms: at 10:15:42,
     * inMinutes(2) gives 10:17:00.
     */
    static Calendar inMinutes(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static void assertArmedAt(Calendar at) {
        // Exactly one alarm must be scheduled, so an update has to replace the earlier one rather
        // than add to it; the trigger may differ by up to a second.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
        assertEquals(AlarmDialogActivity.class.getName(),
            shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(saved().getAlarm().enabled);
    }

    static String string(int id) {
        return app.getString(id);
    }

    static SharedPreferences prefs() {
        return app.getSharedPreferences(string(R.string.preference_name), 0);
    }

    static String text(Activity screen, int id) {
        return ((TextView)screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the picker's hour and minute are set on a fully created AlarmActivity; nothing is
     * confirmed until the caller taps Decide.
     */
    static AlarmActivity pick(Calendar at) {
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TimePicker picker = screen.findViewById(R.id.alarm_time_picker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        return screen;
    }

    @Test
    public void pickedTimeIsSetAndArmed() {
        Calendar at = inMinutes(2);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        AlarmActivity screen = pick(at);
        assertEquals(hour + " h", text(screen, R.id.alarm_hour));
        assertEquals(at.get(Calendar.MINUTE) + " min", text(screen, R.id.alarm_minute));
        // One click checks the snooze box, since the saved snooze preference then reads true.
        screen.findViewById(R.id.snooze_checkbox).performClick();
        tap(screen, "Decide");
        assertEquals(string(R.string.set_alarm_dialog_message), yes());
        assertArmedAt(at);
        assertTrue(screen.isFinishing());
        assertTrue(prefs().getBoolean("snooze", false));
        // The alarm voice is the sound of the call for the picked hour, stored with its .caf
        // ending changed to .mp3.
        String sound = CatalogData.getCallInfo(hour).getSoundFileName();
        assertEquals(sound.replace(".caf", ".mp3"), prefs().getString("alarm_voice", null));
        assertEquals(new DateTime(at.getTimeInMillis()).toString(), saved().getAlarm().getTime().toString());
    }

    // The present minute is not strictly later than now, so it is tomorrow's.
    @Test
    public void presentMinuteIsArmedForTomorrow() {
        Calendar at = inMinutes(0);
        AlarmSettings alarm = new AlarmSettings();
        alarm.getTime().copyFrom(new DateTime(at.getTimeInMillis()));
        AlarmActivity.setAlarm(app, alarm);
        at.add(Calendar.DAY_OF_MONTH, 1);
        assertArmedAt(at);
    }

    // Decide offers an update while the box stays checked and a cancel once it is unchecked.
    @Test
    public void decideUpdatesOrCancelsASetAlarm() {
        tap(pick(inMinutes(2)), "Decide");
        yes();
        Calendar at = inMinutes(3);
        // The second Decide finds an alarm already set, so its dialog offers an update;
        // assertArmedAt then also proves the old alarm is gone.
        tap(pick(at), "Decide");
        assertEquals(string(R.string.update_alarm_dialog_message), yes());
        assertArmedAt(at);

        AlarmActivity screen = pick(at);
        // The alarm box starts checked for a set alarm; clicking it unchecks it, which turns
        // Decide into a cancel.
        screen.findViewById(R.id.alarm_checkbox).performClick();
        tap(screen, "Decide");
        assertEquals(string(R.string.cancel_alarm_dialog_message), yes());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(saved().getAlarm().enabled);
        assertTrue(screen.isFinishing());
    }

    static ActivityController<AlarmDialogActivity> fire(boolean snooze) {
        // The voice and snooze choice go into the preferences, and the in-memory alarm is marked
        // enabled so the tests can see the dialog switch it off. The controller is returned
        // unstarted so a caller can adjust the activity's shadow before setup.
        prefs().edit().putString("alarm_voice", "dc_alarm_ama_004.mp3").putBoolean("snooze", snooze).commit();
        DreamClockApplication.getAppData().getAlarm().enabled = true;
        return Robolectric.buildActivity(AlarmDialogActivity.class);
    }

    @Test
    public void firedAlarmIsDisabledSpeaksAndReturnsToTheClock() throws Exception {
        ActivityController<AlarmDialogActivity> fired = fire(false).setup();
        // Showing the dialog already switches the saved alarm off.
        assertFalse(saved().getAlarm().enabled);
        // The voice plays once, not looping.
        assertTrue(playing("dc_alarm_ama_004.mp3", false));
        assertEquals(string(R.string.once_alarm_dialog_message), yes());
        Intent clock = shadowOf(fired.get()).getNextStartedActivity();
        assertEquals(DreamClockActivity.class.getName(), clock.getComponent().getClassName());
        // CLEAR_TOP is expected, so screens above an existing clock screen are closed.
        assertTrue((clock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Pausing the dialog must stop the voice.
        fired.pause();
        assertFalse(playing("dc_alarm_ama_004.mp3", false));
    }

    // Silent with vibration allowed: the pattern instead of the voice. Over the app's screens the
    // answer only closes.
    @Test
    public void silentAlarmVibratesOverTheApp() throws Exception {
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ActivityController<AlarmDialogActivity> fired = fire(true);
        // Not being the task root stands for the dialog opening above the app's other screens; it
        // must be set before setup.
        shadowOf(fired.get()).setIsTaskRoot(false);
        fired.setup();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // After no delay the pattern alternates 500 ms on and 500 ms off, five times.
        assertArrayEquals(new long[] {0, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500}, vibrator.getPattern());
        assertFalse(playing("dc_alarm_ama_004.mp3", false));
        assertEquals(string(R.string.running_app_alarm_dialog_message), yes());
        assertTrue(fired.get().isFinishing());
        assertNull(shadowOf(fired.get()).getNextStartedActivity());
        fired.pause();
        assertFalse(vibrator.isVibrating());
    }

    // Snooze arms the alarm 5 minutes on, when asked or after 60 s unanswered, unless the screen
    // was left.
    @Test
    public void snoozeArmsTheAlarmAgain() {
        ActivityController<AlarmDialogActivity> fired = fire(true).setup();
        assertEquals(string(R.string.snooze_alarm_dialog_message), yes());
        assertArmedAt(inMinutes(5));
        assertTrue(fired.get().isFinishing());
        fired.pause();

        // Cancelling between cases clears the scheduled alarm, so each case's check for exactly
        // one alarm sees only its own.
        DreamClockApplication.getAppData().cancelAlarm(app, true);
        fire(true).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertArmedAt(inMinutes(5));

        DreamClockApplication.getAppData().cancelAlarm(app, true);
        // Pausing before the 60 s pass stops the automatic snooze, so nothing is scheduled.
        fire(true).setup().pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
