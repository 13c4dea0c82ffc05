/*
 * A full-screen portrait activity that shows either a live camera preview or an image read from a
 * URI in the intent. On top of it sit a surface made by VoiceManager and an inflated menu layout.
 * A shutter press goes through ShutterController when auto shutter is on and the catalog has a
 * selected entry; otherwise triggerShutter starts the camera preview or posts shutterRunnable.
 * composeImage merges a preview with the overlay onto a screen-sized bitmap, and savePicture and
 * saveImage store it as a numbered JPEG plus a MediaStore record. The lifecycle methods release
 * the camera, drop pending shutter work and stop or re-prepare the voice objects, and the paused
 * flag blocks triggerShutter in between.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.d3p.dreamclock00.amane.data.CatalogData;
import jp.co.d3p.dreamclock00.amane.render.PreviewSurface;
import jp.co.d3p.dreamclock00.amane.render.CaptureStep;
import jp.co.d3p.dreamclock00.amane.render.OverlayCapture;
import jp.co.d3p.dreamclock00.amane.render.CaptureCallback;
import jp.co.d3p.dreamclock00.amane.voice.CameraStateListener;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;
import jp.co.d3p.dreamclock00.amane.voice.ShutterController;

public class ShootingActivity extends Activity {
    private static final Uri EXTERNAL_IMAGE_URI = Media.EXTERNAL_CONTENT_URI;

    /**
     * True from onPause until onResume; while it is set, triggerShutter does nothing.
     */
    private boolean paused = false;

    /*
     * Voice
     */
    VoiceManager voiceManager = null;
    private ShutterController shutterController = null;

    /**
     * Created without a Looper, so it posts to the thread that constructs the activity;
     * setPreviewEnabled and the shutter timing rely on it.
     */
    Handler handler = new Handler();

    /**
     * These three defaults are replaced in onCreate by intent extras; if the extras are absent,
     * the values become true, true and 0.
     */
    boolean useCamera = false;
    boolean autoShutter = false;
    int statusBarHeight = 0;

    CameraPreview cameraPreview = null;
    Bitmap previewImage = null;
    Bitmap capturedImage = null;
    /**
     * Set by the shutter button, read and then cleared by onShutterFinished.
     */
    boolean shutterPressed = false;
    /**
     * Makes startFirstSequence act only once in the activity's life.
     */
    boolean sequenceStarted = false;

    /*
     * Event handler
     */
    SoundPlayer eventHandler = null;

    /*
     * Shutter runnable
     */
    private Runnable shutterRunnable = new CaptureRunnable(this);

    /*
     * Picture callback
     */
    Camera.PictureCallback pictureCallback = new PictureSaveCallback(this);

    /*
     * Capture callback
     */
    CaptureCallback captureListener = new CaptureListener(this);

    /*
     * Camera observer
     */
    CameraStateListener cameraStateListener = new CameraStateObserver(this);

    /*
     * Compose the preview image and the overlay
     */
    Bitmap composeImage(Bitmap preview, Matrix previewToImage, CaptureStep capture) {

        Bitmap composedImage = null;

        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int w = metrics.widthPixels;
            // The status bar height is taken off the screen height, as drawCenterCrop does, so
            // both work on the same area.
            int h = metrics.heightPixels - statusBarHeight;

            // For example, on a 480x800 screen with a 38 pixel status bar, the composed bitmap is
            // 480x762.
            composedImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedImage);
            canvas.drawColor(Color.WHITE);

            // A given matrix is used as it is. Otherwise camera frames are stretched to fill the
            // canvas, and still images are cropped to fill it.
            if (previewToImage != null) {
                drawBitmapWithMatrix(canvas, preview, previewToImage);
            } else {
                if (useCamera) {
                    // The two axes scale separately, so the aspect ratio can change: a 640x480
                    // frame on a 480x762 canvas gets sx 0.75 and sy about 1.5875.
                    float sx = canvas.getWidth() / (float) preview.getWidth();
                    float sy = canvas.getHeight() / (float) preview.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy);
                    drawBitmapWithMatrix(canvas, preview, matrix);
                } else {
                    drawCenterCrop(canvas, preview);
                }
            }

            if (capture instanceof OverlayCapture) {
                OverlayCapture overlayCapture = (OverlayCapture) capture;
                Bitmap image = overlayCapture.getOverlay();
                if (image != null) {
                    Matrix overlayMatrix = new Matrix();
                    if (useCamera) {
                        // Scaling by -1 mirrors the overlay across x = 0, and moving it right by
                        // its own width brings it back into view, which matches the mirrored front
                        // camera image.
                        if (cameraPreview.isFrontCamera()) {
                            overlayMatrix.postScale(-1f, 1f);
                            overlayMatrix.postTranslate(image.getWidth(), 0);
                        }
                    }
                    canvas.drawBitmap(image, overlayMatrix, null);
                    // The overlay is consumed only after it has been drawn; when there is no
                    // overlay bitmap, consume isn't called.
                    overlayCapture.consume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            composedImage = null;
        }

        return composedImage;
    }

    /*
     * Save image
     */
    final Uri saveImage(Bitmap image, String title, String path, String filename) {
        FileOutputStream outputStream = null;
        File imageFile = null;
        try {
            File directory = new File(path);
            if (directory.exists() == false) {
                // The result of mkdirs isn't checked; if the directory still doesn't exist,
                // createNewFile throws, and the catch returns null.
                directory.mkdirs();
            }

            imageFile = new File(path, filename);
            // Data is written only when the file is newly created; an existing file is left as it
            // is, and like a file that can't be written, it gets no record: null is returned.
            if (imageFile.createNewFile()) {
                outputStream = new FileOutputStream(imageFile);
                image.compress(CompressFormat.JPEG, 100, outputStream);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block also runs on the early returns; the stream is then null and
            // closing is skipped.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The capacity of 7 matches the seven values put below.
        ContentValues metaData = new ContentValues(7);
        long timestamp = System.currentTimeMillis();

        metaData.put(Media.TITLE, title);
        metaData.put(Media.DISPLAY_NAME, filename);
        metaData.put(Media.DATE_TAKEN, timestamp);
        metaData.put(Media.MIME_TYPE, "image/jpeg");
        metaData.put(Media.ORIENTATION, 0);
        metaData.put(Media.DATA, imageFile.getPath());
        // The size is read after finally has closed the stream, so it covers the whole compressed
        // file.
        metaData.put(Media.SIZE, imageFile.length());

        // Returns the URI of the new MediaStore row that points at the saved file.
        return getContentResolver().insert(EXTERNAL_IMAGE_URI, metaData);
    }

    /*
     * Create content layout
     */
    private ViewGroup createContentLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(this);

        Intent intent = getIntent();
        SurfaceView content = null;

        // The camera takes precedence; the image extra is read only when useCamera is false.
        if (useCamera) {
            cameraPreview = new CameraPreview(this);
            cameraPreview.setPictureCallback(pictureCallback);
            content = cameraPreview;
        } else if (intent.hasExtra("imageFilename")) {
            try {
                // The extra is parsed as a URI and loaded through the content resolver. Any
                // failure is logged and leaves content null, so the layout stays empty.
                Uri uri = Uri.parse(intent.getStringExtra("imageFilename"));
                Bitmap bitmap = Media.getBitmap(getContentResolver(), uri);

                content = new ImagePreview(this, this);
                // The loaded bitmap is kept on the activity and recycled in onDestroy.
                previewImage = bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With no picture to show, the layout stays empty.
        if (content != null) {
            contentLayout.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        root.addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        return root;
    }

    /*
     * Draw center crop
     */
    final void drawCenterCrop(Canvas canvas, Bitmap bitmap) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        int w = metrics.widthPixels;
        int h = metrics.heightPixels - statusBarHeight;

        float widthScale = w / (float) bitmap.getWidth();
        float heightScale = h / (float) bitmap.getHeight();

        // The larger scale makes the bitmap cover the whole area. For example, 1000x1000 into
        // 480x762 gives scale 0.762 and size 762x762, so dx is 141 and dy is 0: 141 pixels are cut
        // from each side.
        float scale = Math.max(widthScale, heightScale);

        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;

        float dx = (scaledWidth - w) / 2;
        float dy = (scaledHeight - h) / 2;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(-dx, -dy);

        drawBitmapWithMatrix(canvas, bitmap, matrix);
    }

    private static void drawBitmapWithMatrix(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        // The count is taken before save, so restoreToCount undoes both the save and the setMatrix
        // below.
        int saveCount = canvas.getSaveCount();

        canvas.save();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);

        // The bounds are the bitmap's own size; the matrix alone maps it onto the canvas.
        drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
        // setMatrix replaces the canvas matrix instead of adding to it, so the given matrix is the
        // whole transform.
        canvas.setMatrix(matrix);
        drawable.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    /*
     * Enable or disable a button if it exists
     */
    static void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /*
     * Handle shutter event
     */
    private void handleShutterEvent(PhoneCallInfo info) {
        // The preview buttons are disabled only when the controller accepts the shutter.
        if (shutterController.tryShutter(voiceManager, info)) {
            setPreviewEnabled(false);
        }
    }

    /*
     * Set preview enabled
     */
    private void setPreviewEnabled(boolean enabled) {
        // Posting makes the button change run on the handler's thread, even when a callback calls
        // this from another thread.
        handler.post(new ButtonEnableRunnable(this, enabled));
    }

    /*
     * Trigger shutter
     */
    final void triggerShutter() {
        if (paused) return;

        // In camera mode, only the preview is started here. Otherwise shutterRunnable runs after
        // 500 ms when auto shutter is on and an entry is selected, and at once in every other
        // case.
        if (useCamera) {
            cameraPreview.startPreview();
        } else {
            DreamClockApplication.refreshState();
            PhoneCallInfo info = CatalogData.getSelectedInfo();
            if (autoShutter && info != null) {
                handler.postDelayed(shutterRunnable, 500);
            } else {
                handler.post(shutterRunnable);
            }
        }
    }

    /*
     * Save the picture under the first free numbered file name
     */
    static Uri savePicture(ShootingActivity activity, Bitmap bitmap) {
        // Pictures go to a "pureclock" folder under external storage.
        File directory = new File(Environment.getExternalStorageDirectory(), "pureclock");
        String[] existingFiles;
        if (directory.isDirectory()) {
            existingFiles = directory.list();
        } else {
            existingFiles = null;
        }
        String baseName = activity.getResources().getText(R.string.host_girl_name).toString();
        // Used when the folder doesn't exist yet or can't be listed.
        String filename = baseName + "0000.jpg";
        if (existingFiles != null) {
            // binarySearch needs the sorted array.
            Arrays.sort(existingFiles);
            // The first unused number wins: with name0000.jpg and name0001.jpg present, the file
            // becomes name0002.jpg. If all 10000 are taken, the name stays name0000.jpg,
            // createNewFile fails, and saveImage returns null.
            for (int i = 0; i < 10000; i++) {
                String candidate = String.format("%s%04d.jpg", baseName, i);
                if (Arrays.binarySearch(existingFiles, candidate) < 0) {
                    filename = candidate;
                    break;
                }
            }
        }
        // The file name also serves as the MediaStore title.
        return activity.saveImage(bitmap, filename, directory.toString(), filename);
    }

    /*
     * Fade in the captured image
     */
    static void showCapturedImage(ShootingActivity activity) {
        ImageView view = (ImageView) activity.findViewById(R.id.preview_image);
        if (view != null) {
            // The capture is set as the view's background, not its image.
            view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), activity.capturedImage));
            view.setVisibility(View.VISIBLE);
            // The fade takes 1.5 s and is linear; fillAfter keeps the view fully opaque when it
            // ends.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setAnimationListener(new PreviewFadeInListener(activity));
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1500L);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            view.startAnimation(animation);
        }
    }

    /*
     * Shutter sequence finished
     */
    static void onShutterFinished(ShootingActivity activity) {
        // After a button press in auto mode, the shutter fires again.
        if (activity.shutterPressed && activity.autoShutter) {
            activity.triggerShutter();
        }
        // Buttons are re-enabled only when the run didn't come from a press, and the press flag is
        // cleared in every case.
        if (!activity.shutterPressed) {
            activity.setPreviewEnabled(true);
        }
        activity.shutterPressed = false;
    }

    /*
     * Start the first sequence only once
     */
    static void startFirstSequence(ShootingActivity activity) {
        if (!activity.sequenceStarted) {
            activity.sequenceStarted = true;
            DreamClockApplication.refreshState();
            PhoneCallInfo info = CatalogData.getFirstInfo();
            // Auto shutter, camera mode and a first catalog entry are all needed; otherwise the
            // buttons are simply enabled.
            if (activity.autoShutter && activity.useCamera && info != null) {
                activity.handleShutterEvent(info);
            } else {
                activity.setPreviewEnabled(true);
            }
        }
    }

    /*
     * Hide the captured image and return to the preview
     */
    static void hideCapturedImage(ShootingActivity activity) {
        if (activity.useCamera) {
            // The camera preview restarts before the captured image is hidden.
            activity.cameraPreview.restartPreview();
        }
        ImageView view = (ImageView) activity.findViewById(R.id.preview_image);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            view.setBackgroundDrawable(null);
        }
        activity.setPreviewEnabled(true);
    }

    /*
     * Button
     */
    public void onClickCancelButton(View view) {
        finish();
    }

    /*
     * Button
     * カメラを切り替える
     */
    public void onClickChangeCameraButton(View view) {
        cameraPreview.switchCamera();
        // A catalog entry is fetched only after switching to the front camera, and it starts the
        // shutter only in auto mode.
        if (cameraPreview.isFrontCamera()) {
            DreamClockApplication.refreshState();
            PhoneCallInfo nextInfo = CatalogData.getNextInfo();
            if (autoShutter && nextInfo != null) {
                handleShutterEvent(nextInfo);
            }
        }
    }

    /*
     * Button
     * MANUALモード時の説明ダイアログを出す
     */
    public void onClickManualButton(View view) {
        showDialog(2);
    }

    /*
     * Button
     * シャッターボタン
     */
    public void onClickShutterButton(View view) {
        // シャッターが押されたことを記録
        shutterPressed = true;

        // The application state is refreshed before the selected entry is read.
        DreamClockApplication.refreshState();
        PhoneCallInfo info = CatalogData.getSelectedInfo();
        if (autoShutter && info != null) {
            handleShutterEvent(info);
        } else {
            triggerShutter();
        }
    }

    /*
     * Override
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ステータスバーを消して全画面表示。
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // The extras are read before createContentLayout, which depends on useCamera.
        useCamera = intent.getBooleanExtra("useCamera", true);
        autoShutter = intent.getBooleanExtra("isAutoShutter", true);
        statusBarHeight = intent.getIntExtra("statusBarHeight", 0);

        // イベントハンドラ
        eventHandler = new SoundPlayer(this);

        setContentView(createContentLayout());

        voiceManager = new VoiceManager(this);

        if (voiceManager != null) {
            OverlayCapture overlayCapture = new OverlayCapture(voiceManager);
            PreviewSurface previewSurface = voiceManager.createPreviewSurface(this, overlayCapture);
            // Puts this surface above the camera SurfaceView in the window.
            previewSurface.setZOrderMediaOverlay(true);

            FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // Added after the content, so it is stacked above it.
            addContentView(previewSurface, surfaceParams);

            String packageName = ResourceHelper.getString(this, R.string.voice_package_name);
            voiceManager.setPackageName(packageName);

            String voice = DreamClockApplication.getInstance().getSavedVoice(this);
            if (voice != null) {
                voiceManager.setVoicePackage(voice);
            }

            // Started, then prepared, then given its event listener; onResume calls prepare again
            // after onPause stops it.
            voiceManager.start();
            voiceManager.prepare();
            voiceManager.setEventListener(new VoiceEventListener(this));

            // shutter controller
            shutterController = new ShutterController(voiceManager, handler);
            if (shutterController != null) {
                shutterController.setCameraStateListener(cameraStateListener);
            }

            voiceManager.setVoiceListener(null);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.shooting_menu, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // The menu is added last so that it sits on top and receives the button clicks.
        addContentView(layout, layoutParams);

        // カメラ切り換えボタンを表示するバージョンか
        if (useCamera == false || Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // The switch button is hidden without a camera or on Froyo and earlier.
            Button button = (Button) findViewById(R.id.change_camera);
            if (button != null) button.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        // Id 0 asks whether to save, 1 reports success, and 2 explains manual mode; any other id
        // returns null.
        if (id == 0) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.save_picture_dialog_title)
                    .setMessage(R.string.save_picture_dialog_message)
                    .setPositiveButton(R.string.save_picture_dialog_yes, new SavePositiveListener(this))
                    .setNegativeButton(R.string.save_picture_dialog_no, new SaveNegativeListener(this))
                    .setOnCancelListener(new SaveCancelListener(this))
                    .create();
        } else if (id == 1) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.save_picture_success_dialog_message)
                    .setPositiveButton(R.string.save_picture_success_dialog_yes, new SuccessPositiveListener(this))
                    .setOnCancelListener(new SuccessCancelListener(this))
                    .create();
        } else if (id == 2) {
            // マニュアルモード用のダイアログ
            StringBuffer message = new StringBuffer();
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message00));
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message01));
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message02));
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message03));
            // Message part 04 is added only on Gingerbread and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message04));
            }
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message05));
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message06));
            message.append(ResourceHelper.getString(this, R.string.shooting_manual_dialog_message07));

            dialog = new AlertDialog.Builder(this)
                    .setMessage(message.toString())
                    .setPositiveButton(R.string.shooting_manual_dialog_ok, null)
                    .create();
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewImage != null) {
            // recycle frees the pixel memory, and setting the field to null keeps the freed bitmap
            // from being used again.
            previewImage.recycle();
            previewImage = null;
        }
        if (capturedImage != null) {
            capturedImage.recycle();
            capturedImage = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        // The camera is released on every pause, whichever state the shutter is in.
        if (cameraPreview != null) cameraPreview.release();

        // handlerから，Runnableをキャンセル
        handler.removeCallbacks(shutterRunnable);

        // shutter controller
        if (shutterController != null) {
            // The controller loses the handler and the camera listener; onResume gives the
            // listener back.
            shutterController.detachHandler(handler);
            shutterController.setCameraStateListener(null);
        }

        // ボイス
        if (voiceManager != null) {
            voiceManager.stop();
            voiceManager.setVoiceCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // Buttons are enabled again each time the activity returns to the foreground.
        setPreviewEnabled(true);

        if (voiceManager != null) voiceManager.prepare();
        if (shutterController != null) shutterController.setCameraStateListener(cameraStateListener);
    }
}
