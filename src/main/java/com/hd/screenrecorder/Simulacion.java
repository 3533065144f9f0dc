/*
 * An activity that records the device screen, with microphone audio, into a video file named by
 * the user. Pressing the record button while idle opens a name dialog; its OK frame builds the
 * file name, initRecorder prepares the MediaRecorder, and shareScreen asks the system for
 * screen-capture consent. onActivityResult then turns the granted result into a MediaProjection,
 * mirrors the screen onto the recorder's surface through a virtual display, starts recording and
 * sends the user to the home screen. Pressing the button again, a projection stop, or destroying
 * the activity ends the recording and tears down the display and the projection. The grabando
 * flag, the single reused recorder, the projection, the virtual display and filePath are shared by
 * all these paths, and prepare() must run before the virtual display is created because the
 * recorder's surface exists only after it.
 */
package com.hd.screenrecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The annotation only affects lint checks; the MediaProjection calls below exist from Lollipop on,
 * which is why onActivityResult carries its own Lollipop annotation.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Simulacion extends ActivityADpps {

    /**
     * Maps the display rotation constants 0 to 3 to an orientation hint in degrees; it is filled
     * by the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();


    ImageView bt_record;
    /**
     * True from just before the recorder starts in onActivityResult until a stop in
     * comprueba_estado or the projection callback; it decides what the record button, the back
     * key, onDestroy and the delayed "salir" notice do.
     */
    boolean grabando;

    /**
     * Marks the screen-capture consent request, so onActivityResult can tell its result from
     * others.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * Fixed size of both the virtual display and the encoded video, so frames are 720 by 1280
     * whatever the physical screen size is.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;

    private static final int REQUEST_PERMISSIONS = 10;

    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private MediaProjectionCallback mMediaProjectionCallback;
    private MediaRecorder mMediaRecorder;                       //es el grabador de video

    private ImageReader mImageReader;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mScreenDensity;
    private static final String TAG = "Simulacion";

    private EditText et_name;
    private FrameLayout fr_name_ok;
    /**
     * Set from the typed name plus ".mp4" and appended by initRecorder to the output directory
     * path.
     */
    private String nombre_video;
    private String nombre_screen;
    private LinearLayout emergente;
    private LinearLayout aviso;
    private ImageView iv_aviso;
    private ImageView bt_home;
    private ImageView bt_salir;
    private ImageView bt_borrar;

    SharedPreferences prefs;
    int count = 0;

    private static final int REQUEST_PERMISSION_KEY = 1;
    /**
     * Path of the file the recorder is currently writing; it is deleted when consent is denied or
     * when stop() fails.
     */
    File filePath = null;

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    File movieDirectory;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_simulacion);
        setBanner(R.id.hueco_banner);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        grabando = false;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Passed to createVirtualDisplay so that the mirrored content is laid out at the device's
        // own density.
        mScreenDensity = metrics.densityDpi;

        // One recorder is reused for every recording: each stop resets it to idle, initRecorder
        // configures it again, and it is released only in onDestroy.
        mMediaRecorder = new MediaRecorder();
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        emergente = (LinearLayout) findViewById(R.id.capa_emergente);
        // The name dialog stays hidden until comprueba_estado shows it.
        emergente.setVisibility(View.GONE);
        aviso = (LinearLayout) findViewById(R.id.capa_aviso);
        aviso.setVisibility(View.GONE);
        iv_aviso = (ImageView) findViewById(R.id.iv_aviso);

        Typeface type = Typeface.createFromAsset(getAssets(), "ClearSans-Medium.ttf");
        et_name = (EditText) findViewById(R.id.et_name);

        // Text size in pixels is one fourteenth of the screen width, with integer division; for
        // example, 1080 / 14 gives 77 px.
        et_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 14);
        et_name.setTypeface(type);
        et_name.setTextColor(Color.parseColor("#c0c2b4"));
        et_name.setText("");

        bt_record = (ImageView) findViewById(R.id.iv_record_scren);
        bt_record.setImageResource(R.mipmap.bt_record);

        // From Marshmallow on, all four permissions must already be granted; if any one is
        // missing, no button gets a listener and the activity returns to MainActivity after a
        // toast. Before Marshmallow, the same handlers are attached without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission is needed for its proper functioning", Toast.LENGTH_LONG).show();
                // The Handler is created on the main thread during onCreate, so the runnable runs
                // there 1500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Permission is needed for its proper functioning", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(Simulacion.this, MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }, 1500);

            } else {


                //este es el boton que inicia/para la grabacion
                bt_record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One button both starts and stops; comprueba_estado picks the action from
                        // grabando.
                        comprueba_estado();
                    }
                });

                //boton que lleva al MainActivity 
                bt_home = (ImageView) findViewById(R.id.iv_home);
                bt_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Simulacion.this, MainActivity.class);
                        startActivity(i);
                        // finish() keeps this activity from staying under MainActivity in the back
                        // stack.
                        finish();
                    }
                });

                //boton para salir de la app al Home
                bt_salir = (ImageView) findViewById(R.id.iv_salir);
                bt_salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goHome();
                    }
                });

                bt_borrar = (ImageView) findViewById(R.id.iv_borrar);
                bt_borrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_name.setText("");
                    }
                });

                fr_name_ok = (FrameLayout) findViewById(R.id.fr_ok_name);
                fr_name_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden first so it does not cover the screen that is
                        // about to be recorded.
                        cierra_teclado();
                        // An empty name only shows the "nombre" notice, and nothing is prepared;
                        // for example, a name of "demo" becomes "demo.mp4".
                        if (!et_name.getText().toString().equals("")) {
                            String nombre = et_name.getText().toString();
                            if (!nombre.equals("")) {
                                nombre_video = nombre + ".mp4";
                                emergente.setVisibility(View.GONE);
                            } else {
                                nombre_video = genero_nombre_video();
                            }

                            try {
                                // On failure initRecorder has already reset the recorder, so
                                // returning here leaves nothing half-configured, and shareScreen
                                // is not reached.
                                initRecorder();
                            } catch (Exception e) {
                                Toast.makeText(Simulacion.this, "Recording could not start", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // With no projection yet, this only opens the consent dialog;
                            // recording starts later in onActivityResult.
                            shareScreen();

                        } else {
                            muestra_aviso("nombre");
                        }
                    }
                });


            }
        } else {

            //este es el boton que inicia/para la grabacion
            bt_record.setOnClickListener(new View.OnClickListener() {
                // This is the path for versions before Marshmallow, with the same handlers as the
                // branch above.
                @Override
                public void onClick(View v) {
                    comprueba_estado();
                }
            });

            //boton que lleva al MainActivity 
            bt_home = (ImageView) findViewById(R.id.iv_home);
            bt_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Simulacion.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            //boton para salir de la app al Home
            bt_salir = (ImageView) findViewById(R.id.iv_salir);
            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });

            bt_borrar = (ImageView) findViewById(R.id.iv_borrar);
            bt_borrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_name.setText("");
                }
            });

            fr_name_ok = (FrameLayout) findViewById(R.id.fr_ok_name);
            fr_name_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cierra_teclado();
                    if (!et_name.getText().toString().equals("")) {
                        String nombre = et_name.getText().toString();
                        if (!nombre.equals("")) {
                            nombre_video = nombre + ".mp4";
                            emergente.setVisibility(View.GONE);
                        } else {
                            nombre_video = genero_nombre_video();
                        }

                        try {
                            initRecorder();
                        } catch (Exception e) {
                            Toast.makeText(Simulacion.this, "Recording could not start", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        shareScreen();

                    } else {
                        muestra_aviso("nombre");
                    }
                }
            });

        }


    }

    /**
     * Opens the launcher's home screen. This activity is not finished, so a recording that is
     * running keeps capturing whatever the user does next.
     */
    private void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Shows the notice image chosen by the key for 1.5 s. An unknown key keeps whatever image was
     * shown last.
     */
    private void muestra_aviso(String asunto) {
        switch (asunto) {
            case "nombre":
                iv_aviso.setImageResource(R.mipmap.aviso_name);
                break;
            case "guardado":
                iv_aviso.setImageResource(R.mipmap.aviso_added);
                break;
            case "salir":
                iv_aviso.setImageResource(R.mipmap.aviso_recording);
            default:
                break;
        }
        aviso.setVisibility(View.VISIBLE);

        // Bound to the main looper, because every caller runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aviso.setVisibility(View.GONE);
                // grabando is read when the delay ends, so a recording stopped within those 1.5 s
                // does not send the user home.
                if (asunto.equals("salir")) {
                    if (grabando) {
                        goHome();
                    }
                }

            }
        }, 1500);

    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests are ignored.
        if (requestCode != REQUEST_CODE) {
            Log.e("mio", "result primer paso");
            return;
        }
        // When consent is denied or cancelled, the recorder prepared by initRecorder is reset and
        // the output file for this attempt is deleted. stopScreenSharing returns at once here
        // because no virtual display exists yet. Exceptions are swallowed so that the toast and
        // the flag reset still happen.
        if (resultCode != RESULT_OK) {

            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaProjection=null;
                Log.e("mio","pongo el mRECORDER a null");
                try {
                    stopScreenSharing();
                    if (filePath != null) {
                        FileUtils.forceDelete(FileUtils.getFile(filePath));
                    }
                } catch (Exception e) {
                }
            }

            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();

            grabando = false;
            return;
        }
        // The flag is set before starting, so if both start attempts fail, comprueba_estado below
        // takes its stop branch.
        grabando = true;
        // The home button is hidden while recording, so the activity cannot be finished through it
        // mid-recording.
        bt_home.setVisibility(View.GONE);
        bt_record.setImageResource(R.mipmap.bt_recording);
        Log.e("mio", "Psdddddddddddd");
        mMediaProjectionCallback = new MediaProjectionCallback();
        // The callback is registered with a null handler, so it runs on the calling thread's
        // looper, which is the main thread here.
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);

        try{
            // A null display counts as a failure and goes to the catch below, where the recorder
            // is configured and started again; if that fails too, the recording is stopped.
            mVirtualDisplay = createVirtualDisplay();
            if(mVirtualDisplay==null){
                throw new Exception("Error virtualDisplay");
            }
            // The recorder starts only after the virtual display feeds its surface.
            mMediaRecorder.start();
            // After the notice, the user is sent home, and the recording goes on in the
            // background.
            muestra_aviso("salir");


        }catch (Exception e){
            Log.e("mio","PASO POR TRYYYYYYYYYYYYYYY ");
                try{
                    initRecorder();
                    mMediaRecorder.start();
                }catch(Exception e2){
                    // destroyMediaProjection is called afterwards because stopScreenSharing
                    // returns early when no virtual display was created, which would leave the
                    // projection running.
                    comprueba_estado();
                    destroyMediaProjection();
                }
        }


    }

    /**
     * Hides the soft keyboard by using the name field's window token.
     */
    private void cierra_teclado() {
        InputMethodManager imm = (InputMethodManager) Simulacion.this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
    }


    /**
     * Toggles recording. When idle, it clears the name and shows the dialog, and the actual start
     * comes from the OK frame. When recording, it stops and saves, restores the buttons and tears
     * down the display and the projection. The outer catch only logs, so if anything before the
     * last step throws, grabando keeps its old value.
     */
    public void comprueba_estado() {
        if (!grabando) {
            Log.e("mio", "Sarting Recording");
            et_name.setText("");
            emergente.setVisibility(View.VISIBLE);
        } else {
            try {
                if (mMediaRecorder != null) {
                    // stop() throws when nothing has been recorded yet, as right after start().
                    // The file then holds no video, so it is deleted, and the rest still runs.
                    try {
                        mMediaRecorder.stop();
                        muestra_aviso("guardado");
                    } catch (RuntimeException e) {
                        FileUtils.deleteQuietly(filePath);
                        Toast.makeText(this, "The video could not be saved", Toast.LENGTH_SHORT).show();
                    }
                    // reset() returns the recorder to idle, so that initRecorder can configure it
                    // again for the next recording.
                    mMediaRecorder.reset();
                    bt_record.setImageResource(R.mipmap.bt_record);
                    bt_home.setVisibility(View.VISIBLE);
                    Log.v(TAG, "Stopping Recording");
                    stopScreenSharing();
                    grabando = false;
                }

            } catch (Exception e) {
                Log.e("mio","PASO POR MEDIARECORDER.STOP - exception");
            }
        }

    }

    /**
     * Hides the name dialog whenever the activity returns to the foreground, for example after the
     * consent screen or from the home screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        emergente.setVisibility(View.GONE);
    }


    /**
     * The file name comes from the current millisecond count; for example, 123456 gives
     * "RecorderScreen-123456.mp4".
     */
    private String genero_nombre_video() {
        return "RecorderScreen-" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Builds an image file name in the same way, for example "Screen-123456.png".
     */
    private String genero_nombre_screen() {
        return "Screen-" + System.currentTimeMillis() + ".png";
    }

    /**
     * Runs when the projection is stopped by a stop() call on it other than the one in
     * destroyMediaProjection, which unregisters this callback first. If a recording is running, it
     * is stopped and the buttons are restored; then the display and the recorder are let go.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (grabando) {
                bt_record.setImageResource(R.mipmap.bt_record);
                bt_home.setVisibility(View.VISIBLE);
                try {
                    // The flag is cleared before stop(), so the activity treats the recording as
                    // over even if stop() throws.
                    grabando = false;
                    Log.e("mio", "Recording Stopped");
                    mMediaRecorder.stop();
                    mMediaRecorder.reset();
                } catch (Exception e) {
                }
            }
            // Clearing the field first makes the destroyMediaProjection call inside
            // stopScreenSharing skip the projection, which has already stopped.
            mMediaProjection = null;
            try {
                stopScreenSharing();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without a projection, it requests consent and returns, and the work continues in
     * onActivityResult. With a projection, it attaches a new virtual display and starts the
     * already prepared recorder.
     */
    private void shareScreen() {
        if (mMediaProjection == null) {
            Log.e("mio","dentro de sharescreen 1");
            // Opens the system consent dialog, whose result comes back to onActivityResult with
            // REQUEST_CODE.
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            return;
        }
        try {
            mVirtualDisplay = createVirtualDisplay();

        } catch (Exception e) {
        }
        mMediaRecorder.start();
        Log.e("mio","dentro de sharescreen 2");
    }

    /**
     * getSurface() is valid only after prepare() in initRecorder; called earlier, it throws, and
     * onActivityResult's catch handles both that and a null return. AUTO_MIRROR copies the default
     * display's content onto the recorder's surface, scaled to the fixed size.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private VirtualDisplay createVirtualDisplay() {
        if (mMediaRecorder.getSurface() != null) {
            return mMediaProjection.createVirtualDisplay("Simulacion",
                    DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder.getSurface(), null, null);
        }
        return null;
    }


    /**
     * MediaRecorder must be configured in this order: sources, then output format, then file, size
     * and encoders, then prepare() last. On any exception the recorder is reset to idle and the
     * exception is passed on to the caller.
     */
    private void initRecorder() throws Exception{
        Log.e("mio", "dentro de init Recorder prepare");
        try {
            // Audio comes from the microphone, and video comes from the surface that the virtual
            // display renders into.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            // The resource is concatenated with no separators added, so it must start and end with
            // "/", as in root + "/Videos/" + "demo.mp4".
            movieDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaVideos));
            // The result of mkdirs() is ignored; it is false when the directory already exists.
            movieDirectory.mkdirs();
            mMediaRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaVideos) + nombre_video);

            // The same path is kept as a File so that the failure paths can delete it.
            filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaVideos) + nombre_video);

            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // 512 * 1000 gives 512,000 bits per second of video, at 30 frames per second.
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(30);

            int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            // After prepare() the recorder's input surface exists, which createVirtualDisplay
            // depends on.
            mMediaRecorder.prepare();


        } catch (Exception e) {
            // The recorder is reset to idle so the next configuration starts clean, and the
            // exception is rethrown so that callers can show a toast or fall back.
            mMediaRecorder.reset();
            throw e;
        }
    }


    /**
     * Does nothing when there is no virtual display; the projection is then left as it is.
     * Otherwise, it releases the display, resets the recorder and stops the projection.
     */
    private void stopScreenSharing() throws Exception {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        }

        destroyMediaProjection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped, so its file is finished, and the recorder let go.
        if (grabando) {
            comprueba_estado();
        }
        // The projection is torn down even when nothing was recording. After release(), this
        // recorder instance can no longer be used.
        destroyMediaProjection();
        mMediaRecorder.release();
    }

    /**
     * The callback is unregistered before stop(), so a deliberate teardown does not run
     * MediaProjectionCallback.onStop. Clearing the field makes repeated calls skip this block.
     */
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    /**
     * While recording, the back key goes to the home screen instead of leaving, which keeps this
     * activity and its recording alive; otherwise it calls ADpps.onBackActivity with MenuActivity.
     */
    @Override
    public void onBackPressed() {
        if (grabando) {
            goHome();
        } else {
            ADpps.onBackActivity(this, MenuActivity.class, null);
        }
    }
}
