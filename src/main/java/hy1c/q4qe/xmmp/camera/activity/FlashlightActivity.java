/*
 * Camera screen with a flash toggle and a gallery picker that feeds a code-reading flow. onCreate
 * wires the buttons, and the camera opens once the preview surface exists: either in
 * surfaceCreated, or directly in onResume when cameraReady shows the surface survived. Opening the
 * camera creates a CaptureHandler. onPause undoes all of this in order: flash off, preview
 * stopped, decode thread stopped and joined, then camera released. The camera and its manager live
 * in static CameraManager fields shared across instances, so every path checks them for null
 * before use.
 */
package hy1c.q4qe.xmmp.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DeferredTask;

import app.main.R;

import support.ActivityHandler;
import support.ImageSaveListener;

import app.web2.EventBus;
import common.ScannerHost;

import camera.AutoFocusListener;
import camera.CameraManager;
import camera.FlashReflection;
import camera.PreviewListener;

import decoding.CaptureHandler;
import decoding.LinkOpenListener;

import listener.ActivityClickListener;

import app.web3.StringDecoder;
import hy1c.q4qe.xmmp.browser.DecodingView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class FlashlightActivity extends ImageSaveListener implements SurfaceHolder.Callback, ScannerHost {

    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera directly or waits for the surface callback.
     */
    public boolean cameraReady;
    public boolean resumed;

    public FlashlightActivity() {
        messagesuccessed();
    }

    public static String messagesuccessed() {
        return "";
    }

    // Base64-decodes the input, keeps the text after the separator and unescapes it
    public static String decode(String str) {
        try {
            Looper.getMainLooper();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            String text = new String(data);
            messagesuccessed();
            Thread.yield();
            String[] parts = text.split("");
            Calendar.getInstance();
            str = parts[1];
        } catch (Exception e) {
            messagesuccessed();
            return str;
        }
        Thread.yield();
        messagesuccessed();
        SystemClock.uptimeMillis();
        messagesuccessed();
        str = str.replace("\\'", "'");
        messagesuccessed();
        traceCall("", "");
        messagesuccessed();
        Parcel.obtain();
        str = str.replace("", "\n");
        Collections.emptyList();
        messagesuccessed();
        Calendar.getInstance();
        messagesuccessed();
        traceCall("", "");
        String parts = str.replace("", "");
        Collections.emptySet();
        messagesuccessed();
        return parts;
    }
    public static void traceCall(java.lang.String str, java.lang.String messagesuccessed) {
    }

    /**
     * Handler bound to this activity, built at construction.
     */
    public final ActivityHandler helper = new ActivityHandler(this);

    public boolean flashOn = false;
    /**
     * Looked up in onCreate but not used elsewhere in this class.
     */
    public DecodingView cameraView;

    public ProgressDialog progressDialog;

    public RelativeLayout galleryButton;
    public RelativeLayout flashButton;
    public TextView statusText;

    public CaptureHandler captureHandler;

    /**
     * Last picked image path, or null when the lookup failed.
     */
    public String selectedPath;

    /**
     * Applies flashOn to both the button background and the camera parameters, opening the camera
     * first if none is held.
     */
    public final void updateFlash() {

        Camera.Parameters parameters;

        // Camera.open() throws a RuntimeException if the camera cannot be opened, and nothing here
        // catches it.
        if(CameraManager.camera == null) CameraManager.camera = Camera.open();

        Camera camera = CameraManager.camera;

        if(flashOn){
            flashButton.setBackground(getResources().getDrawable(R.drawable.hq09));
            // Parameters are read fresh from the camera so that setParameters below writes back
            // everything else unchanged.
            parameters = camera.getParameters();
            messagesuccessed();
            traceCall("", "");
            parameters.setFlashMode(StringDecoder.decodeString(decode("")));
        }else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.ypf2));
            parameters = camera.getParameters();
            messagesuccessed();
            traceCall(Camera.Parameters.FLASH_MODE_OFF,Camera.Parameters.FLASH_MODE_OFF);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(parameters);
        messagesuccessed();
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 matches the gallery picker started in onCreate; other results only go
        // to super.
        if (resultCode == RESULT_OK && requestCode == 100) {

            Uri selectedImageUri = data.getData();


            String fileStr = null;

            try {

                String wholeID = DocumentsContract.getDocumentId(selectedImageUri);
                messagesuccessed();
                Looper.getMainLooper();
                // A document id such as image:42 splits into image and 42, and the part after the
                // colon is used; an id without a colon is used whole.
                String[] idParts = wholeID.split(":");
                if (idParts != null) {
                    String imageId = idParts.length > 1 ? idParts[1] : idParts[0];
                    final String[] imageColumns = new String[1];
                    messagesuccessed();
                    TimeUnit.values();
                    imageColumns[0] = StringDecoder.decodeString(decode(""));
                    messagesuccessed();
                    traceCall("", "");
                    final String imageWhere = StringDecoder.decodeString(decode(""));
                    final String[] imageArguments = {imageId};
                    // Queries the media store for one column of the row whose key equals the image
                    // id.
                    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, imageArguments, null);


                    int imageDataCol = imageCursor.getColumnIndex(imageColumns[0]); // 读取图片文件地址

                    // An empty cursor yields null, which falls into the no-code path below.
                    String path = imageCursor.moveToFirst() ? imageCursor.getString(imageDataCol) : null;
                    imageCursor.close();

                    fileStr = path;
                }
            } catch (Exception e) {
            }

            selectedPath = fileStr;
            if (fileStr == null) {
                statusText.setText(R.string.no_code_found);
                // Returns right after calling super, so super.onActivityResult runs once on every
                // path.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // The progress dialog is created once and reused across picks; it is shown as
            // non-cancelable.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            messagesuccessed();
            traceCall("", "");
            progressDialog.setMessage(StringDecoder.decodeString(decode("")));
            progressDialog.setCancelable(false);
            progressDialog.show();
            EventBus.getInstance().post(new DeferredTask(12, this));
        }

        super.onActivityResult(requestCode, resultCode, data);
        messagesuccessed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilhz);
        Application application = getApplication();
        // The camera manager is a static singleton built once from the Application context, so it
        // outlives this activity.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        cameraView = findViewById(R.id.wqsp);


        galleryButton = findViewById(R.id.qtg3);
        flashButton = findViewById(R.id.z0wf);
        statusText = findViewById(R.id.veok);


        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 100);

            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                flashOn = !flashOn;
                updateFlash();
            }
        });
        statusText.setOnClickListener(new ActivityClickListener(this, 2));


        // The camera is not ready until the surface callback fires.
        cameraReady = false;

        messagesuccessed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        messagesuccessed();
    }

    @Override
    public final void onPause() {
        super.onPause();


        // Flips the flag back before calling updateFlash so the torch is switched off while the
        // camera is still held.
        if (flashOn) {
            flashOn = !flashOn;
            updateFlash();
        }
        // A non-null handler means a scan session is running and must be stopped before the camera
        // is released.
        if (captureHandler != null) {
            captureHandler.state = 3;
            CameraManager c = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (c.previewing) { // 停止预览
                    // The preview callback is cleared only when preview is not one-shot.
                    if (!c.oneShotPreview) {
                        camera.setPreviewCallback(null); // 释放回调。
                    }
                    CameraManager.camera.stopPreview();
                    PreviewListener previewListener = c.previewListener;
                    // The preview and focus listeners are detached from their handlers so no late
                    // frames or focus results get delivered.
                    previewListener.handler = null; // 释放所有的回调。
                    previewListener.messageId = 0;
                    AutoFocusListener focusListener = c.focusListener;
                    focusListener.handler = null; // 释放所有的回调。
                    focusListener.messageId = 0;
                    c.previewing = false;
                }
            }
            LinkOpenListener thread = captureHandler.thread;
            try {
                // Waits until the decode thread signals it is ready before using its handler; an
                // interrupt ends the wait early and is ignored.
                thread.readyLatch.await();
            } catch (InterruptedException ie) {
            }
            Message.obtain(thread.handler, R.id.rbo6).sendToTarget();

            try {
                // Joining after the message is sent lets the thread finish first, so the removals
                // below find no message it posts later.
                captureHandler.thread.join();
            } catch (InterruptedException ie) {
            }
            captureHandler.removeMessages(R.id.ptal);
            captureHandler.removeMessages(R.id.exu2);

            // Clearing the handler lets onResume or surfaceCreated build a new one.
            captureHandler = null;

        }
        if (CameraManager.camera != null) {
            // Switch the flash off through the reflected hardware call before releasing the camera
            Object target = FlashReflection.target;
            if (target != null) {
                Object[] args = {Boolean.FALSE};
                Method method = FlashReflection.method;
                Looper.getMainLooper();
                FlashReflection.invoke(method, target, args);
            }
            // The static camera is released and nulled so the next open or updateFlash starts from
            // scratch.
            CameraManager.camera.release();
            CameraManager.camera = null;
        }
        messagesuccessed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.ss8g);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // When the surface outlived the pause, the camera is reopened directly, because no new
        // surfaceCreated call will come.
        if (cameraReady) {

            boolean opened = true;
            try {
                CameraManager.instance.open(surfaceHolder);
            } catch (IOException | RuntimeException e2) {
                // An open failure is swallowed and no CaptureHandler is created, so scanning stays
                // off until the next resume.
                opened = false;
            }
            if (opened && captureHandler == null) {
                captureHandler = new CaptureHandler(this, null, null);
            }

        } else {
            // Otherwise this activity registers for the surface callbacks, and surfaceCreated will
            // do the opening.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


        messagesuccessed();
        Runtime.getRuntime();
        // Looks up a system service by a decoded name and casts it to AudioManager; the ringer
        // mode it reads is not stored.
        AudioManager audioManager = (AudioManager) getSystemService(StringDecoder.decodeString(decode("")));
        audioManager.getRingerMode();
        resumed = true;
        messagesuccessed();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        messagesuccessed();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening twice if the callback repeats while the surface is already marked
        // ready.
        if (!cameraReady) {
            // The flag is set before opening, so after a failed open it stays true and the next
            // onResume retries the open through its cameraReady branch.
            cameraReady = true;
            try {
                CameraManager.instance.open(holder);
            } catch (IOException | RuntimeException e2) {
                messagesuccessed();
                return;
            }
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, null, null);
            }
        }
        messagesuccessed();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {

        // Only the flag is cleared here; the camera itself is released in onPause.
        cameraReady = false;

        messagesuccessed();
    }

}
