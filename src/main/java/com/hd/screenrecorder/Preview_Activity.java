/*
 * Shows one recorded media file full screen and plays it in a VideoView with its own play/pause,
 * skip-back and skip-forward buttons, plus share, delete and home actions. The file path comes
 * from default shared preferences under "videoOpen". onCreate wires the click listeners, then
 * setInits reads the path and classifies the file as video or audio by extension, and setVideo
 * hands the path to the VideoView. Only after that does it load a thumbnail through a Picasso
 * instance that uses the adapter's video request handler. The reproduciendo flag holds the play
 * state, and a tap overlay (capa_play) covers the player until the first tap starts playback.
 */
package com.hd.screenrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.rxdroider.adpps.ADpps;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * A single screen with no Fragments; all of its state lives in the fields below and is set up in
 * onCreate.
 */
public class Preview_Activity extends Activity {

    ImageView play_pause;
    ImageView rebobinar;
    ImageView adelantar;
    ImageView bt_home;
    ImageView bt_share;
    ImageView bt_delete;
    LinearLayout aviso_tap;
    VideoView vv_video;
    TextView tiempo;
    String filePath;
    String extension;
    boolean isVideo;
    /**
     * Read by the play/pause handler to choose between start and pause. The delete handler, the
     * overlay tap and the completion listener also set it.
     */
    boolean reproduciendo = false;
    SharedPreferences prefs;
    MediaController mediaController;
    Typeface tf;
    private Handler mHandler = new Handler();

    private static final int REQUEST_SHARE = 1;
    /**
     * Playback position in milliseconds, filled only from the saved state in
     * onRestoreInstanceState.
     */
    private int position = 0;
    Picasso picassoInstance;
    MyVideos_Adapter.VideoRequestHandler videoRequestHandler;

    FrameLayout capa_play;
    ImageView img_inicio;
    /**
     * True until the first tap on the overlay; the overlay handler checks it so that it starts
     * playback only once.
     */
    boolean primera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise the framework throws, so
        // the window setup comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_);

        ADpps.banner(this,(LinearLayout) findViewById(R.id.hueco_banner));

        primera = true;

        tiempo = (TextView) findViewById(R.id.tv_tiempo);

        vv_video = (VideoView) findViewById(R.id.vv_video);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Instantiate the media controller
        mediaController = new MediaController(this) {
            // Calls the normal hide and then sets the controller view visible again.
            @Override
            public void hide() {
                super.hide();
                setVisibility(View.VISIBLE);
            }
        };

        // The controller needs an anchor view to position itself over the video before it is
        // attached.
        mediaController.setAnchorView(vv_video);
        vv_video.setMediaController(mediaController);

        // Instantiate the videoRequestHandler
        videoRequestHandler = new MyVideos_Adapter.VideoRequestHandler();

        // A dedicated Picasso instance that can resolve the URI built by VideoRequestHandler.uri
        // at the thumbnail load below; it is shut down in onDestroy.
        picassoInstance = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(videoRequestHandler)
                .build();

        BitmapFactory.decodeResource(getResources(),
                R.mipmap.broken_file);


        play_pause = (ImageView) findViewById(R.id.iv_play_pause);
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reproduciendo) {
                    play_pause.setImageResource(R.mipmap.pause);
                    vv_video.start();
                    reproduciendo = true;

                    // On API 17 or lower with an m4a file, this only shows a warning toast; start
                    // has already been called and is not undone.
                    if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && extension.equals("m4a")) {
                        Toast.makeText(Preview_Activity.this, "This device can not play m4a files", Toast.LENGTH_SHORT).show();
                    }



                } else {
                    play_pause.setImageResource(R.mipmap.play);
                    vv_video.pause();
                    reproduciendo = false;
                }


            }
        });

        rebobinar = (ImageView) findViewById(R.id.iv_rebobinar);
        rebobinar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump is one tenth of the duration: a 60000 ms file gives 6000 ms, so
                // rewinding from 10000 ms seeks to 4000 ms. VideoView reports -1 before it is
                // prepared, and -1 / 10 is 0 in integer division, so the seek then goes nowhere.
                final int salto = vv_video.getDuration() / 10;


                if (vv_video.canSeekBackward()) {
                    vv_video.seekTo(vv_video.getCurrentPosition() - salto);
                }
            }
        });

        adelantar = (ImageView) findViewById(R.id.iv_adelantar);
        adelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int salto = vv_video.getDuration() / 10;


                if (vv_video.canSeekForward()) {
                    // Same one-tenth jump as rewind, added to the current position.
                    vv_video.seekTo(vv_video.getCurrentPosition() + salto);
                }
            }
        });

        bt_home = (ImageView) findViewById(R.id.iv_home);
        bt_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes this screen, so back does not return to the
                // preview.
                Intent cambiarActivity = new Intent(Preview_Activity.this, MainActivity.class);
                startActivity(cambiarActivity);
                finish();
            }
        });

        bt_share = (ImageView) findViewById(R.id.iv_share);
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                if (isVideo) {
                    sharingIntent.setType("video/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    startActivityForResult(Intent.createChooser(sharingIntent, "Share Video File"), REQUEST_SHARE);
                } else {
                    sharingIntent.setType("audio/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    startActivityForResult(Intent.createChooser(sharingIntent, "Share Audio File"), REQUEST_SHARE);
                }
            }
        });

        bt_delete = (ImageView) findViewById(R.id.iv_delete);
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the video file

                if(reproduciendo){
                    play_pause.setImageResource(R.mipmap.play);
                    vv_video.pause();
                    reproduciendo = false;
                }


                // The audio wording is the default and is replaced only when isVideo is true.
                String mensaje = "Do you want remove this audio?";

                if(isVideo){
                    mensaje = "Do you want remove this video?";
                }


                AlertDialog.Builder builder = new AlertDialog.Builder(Preview_Activity.this);

                builder.setTitle("Remove...");
                builder.setMessage(mensaje);

                // Add the buttons
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // forceDelete throws IOException if the file is missing or cannot be
                            // removed. In that case a toast says so and the activity stays open.
                            FileUtils.forceDelete(FileUtils.getFile(filePath));
                            // After a successful delete, opens the list screen and finishes this
                            // one, so back cannot return to the removed file.
                            Intent newActivity = new Intent(Preview_Activity.this, MyVideos_Activity.class);
                            startActivity(newActivity);
                            finish();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(Preview_Activity.this, "This file could not be removed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });

                builder.show();


            }
        });

        // setInits must run before setVideo and the thumbnail load, because both read filePath.
        // When the path is empty, finish() does not end onCreate, so the remaining steps still run
        // with the empty path.
        setInits();
        setVideo();

        capa_play = (FrameLayout) findViewById(R.id.capa_play);
        capa_play.setVisibility(View.VISIBLE);
        img_inicio = (ImageView) findViewById(R.id.iv_imag_inicio);
        // A file that Picasso cannot decode shows the broken_file image instead.
        picassoInstance.load(MyVideos_Adapter.VideoRequestHandler.uri(filePath)).error(R.mipmap.broken_file).into(img_inicio);

        capa_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay and the thumbnail, then starts playback only if it is not
                // already running, keeping the icon and the flag in step.
                if (primera) {
                    capa_play.setVisibility(View.GONE);
                    img_inicio.setVisibility(View.GONE);
                    if (vv_video != null && !vv_video.isPlaying()) {
                        vv_video.start();
                        play_pause.setImageResource(R.mipmap.pause);
                        reproduciendo = true;
                    }

                    primera = false;
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK, such as leaving the share chooser without sending, relaunches
        // this activity with no transition and finishes the current one.
        if (resultCode != RESULT_OK) {
            // The relaunch carries no extras; the new instance reads the path again from
            // preferences.
            Intent refresh = new Intent(this, Preview_Activity.class);
            startActivity(refresh);

            this.overridePendingTransition(0, 0);
            this.finish();
        }
    }

    private void setInits() {
        tf = Typeface.createFromAsset(this.getAssets(), "ClearSans-Medium.ttf");
        tiempo.setTypeface(tf);
        tiempo.setText("00:00");
        // Text size in pixels is one twentieth of the screen width; for example, 1080 px wide
        // gives 54 px.
        tiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 20);

        // An empty string is returned when the key is absent, which leads to the error branch
        // below.
        filePath = prefs.getString("videoOpen", "");


        if (!filePath.equals("")) {
            extension = FilenameUtils.getExtension(filePath);

            // Only mp4, 3gp and mkv count as video, compared case-sensitively, so "MP4" is treated
            // as audio. Everything else, including m4a, counts as audio.
            if (extension.equals("mp4") || extension.equals("3gp") || extension.equals("mkv")) {
                isVideo = true;
            } else {
                isVideo = false;
            }

        } else {
            Toast.makeText(getApplicationContext(), "Video path error", Toast.LENGTH_SHORT).show();
            // Sends the user to MenuActivity and finishes, since there is nothing to preview.
            Intent intent = new Intent(Preview_Activity.this, MenuActivity.class);
            startActivity(intent);
            finish();        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so capa_play is already assigned here. The overlay
        // is shown again on every resume.
        capa_play.setVisibility(View.VISIBLE);
        // Looks up the thumbnail view again on each resume.
        img_inicio = (ImageView) findViewById(R.id.iv_imag_inicio);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; reproduciendo and the icon are not changed
        // here.
        if (vv_video != null && vv_video.isPlaying()) {
            vv_video.pause();
        }
    }


    // Method which will save the current playback
    // position of the video, in milliseconds

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Stores the current playback position
        // in the savedInstanceState

        super.onSaveInstanceState(savedInstanceState);
        // Saves the position in milliseconds under "Position", the key that onRestoreInstanceState
        // reads back.
        savedInstanceState.putInt("Position", vv_video.getCurrentPosition());

        // Pauses the video during the stored
        // playback position
        vv_video.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Invoke the superclass method with
        // savedInstanceState parameter

        super.onRestoreInstanceState(savedInstanceState);

        // Get the previously stored the value using the key

        position = savedInstanceState.getInt("Position");

        // Restores the video's position
        vv_video.seekTo(position);
    }


    private void setVideo() {
        try{
            // Any exception from setVideoPath is swallowed, which leaves the view without a source
            // and the controls without effect.
            vv_video.setVideoPath(filePath);
        } catch (Exception e) {
        }

        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });


        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion it seeks to 100 ms rather than 0, pauses, and clears the flag; the
                // play/pause icon is left as it was.
                vv_video.seekTo(100);
                vv_video.pause();
                reproduciendo = false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the custom Picasso instance before the ad library is torn down and the
        // superclass finishes destruction.
        picassoInstance.shutdown();
        ADpps.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
     // Back is routed through the ad library toward MyVideos_Activity; super.onBackPressed is not
     // called, so the default finish does not happen here.
     ADpps.onBackActivity(Preview_Activity.this,MyVideos_Activity.class,null);
    }
}
