/*
 * Shows activity_menu and connects its two buttons: bt_grabar starts Simulacion and bt_mis_videos
 * starts MyVideos_Activity. Neither click finishes the menu, so it stays on the back stack beneath
 * the screen it opened.
 */
package com.hd.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/** The menu: record (Simulacion) or my videos (MyVideos_Activity). */
public class MenuActivity extends Activity {

    Button bt_grabar;
    Button bt_mis_videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The cast assumes activity_menu holds a Button under this id; InicioTest clicks both ids
        // and builds each target screen from the intent the click started.
        bt_grabar = (Button) findViewById(R.id.bt_grabar);
        bt_grabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, Simulacion.class));
            }
        });

        bt_mis_videos = (Button) findViewById(R.id.bt_mis_videos);
        bt_mis_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, MyVideos_Activity.class));
            }
        });
    }
}
