/*
 * Checks, under Robolectric, the dream phone screen and the memory screen, mostly by ringing the
 * phone from the clock's call button and building the phone from the intent that the button
 * started. The tests then drive the phone with taps, main-looper time and lifecycle steps, and
 * check its sounds with helpers imported from the alarm tests. Each deadline is tested on both
 * sides of its edge: 20 s for an unanswered ring, and 4 s after answering for the screen to close.
 * A memory becomes enabled once its call's name is registered, and replaying it opens the phone
 * already answered.
 */
package jp.co.d3p.dreamclock00.amane;

import static android.os.Looper.getMainLooper;
import static jp.co.d3p.dreamclock00.amane.AlarmTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.*;
import android.widget.ViewFlipper;
import java.time.Duration;
import java.util.Calendar;
import jp.co.d3p.dreamclock00.amane.data.*;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DreamPhoneMemoryTest {

    @Before
    public void start() {
        // Before each test, the alarm tests' media setup is run on a throwaway instance, which the
        // imported sound helpers are used alongside.
        new AlarmTest().media();
    }

    static final String RING = "dc_dreamphone_ringtone_01.mp3";

    // The phone as the activity before opened it.
    static ActivityController<DreamPhoneActivity> phone(Activity before) {
        // getNextStartedActivity removes the intent from the queue, so each opener's intent can be
        // used only once. Building from that intent gives the phone the same extras its opener put
        // in.
        return Robolectric.buildActivity(DreamPhoneActivity.class, shadowOf(before).getNextStartedActivity()).setup();
    }

    static ActivityController<DreamPhoneActivity> ring() {
        DreamClockActivity clock = Robolectric.buildActivity(DreamClockActivity.class).setup().get();
        // The clock's call button starts the phone, and phone() then picks up that started intent.
        clock.findViewById(R.id.clock_call).performClick();
        return phone(clock);
    }

    static void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean answered(Activity phone) {
        // The phone counts as answered when the flipper shows its child at index 1.
        return ((ViewFlipper)phone.findViewById(R.id.dream_button_flipper)).getDisplayedChild() == 1;
    }

    // The call of the hour, which the clock's call button rings.
    static PhoneCallInfo call() {
        // Looks up the call for the current hour of day (0 to 23), so it is the call the clock
        // rings while the test runs.
        return CatalogData.getCallInfo(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void callIsAnsweredThenHungUpAndClosed() throws Exception {
        PhoneCallInfo call = call();
        Activity phone = ring().get();
        assertTrue(playing(RING, true));
        tap(phone, "Answer");
        assertFalse(playing(RING, true));
        assertTrue(answered(phone));
        assertTrue(playing(call.getVoice(), false));
        // Answering records exactly one view of the call under its name in the stored app data.
        assertEquals(1, new AppData().getActionViewCount(call.getName()));
        // After answering, the hang-up view shows within 1000 ms. The screen is still open at 3900
        // ms and finishing at 4000 ms.
        idle(1000);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.dream_phone_off).getVisibility());
        idle(2900);
        assertFalse(phone.isFinishing());
        idle(100);
        assertTrue(phone.isFinishing());
    }

    static View row(Activity memory, int index) {
        // A row's clickable frame sits inside the holder's child at that index.
        return ((ViewGroup)memory.findViewById(R.id.memory_item_holder)).getChildAt(index).findViewById(R.id.memory_item_frame);
    }

    @Test
    public void memoryUnlocksOnceHeardAndReplaysAsACall() throws Exception {
        // Before any name is registered, row 1 is disabled and shows the locked text.
        View locked = row(Robolectric.buildActivity(MemoryActivity.class).setup().get(), 1);
        assertFalse(locked.isEnabled());
        assertEquals(string(R.string.memory_locked), text((Activity)locked.getContext(), R.id.memory_item_text));
        // Registering this name unlocks only row 1. A screen built afterwards shows row 1 enabled
        // while row 0 stays disabled.
        DreamClockApplication.getAppData().registerName(app, "day_call");

        ActivityController<MemoryActivity> screen = Robolectric.buildActivity(MemoryActivity.class).setup();
        MemoryActivity memory = screen.get();
        assertTrue(row(memory, 1).isEnabled());
        assertFalse(row(memory, 0).isEnabled());
        row(memory, 1).performClick();
        // Made again while the question is open (turned, or its process restored), the screen
        // rebuilds the question, as the framework does; Robolectric's showDialog doesn't.
        memory = screen.recreate().get();
        memory.onCreateDialog(0).show();
        assertEquals("Replay Lunch break?", yes());
        // Yes starts the phone already answered, playing the memory's voice and not the ring.
        Activity phone = phone(memory).get();
        assertTrue(answered(phone));
        assertTrue(playing("dc_dreamphone_ama_001.mp3", false));
        assertFalse(playing(RING, true));
    }

    @Test
    public void unansweredCallClosesAfter20sAndRejectCloses() {
        // Robolectric's player spins on a looped sound that ends within the wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // With no answer, the ring is still open at 19900 ms and finishing at 20000 ms.
        Activity phone = ring().get();
        idle(19900);
        assertFalse(phone.isFinishing());
        idle(100);
        assertTrue(phone.isFinishing());
        // A second ring comes from a new clock screen, and Reject finishes it at once without any
        // looper time.
        phone = ring().get();
        tap(phone, "Reject");
        assertTrue(phone.isFinishing());
    }

    @Test
    public void silentPhoneVibratesUntilLeft() throws Exception {
        // In vibrate mode, the phone vibrates for 500 ms and pauses for 500 ms after no delay,
        // repeating from index 0, and plays no ring.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ActivityController<DreamPhoneActivity> phone = ring();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertArrayEquals(new long[] {0, 500, 500}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertFalse(playing(RING, true));
        // Pausing the screen stops the vibration.
        phone.pause();
        assertFalse(vibrator.isVibrating());
    }

    // Leaving during a call hangs up; back on the screen it closes 3 s later.
    @Test
    public void leavingDuringACallHangsUp() throws Exception {
        ActivityController<DreamPhoneActivity> phone = ring();
        tap(phone.get(), "Answer");
        // Pausing mid-call stops the voice and shows the hang-up view at once, before any looper
        // time passes.
        phone.pause();
        assertFalse(playing(call().getVoice(), false));
        assertEquals(View.VISIBLE, phone.get().findViewById(R.id.dream_phone_off).getVisibility());
        phone.resume();
        idle(3000);
        assertTrue(phone.get().isFinishing());
    }
}
