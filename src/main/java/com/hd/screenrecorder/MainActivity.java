/*
 * Starts the app. From API 23, onCreate checks PERMISOS in order; at the first one not granted it
 * requests the whole array at once and returns, so abre_menu runs later from
 * onRequestPermissionsResult. With all four granted, or below API 23, it calls abre_menu directly.
 * abre_menu starts MenuActivity and finishes this activity, which takes it off the back stack.
 */
package com.hd.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Launcher: from API 23 it asks for the four permissions that Simulacion checks, then opens the
 * menu, whatever the answer.
 */
public class MainActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 10;
    private static final String[] PERMISOS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permiso : PERMISOS) {
                if (checkSelfPermission(permiso) != PackageManager.PERMISSION_GRANTED) {
                    // One missing permission is enough to request all four again; without the
                    // return, abre_menu would also run now, before any answer.
                    requestPermissions(PERMISOS, REQUEST_PERMISSIONS);
                    return;
                }
            }
        }
        abre_menu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        abre_menu();
    }

    private void abre_menu() {
        startActivity(new Intent(MainActivity.this, MenuActivity.class));
        finish();
    }
}
