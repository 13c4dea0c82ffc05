/*
 * Checks, under Robolectric with native graphics, the camera setting screen and the shooting
 * screen, so that pixels of composed and saved pictures can be read. Album shots are built from
 * the same extras the setting screen sends, and their preview is painted blue. Because the figure
 * shows up as red at known points, a rough colour distance tells the figure from the background. A
 * save is confirmed three ways: the numbered file in the pureclock folder on external storage, the
 * row inserted through the content resolver, and the picture count kept under the name amane.
 * Camera shots use Robolectric's camera shadow, with the cameras registered by the test.
 */
package jp.co.d3p.dreamclock00.amane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.d3p.dreamclock00.amane.data.AppData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootingTest {

    /**
     * Only the string form of this URI travels, as the imageFilename extra.
     */
    static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");

    static boolean near(int pixel, int color) {
        // Sums the red, green and blue differences, ignoring alpha, and accepts anything under 90.
        // For example, pixel (240, 20, 10) against red gives 15 + 20 + 10 = 45, which is near.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
            + Math.abs(Color.blue(pixel) - Color.blue(color)) < 90;
    }

    // The shooting screen on an album picture, opened as the camera setting opens it. Robolectric's
    // MediaStore gives a blank picture; it is painted blue.
    static ShootingActivity shootAlbum(boolean autoShutter) {
        ShootingActivity shooting = Robolectric.buildActivity(ShootingActivity.class, new Intent().putExtra("useCamera", false)
            .putExtra("isAutoShutter", autoShutter).putExtra("imageFilename", PICTURE.toString())).setup().get();
        shooting.previewImage.eraseColor(Color.BLUE);
        return shooting;
    }

    static Intent started(Activity activity, String extra, boolean value) {
        // Removes the started intent from the queue and checks that it targets the shooting
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShootingActivity.class.getName(), intent.getComponent().getClassName());
        // The default of !value makes a missing extra fail this check instead of passing it.
        assertEquals(value, intent.getBooleanExtra(extra, !value));
        return intent;
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, moving the clock forward
        // by that amount.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // Camera setting: the box is saved on back; an album pick opens the shooting on that image.
    @Test
    public void cameraSettingSavesTheBoxAndShootsAnAlbumPick() {
        CameraSettingActivity setting = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        CheckBox box = setting.findViewById(R.id.shutter_voice_checkbox);
        // The box starts checked. One click unchecks it before the album pick, which is why the
        // shooting intent below carries isAutoShutter false.
        assertTrue(box.isChecked());
        box.performClick();
        setting.onClickAlbumButton(null);
        Intent pick = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked URI as an OK result makes the setting screen start the shooting
        // screen with useCamera false.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
        Intent shooting = started(setting, "useCamera", false);
        assertEquals(PICTURE.toString(), shooting.getStringExtra("imageFilename"));
        assertFalse(shooting.getBooleanExtra("isAutoShutter", true));

        // The box is checked again and back saves it. The in-memory flag is cleared before the
        // forced reload, so only the saved value can make it true.
        box.performClick();
        setting.onClickBackButton(null);
        AppData appData = DreamClockApplication.getAppData();
        appData.getSettings().shutterVoice = false;
        appData.load(setting, true);
        assertTrue(appData.getSettings().shutterVoice);
        assertTrue(setting.isFinishing());
    }

    // Shooting on an album picture: shutter voice, picture with the figure, saved to the gallery.
    @Test
    public void shutterComposesAndSavesThePictureWithTheFigure() {
        // Every sound reports a length of 1000 ms, well inside the 3500 ms wait before the save
        // question.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShootingActivity shooting = shootAlbum(true);
        View shutter = shooting.findViewById(R.id.shutter_button);
        // The shutter is disabled right after the click and stays so until the flow below ends.
        // The save question appears within 3500 ms.
        shutter.performClick();
        idle(10);
        assertFalse(shutter.isEnabled());
        idle(3500);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);

        // In an empty folder, the first picture takes number 0000.
        File saved = new File(Environment.getExternalStorageDirectory(), "pureclock/amane_0000.jpg");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        int w = picture.getWidth(), h = picture.getHeight();
        // The figure is drawn around a quarter of the width at mid height, while the top right
        // corner keeps the blue album background.
        assertTrue(near(picture.getPixel(w / 4, h / 2), Color.RED));
        assertTrue(near(picture.getPixel(w - 5, 5), Color.BLUE));
        // The first insert through the resolver is the gallery row, and its display name matches
        // the file name.
        ContentValues row = shadowOf(shooting.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getName(), row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // One saved picture raises the amane count to 1.
        assertEquals(1, DreamClockApplication.getAppData().getCounts().getCount("amane"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Picture saved.", shadowOf(done).getMessage().toString());
        // Closing the saved message hides the preview and enables the shutter again.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(View.INVISIBLE, shooting.findViewById(R.id.preview_image).getVisibility());
        assertTrue(shutter.isEnabled());
    }

    // The rules: first free number, the 50-picture lock, the front-camera mirror.
    @Test
    public void pictureTakesTheFirstFreeNumber() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "pureclock");
        // With 0000 and 0002 already present, the 8 by 8 picture is written into the gap at 0001,
        // not after the highest number.
        folder.mkdirs();
        new File(folder, "amane_0000.jpg").createNewFile();
        new File(folder, "amane_0002.jpg").createNewFile();
        ShootingActivity.savePicture(shootAlbum(false), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertTrue(new File(folder, "amane_0001.jpg").length() > 0);
    }

    // A picture that can't be written is neither recorded nor told as saved: back to the preview.
    @Test
    public void pictureThatCantBeWrittenIsNotSaved() throws Exception {
        // A plain file named pureclock takes the folder's place, so the picture can't be written
        // into it.
        new File(Environment.getExternalStorageDirectory(), "pureclock").createNewFile();
        ShootingActivity shooting = shootAlbum(false);
        shooting.findViewById(R.id.shutter_button).performClick();
        idle(3500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Nothing is inserted and the count stays 0, yet the screen hides the preview just as it
        // does after a save.
        assertTrue(shadowOf(shooting.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(0, DreamClockApplication.getAppData().getCounts().getCount("amane"));
        assertEquals(View.INVISIBLE, shooting.findViewById(R.id.preview_image).getVisibility());
    }

    // An album shot whose picture can't be read opens without it, and its shutter comes back.
    @Test
    public void albumShotWithoutAPictureOpens() {
        // There is no imageFilename extra here, so the screen has no picture to read.
        ShootingActivity shooting = Robolectric.buildActivity(ShootingActivity.class, new Intent().putExtra("useCamera", false)
            .putExtra("isAutoShutter", false)).setup().get();
        View shutter = shooting.findViewById(R.id.shutter_button);
        shutter.performClick();
        idle(10);
        // Ten milliseconds after the click, the shutter is enabled again.
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void fiftyPicturesLockTheShutterVoiceOff() {
        // At 50 pictures, the box shows unchecked and disabled, and a new camera shot is started
        // with isAutoShutter false.
        DreamClockApplication.getAppData().getCounts().setCount("amane", 50);
        CameraSettingActivity setting = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        CheckBox box = setting.findViewById(R.id.shutter_voice_checkbox);
        assertFalse(box.isEnabled() || box.isChecked());
        setting.findViewById(R.id.shooting_new).performClick();
        assertFalse(started(setting, "useCamera", true).getBooleanExtra("isAutoShutter", true));
        AppData appData = DreamClockApplication.getAppData();
        // The forced reload still reads shutterVoice as true, so the lock changes what is shown
        // but not the saved setting.
        appData.load(setting, true);
        assertTrue(appData.getSettings().shutterVoice);
    }

    @Test
    public void frontCameraMirrorsTheFigure() {
        // Camera 0 faces back and camera 1 faces front. change_camera moves the screen to the
        // front one.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShootingActivity shooting = Robolectric.buildActivity(ShootingActivity.class,
            new Intent().putExtra("isAutoShutter", false)).setup().get();
        // The surface callback is called directly with the preview's own holder, before the camera
        // is switched.
        shooting.cameraPreview.surfaceCreated(shooting.cameraPreview.getHolder());
        shooting.findViewById(R.id.change_camera).performClick();
        shooting.findViewById(R.id.shutter_button).performClick();
        // capturedImage is read straight after the click, with no looper time.
        Bitmap picture = shooting.capturedImage;
        int w = picture.getWidth(), h = picture.getHeight();
        // On the front camera, the figure shows up at three quarters of the width, mirrored from
        // the quarter it takes in album shots. The opposite side stays white.
        assertTrue(near(picture.getPixel(w * 3 / 4, h / 2), Color.RED));
        assertTrue(near(picture.getPixel(w / 4, h / 2), Color.WHITE));
    }
}
