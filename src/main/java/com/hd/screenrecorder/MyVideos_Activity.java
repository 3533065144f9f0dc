package com.hd.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the files of the recordings folder. A tap stores the file's path under "videoOpen", the
 * key Preview_Activity reads, and opens the preview.
 */
public class MyVideos_Activity extends Activity {

    ListView lv_videos;
    SharedPreferences prefs;
    MyVideos_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A folder that does not exist yet lists nothing.
        File[] archivos = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaVideos)).listFiles();
        if (archivos == null) {
            archivos = new File[0];
        }
        adapter = new MyVideos_Adapter(this, archivos);

        lv_videos = (ListView) findViewById(R.id.lv_videos);
        lv_videos.setAdapter(adapter);
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putString("videoOpen", adapter.getItem(position).getAbsolutePath()).apply();
                startActivity(new Intent(MyVideos_Activity.this, Preview_Activity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each adapter builds its own Picasso; its threads end with the screen.
        adapter.picassoInstance.shutdown();
        super.onDestroy();
    }
}
