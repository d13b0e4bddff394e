/*
 * Tests FlashlightActivity's code scanning under Robolectric: the flash toggle, decoding a QR code
 * from a picked gallery picture, decoding live camera preview frames, and releasing the camera on
 * pause. CameraManager keeps the camera and its instance in statics, so setUp clears both before
 * building the activity through start(). QR images come from ZXing's QRCodeWriter at SIZE by SIZE.
 * They are drawn into a bitmap for the gallery path, or into the luminance part of a preview frame
 * for the live path. tearDown quits the capture thread's looper so that thread does not outlive
 * the test.
 */
package hy1c.q4qe.xmmp.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import app.main.R;
import app.web2.EventBus;
import camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import decoding.LinkOpenListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {
    static final int SIZE = 200;
    /**
     * Static because Robolectric creates the provider, not the test. pickPicture sets it before
     * each pick.
     */
    static String mediaPath;
    FlashlightActivity activity;

    /** Stands in for MediaStore: answers the image query with the picture's path. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row holding mediaPath, whatever the URI or selection. addRow needs one value
         * per column, so this serves only single-column queries.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{mediaPath});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Clears the camera left by an earlier test, so each test opens its own.
        CameraManager.camera = null;
        CameraManager.instance = null;
        // onResume asks getSystemService for a hidden name (null here) and throws: the tests stop at start()
        activity = Robolectric.buildActivity(FlashlightActivity.class).create().start().get();
    }

    @After
    public void tearDown() {
        // captureHandler is null when the live preview never started, and again after onPause.
        if (activity.captureHandler != null) activity.captureHandler.thread.handler.getLooper().quit();
    }

    static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }

    void startLive() {
        // Calls surfaceCreated directly with the preview surface's holder, which opens the camera
        // and starts capture.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.ss8g)).getHolder());
    }

    /**
     * Runs up to 500 rounds of a 10 ms real sleep plus a looper idle, about 5 s in all, then
     * checks once more and fails the test if the condition is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void flashButtonTogglesFlashModeAndDrawable() {
        activity.flashButton.performClick();
        assertTrue(activity.flashOn);
        // The background switches between the hq09 and ypf2 drawables as the flash turns on and
        // off.
        assertEquals(R.drawable.hq09, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        // This only requires that the flash mode is no longer off, not any particular mode.
        assertNotEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertFalse(activity.flashOn);
        assertEquals(R.drawable.ypf2, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.camera.getParameters().getFlashMode());
    }

    String pickPicture(Bitmap picture) throws Exception {
        File file = File.createTempFile("pick", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the click so the provider's answer points at the file just written.
        mediaPath = file.getPath();
        activity.galleryButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The activity turns this document URI into a media query, which MediaProvider answers
        // with mediaPath.
        Uri doc = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(mediaPath, activity.selectedPath);
        assertSame(activity.progressDialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.progressDialog.isShowing());
        // Waiting on an empty task queued after the decode lets the decode finish first, provided
        // the executor runs tasks in order. The idle then delivers the result to the main thread.
        EventBus.getInstance().executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.progressDialog.isShowing());
        return activity.statusText.getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsDecodedInBackground() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        BitMatrix m = qr("gallery code");
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // Dark modules become opaque black and the rest opaque white, one pixel per matrix cell.
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++) picture.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        assertEquals("gallery code", pickPicture(picture));
        // An all-white picture holds no code, so the status shows no_code_found.
        picture.eraseColor(0xFFFFFFFF);
        assertEquals(activity.getString(R.string.no_code_found), pickPicture(picture));
        // a picked address that is no document: the failure shows at once and no scan starts
        activity.statusText.setText("");
        activity.galleryButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.no_code_found), activity.statusText.getText().toString());
    }

    @Test
    public void liveFrameIsDecodedOrNextFrameRequested() throws Exception {
        startLive();
        Camera camera = CameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(activity.captureHandler.thread.isAlive());
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(SIZE, SIZE);
        camera.setParameters(p);
        // Camera's default preview layout puts SIZE*SIZE luminance bytes first, then half as many
        // for colour: 200*200*3/2 = 60000 bytes.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // The listener drops its handler once it has delivered a frame. The test waits for the
        // handler to be set again, which marks the request for the next frame.
        assertNull(CameraManager.instance.previewListener.handler);
        waitFor(() -> CameraManager.instance.previewListener.handler != null);
        // A frame with no code leaves the status empty.
        assertEquals("", activity.statusText.getText().toString());
        BitMatrix m = qr("live code");
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++) frame[y * SIZE + x] = m.get(x, y) ? 0 : (byte) 255;
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(() -> "live code".equals(activity.statusText.getText().toString()));
        assertEquals(2, activity.captureHandler.state);
    }

    @Test
    public void pauseReleasesCameraAndStatusClickCloses() {
        startLive();
        activity.flashButton.performClick();
        Camera camera = CameraManager.camera;
        LinkOpenListener thread = activity.captureHandler.thread;
        // onPause undoes what startLive and the flash click set up: it turns the flash off, stops
        // the preview, ends the capture thread, and releases and clears the handler and camera.
        activity.onPause();
        assertFalse(activity.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(thread.isAlive());
        assertNull(activity.captureHandler);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
        // Clicking the status text finishes the activity.
        activity.statusText.performClick();
        assertTrue(activity.isFinishing());
    }
}
