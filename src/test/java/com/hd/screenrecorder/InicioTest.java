/*
 * Robolectric tests of the launch path. The first test builds MainActivity with nothing granted,
 * checks that it asks for exactly PERMISOS and stays open, then delivers a grant by calling
 * onRequestPermissionsResult directly and expects MenuActivity started and MainActivity finishing.
 * The second grants everything first through concedePermisos, which SimulacionTest also calls, and
 * expects no request and a direct jump to the menu. It then clicks both menu buttons and builds
 * each target screen from the captured intent, so an exception in either onCreate fails the test.
 */
package com.hd.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MainActivity asks for the permissions, then the menu opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Same order as MainActivity.PERMISOS; assertArrayEquals compares position by position, so
     * reordering either array fails the first test.
     */
    static final String[] PERMISOS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /** Grants the four permissions, as the user would on MainActivity's request. */
    static void concedePermisos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
    }

    @Test
    public void sinPermisos_losPideYLuegoAbreElMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(PERMISOS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(main.isFinishing());
        // Removes the permission request from the started-activity queue, so the next
        // getNextStartedActivity call returns the menu intent.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen

        // Request code 10 matches REQUEST_PERMISSIONS; the callback reads neither the code nor the
        // results.
        main.onRequestPermissionsResult(10, PERMISOS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void conPermisos_abreElMenuQueAbreCadaPantalla() {
        concedePermisos();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
        Intent aMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), aMenu.getComponent().getClassName());
        assertTrue(main.isFinishing());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, aMenu).setup().get();
        menu.findViewById(R.id.bt_grabar).performClick();
        Intent aGrabar = shadowOf(menu).getNextStartedActivity();
        assertEquals(Simulacion.class.getName(), aGrabar.getComponent().getClassName());
        Robolectric.buildActivity(Simulacion.class, aGrabar).setup();

        menu.findViewById(R.id.bt_mis_videos).performClick();
        Intent aVideos = shadowOf(menu).getNextStartedActivity();
        assertEquals(MyVideos_Activity.class.getName(), aVideos.getComponent().getClassName());
        Robolectric.buildActivity(MyVideos_Activity.class, aVideos).setup();
    }
}
