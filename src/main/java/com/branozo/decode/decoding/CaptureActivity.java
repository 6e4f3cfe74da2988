/*
 * Abstract camera scanning screen. onCreate registers the activity in ActivityList, inflates the
 * layout and initialises CameraManager with the screen size. onResume opens the camera, either at
 * once or from surfaceCreated once the preview surface exists, and creates the
 * CaptureActivityHandler; onPause stops that handler and closes the camera. When a code is
 * decoded, handleDecode beeps or vibrates, swaps the viewfinder for a progress bar, passes the
 * result to the subclass through handleDecodeForWeb and finishes. Latitude and longitude are
 * filled by the listener that setLocationOption registers, which needs a subclass to assign
 * mLocClient first.
 */
package com.branozo.decode.decoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;

import java.io.IOException;

public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final float BEEP_VOLUME = 0.1f;
    private static final String TAG = "CaptureActivityExt";
    private static final long VIBRATE_DURATION = 200;
    /**
     * Position this activity got in ActivityList in onCreate (list size minus one, e.g. size 3
     * gives 2). On Back it is passed to removeActivity.
     */
    private int indexOfActivityList;
    /**
     * Written only by the location listener; both stay 0.0 until a non-null location or POI
     * arrives.
     */
    protected double latitude;
    protected double longitude;
    /**
     * Not assigned in this class; setLocationOption dereferences it, so a subclass must create the
     * client before calling that method.
     */
    protected LocationClient mLocClient;
    protected ProgressBar progressBar;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    private boolean playBeep;
    /**
     * Null while paused and before the camera opens; initCamera creates it, and onPause quits it
     * and clears it.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private Source source;
    private boolean vibrate;
    private SurfaceView surfaceView;
    /**
     * Static, so one player outlives activity instances; initBeepSound builds it only while it is
     * null, and a failed load sets it back to null.
     */
    private static MediaPlayer mediaPlayer;
    private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();

    /**
     * onResume sets this to NATIVE_APP_INTENT on every resume, and onKeyDown chooses its Back
     * handling from it.
     */
    private enum Source {
        NATIVE_APP_INTENT,
        PRODUCT_SEARCH_LINK,
        ZXING_LINK,
        NONE
    }

    /**
     * Subclass hook that receives the decoded text and its type label; handleDecode finishes the
     * activity as soon as this returns.
     */
    protected abstract void handleDecodeForWeb(String code, String codeType);

    ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ActivityList.addList(this);
        Log.v(TAG, "activity list size is: " + ActivityList.getList().size());
        this.indexOfActivityList = ActivityList.getList().size() - 1;
        // The display stays awake while scanning.
        // requestWindowFeature must run before setContentView or Android throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.capture);
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Must run before CameraManager.get() is used in onResume, onPause and initCamera.
        CameraManager.init(getApplication(), dm.widthPixels, dm.heightPixels, dm.density);
        this.viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Starting with no handler and no surface makes the first onResume register the surface
        // callback instead of opening the camera.
        this.handler = null;
        this.hasSurface = false;
        this.surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = this.surfaceView.getHolder();
        // If the surface survived the pause, no surfaceCreated callback will follow, so the camera
        // has to be opened here.
        if (this.hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older Android versions need push buffers for camera preview surfaces.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        this.source = Source.NATIVE_APP_INTENT;
        resetStatusView();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved preference the beep is on and vibration is off.
        this.playBeep = prefs.getBoolean(PreferencesActivity.KEY_PLAY_BEEP, true);
        this.vibrate = prefs.getBoolean(PreferencesActivity.KEY_VIBRATE, false);
        // Runs after playBeep is read, because initBeepSound does nothing when beeps are off.
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and cleared before the driver closes, so the next initCamera creates
        // a fresh handler for the reopened camera.
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The focus and camera keys are consumed so the hardware buttons do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the NATIVE_APP_INTENT source, Back cancels the result, removes this entry from
            // ActivityList and finishes. With NONE or ZXING_LINK it resets the view, asks any
            // handler to restart the preview and consumes the key. Other source values fall
            // through to the default handling.
            if (this.source == Source.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                ActivityList.removeActivity(this.indexOfActivityList);
                Log.v(TAG, "activity list size is: " + ActivityList.getList().size());
                finish();
                return true;
            } else if (this.source == Source.NONE || this.source == Source.ZXING_LINK) {
                resetStatusView();
                if (this.handler != null) {
                    this.handler.sendEmptyMessage(R.id.restart_preview);
                    return true;
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface through the callback.
        this.hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "[QR 信息]:surfaceChanged( width=" + width + " height=" + height);
    }

    /**
     * Called with a decoded result. The feedback comes first, then the view swap, then the
     * subclass hook, and the activity finishes last.
     */
    public void handleDecode(String code, String codeType) {
        playBeepSoundAndVibrate();
        // The progress bar replaces the viewfinder while the subclass handles the result.
        this.viewfinderView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        handleDecodeForWeb(code, codeType);
        finish();
    }

    /**
     * Sets the client's options, then registers a listener that stores the first non-null location
     * or POI coordinates and stops the client. Requires mLocClient to be non-null.
     */
    protected void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(false);
        option.setProdName(getString(R.string.app_name));
        option.setScanSpan(0);
        option.setPriority(1);
        option.setPoiNumber(10);
        option.disableCache(true);
        this.mLocClient.setLocOption(option);
        this.mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null results are ignored, and the client keeps running until a usable fix
                // arrives.
                if (location != null) {
                    CaptureActivity.this.latitude = location.getLatitude();
                    CaptureActivity.this.longitude = location.getLongitude();
                    CaptureActivity.this.mLocClient.stop();
                }
            }

            @Override
            public void onReceivePoi(BDLocation poiLocation) {
                if (poiLocation != null) {
                    CaptureActivity.this.latitude = poiLocation.getLatitude();
                    CaptureActivity.this.longitude = poiLocation.getLongitude();
                    CaptureActivity.this.mLocClient.stop();
                }
            }
        });
    }

    private void initBeepSound() {
        // The player is built only while beeps are enabled and none exists yet, so turning beeps
        // on later builds it on the next resume.
        if (this.playBeep && mediaPlayer == null) {
            // The volume keys adjust the beep's stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // A synchronous prepare leaves the player ready, so playBeepSoundAndVibrate can
                // call start() directly.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A null player makes playBeepSoundAndVibrate skip the beep, and the next onResume
                // tries to load it again.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (this.playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (this.vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the player to the start after each play, so the next start() plays the whole beep
     * again.
     */
    private static class BeepListener implements MediaPlayer.OnCompletionListener {
        private BeepListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails for any reason, the dialog is shown and no handler is created, so
            // no decoding starts.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
            return;
        }
        // An existing handler is kept, so a repeated initCamera does not start a second one.
        if (this.handler == null) {
            this.handler = new CaptureActivityHandler(this, true);
        }
    }

    /**
     * Pressing the dialog's confirm button finishes the activity.
     */
    protected void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(getString(R.string.alert_button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CaptureActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Undoes the swap made by handleDecode; onResume and the Back key call it.
     */
    protected void resetStatusView() {
        this.viewfinderView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }
}
