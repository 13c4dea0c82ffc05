/*
 * Robolectric tests cover the option screen, the birthday picker and the impression heart, reusing
 * the helpers of AlarmTest. start() runs AlarmTest's media setup so that each test begins with the
 * same application and player shadows. Several tests buy the voice package first, since the
 * settings buttons stay disabled until then. Some tests pause and resume a screen to see saved
 * changes on it.
 */
package jp.co.d3p.dreamclock00.amane;

import static android.os.Looper.getMainLooper;
import static jp.co.d3p.dreamclock00.amane.AlarmTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.net.*;
import android.view.animation.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import java.time.Duration;
import jp.co.d3p.dreamclock00.amane.data.AppData;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BirthdayOptionTest {

    @Before
    public void start() {
        new AlarmTest().media();
    }

    static void buyPackage() {
        // Raising the count for "Voice package" marks the package as bought, which enables the
        // settings buttons.
        DreamClockApplication.getItemStore().getPackageCounts().increment("Voice package");
    }

    // Types into the picker's field and presses done.
    static EditText type(NumberPicker picker, String text) {
        // The input field is looked up by the platform's internal id, since NumberPicker has no
        // public getter for it; done then commits the typed text.
        EditText field = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return field;
    }

    static void scroll(NumberPicker picker, int value) {
        // Calls the screen's value-change listener directly, with the picker's current value as
        // the old one, as a scroll would report it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), value);
    }

    @Test
    public void pickedBirthdayIsSavedAndShownInOptions() {
        buyPackage();
        ActivityController<OptionActivity> options = Robolectric.buildActivity(OptionActivity.class).setup();
        assertEquals("Not set", text(options.get(), R.id.user_birthday));
        tap(options.get(), "Set birthday");
        BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class,
            shadowOf(options.get()).getNextStartedActivity()).setup().get();
        NumberPicker month = (NumberPicker)screen.pickerRow.getChildAt(0);
        NumberPicker day = (NumberPicker)screen.pickerRow.getChildAt(1);
        type(month, "1");
        type(day, "31");
        assertEquals("1 (month)", text(screen, R.id.birthday_month));
        assertEquals(31, day.getValue());
        // February: the 31st becomes the 29th, as the year is a leap one.
        scroll(month, 2);
        assertEquals(29, day.getMaxValue());
        assertEquals(29, day.getValue());
        assertEquals("2 (month)", text(screen, R.id.birthday_month));
        assertEquals("29 (day)", text(screen, R.id.birthday_day));
        tap(screen, "Back");

        // The option screen is paused and resumed so that its label shows the saved birthday.
        options.pause().resume();
        assertEquals("2/29", text(options.get(), R.id.user_birthday));
        // The month is stored 0-based: February, shown as 2, is saved as 1.
        assertEquals(1, saved().getBirthday().getMonth());
        assertEquals(29, saved().getBirthday().getDay());
    }

    @Test
    public void typedValuesAboveTheMonthsLimitAreRefused() {
        BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        NumberPicker month = (NumberPicker)screen.pickerRow.getChildAt(0);
        NumberPicker day = (NumberPicker)screen.pickerRow.getChildAt(1);
        // A month of 13 is refused, leaving the field empty.
        assertEquals("", type(month, "13").getText().toString());
        scroll(month, 4);
        // After scrolling to April, which has 30 days, a typed 31 is refused too.
        assertEquals("", type(day, "31").getText().toString());
        scroll(day, 30);
        assertEquals("4 (month)", text(screen, R.id.birthday_month));
        assertEquals("30 (day)", text(screen, R.id.birthday_day));
    }

    // The heart's size at the end of its growth, once the message is shown.
    static float heart(int favorability, int message) {
        DreamClockApplication.getAppData().getUserTypeResult().favorability = favorability;
        ImpressionActivity screen = Robolectric.buildActivity(ImpressionActivity.class).setup().get();
        // Three seconds of idle time let the message appear before it is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(string(message), text(screen, R.id.impression_message));
        Animation grow = screen.findViewById(R.id.heart_100).getAnimation();
        Transformation end = new Transformation();
        // The heart animation is read 9000 ms after its start, taken as past its end, and its x
        // scale is returned: favorability 75 gives 0.75 and 0 gives 0 in the tests below.
        grow.getTransformation(grow.getStartTime() + 9000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void optionResetsAreSavedAndTheImpressionFollows() {
        buyPackage();
        assertEquals(0.75f, heart(75, R.string.impression_message_high), 0.001f);
        // A drink is given first so the drunk-state reset has something to clear.
        DreamClockApplication.getAppData().getDrinkGiftState().hasDrink = true;
        OptionActivity screen = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("Amane", text(screen, R.id.option_character_name));
        tap(screen, "Reset favorability");
        assertEquals(string(R.string.reset_favorability_dialog_message), yes());
        tap(screen, "Reset drunk state");
        assertEquals(string(R.string.reset_drunk_dialog_message), yes());
        // Both resets are checked in the stored data, not just on screen.
        assertEquals(0, saved().getUserTypeResult().favorability);
        assertFalse(saved().getDrinkGiftState().hasDrink);
        tap(screen, "FAQ site");
        yes();
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        // The FAQ answer opens the site's URL with ACTION_VIEW.
        assertEquals(string(R.string.faq_site_url), faq.getDataString());
        assertEquals(0f, heart(0, R.string.impression_message_low), 0.001f);
    }

    @Test
    public void heartIsCappedAtFullSize() {
        // Favorability 150 is above the full 100, yet the scale stops at 1.
        assertEquals(1f, heart(150, R.string.impression_message_high), 0.001f);
    }

    @Test
    public void settingsButtonsAreGreyedUntilThePackageIsBought() {
        ActivityController<OptionActivity> options = Robolectric.buildActivity(OptionActivity.class).setup();
        Button favorability = options.get().findViewById(R.id.option_favorability_but);
        assertFalse(favorability.isEnabled());
        assertFalse(options.get().findViewById(R.id.option_birthday_but).isEnabled());
        // The disabled text colour is translucent black; it turns opaque black once the package is
        // bought and the screen is resumed.
        assertEquals(0x66000000, favorability.getCurrentTextColor());
        buyPackage();
        options.pause().resume();
        assertTrue(favorability.isEnabled());
        assertEquals(0xff000000, favorability.getCurrentTextColor());
    }

    // Online the restore waits behind the progress dialog, which then goes; offline nothing.
    @Test
    public void restoreRunsOnlyOnline() throws Exception {
        OptionActivity screen = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tap(screen, "Restore purchases");
        // Offline, no progress dialog with id 3 appears.
        assertNull(shadowOf(screen).getDialogById(3));
        shadowOf(network).setActiveNetworkInfo(online);
        tap(screen, "Restore purchases");
        Dialog progress = shadowOf(screen).getDialogById(3);
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Robolectric's removeDialog forgets the dialog without dismissing it.
        ShopTest.await(() -> shadowOf(screen).getDialogById(3) == null);
        assertFalse(AppData.isPackagePurchased());
    }
}
