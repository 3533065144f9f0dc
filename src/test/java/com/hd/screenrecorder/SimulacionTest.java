/*
 * Robolectric tests of the recording screen, Simulacion, driven through its views and lifecycle.
 * Grabador shadows MediaRecorder with device-like checks, so a wrong call order throws here.
 * consentimiento builds the screen-capture consent result around a proxy IMediaProjection that
 * stores the callback passed to its start in callbackDelSistema and flags its stop in
 * proyeccionDetenida. Helpers chain: abre grants and builds, pideGrabar names and confirms, graba
 * adds consent. Tests read the private fields mMediaRecorder, mVirtualDisplay and grabando by
 * reflection, so renaming them breaks these tests.
 */
package com.hd.screenrecorder;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_INITIAL;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_PREPARED;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING;
import static org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Simulacion's recording jobs, with the test playing the system's screen-capture consent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulacionTest.Grabador.class)
public class SimulacionTest {

    /** The device's recorder where these tests need it: prepare() opens the output file, the
     *  sources are set only from idle, and stop() fails while no frame has come in. */
    @Implements(MediaRecorder.class)
    public static class Grabador extends ShadowMediaRecorder {
        /**
         * Uptime of the last start(), which stop() compares against.
         */
        long inicio;

        @Implementation
        protected void setAudioSource(int fuente) {
            // Throws unless the shadow is still in STATE_INITIAL, so any earlier call that moves
            // the state on makes a later setAudioSource fail; it also shows that every reset must
            // bring the recorder back to initial.
            if (getState() != STATE_INITIAL) throw new IllegalStateException("setAudioSource called in an invalid state");
            super.setAudioSource(fuente);
        }

        @Implementation
        protected void prepare() {
            try {
                // Opening the output path with "rw" creates the file, and fails when its folder
                // does not exist, as for the name "a/b"; prepare then throws before the shadow
                // reaches STATE_PREPARED. The file left on disk is what the consent-denied and
                // close tests look for.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            inicio = SystemClock.uptimeMillis();
            super.start();
        }

        @Implementation
        protected void stop() {
            // 1000 / 30 is 33 in integer math, so a stop less than 33 ms of uptime after start
            // throws. Tests idle the looper 1500 ms to get past it, or stop at once to hit it.
            if (getState() != STATE_RECORDING || SystemClock.uptimeMillis() - inicio < 1000 / 30) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    /** A projection whose display the system fails to make. */
    @Implements(MediaProjection.class)
    public static class ProyeccionSinPantalla {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String nombre, int ancho, int alto, int dpi, int flags,
                Surface superficie, VirtualDisplay.Callback callback, Handler handler) {
            // Returning null makes the display fail to appear; sinPantalla_noGrabaYLoDice expects
            // no recording, the failure toast and the projection stopped.
            return null;
        }
    }

    /**
     * Lets proyeccionParadaDesdeFuera_paraElGrabador call onStop, acting as the system ending the
     * capture.
     */
    IMediaProjectionCallback callbackDelSistema;
    boolean proyeccionDetenida;

    /** The consent screen's OK: a result carrying the device's projection, here a proxy. */
    Intent consentimiento() {
        // The proxy stays local: attachInterface below lets IMediaProjection.Stub.asInterface
        // return the proxy itself rather than a remote stub.
        final Binder binder = new Binder();
        IMediaProjection proyeccion = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, metodo, args) -> {
                    switch (metodo.getName()) {
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": return true;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "start": callbackDelSistema = (IMediaProjectionCallback) args[0]; return null;
                        case "stop": proyeccionDetenida = true; return null;
                        default:
                            Class<?> tipo = metodo.getReturnType();
                            // Any other method gets its type's default: a one-element primitive
                            // array holds 0 or false, so Array.get returns that boxed value;
                            // objects and void get null.
                            return tipo.isPrimitive() && tipo != void.class ? Array.get(Array.newInstance(tipo, 1), 0) : null;
                    }
                });
        binder.attachInterface(proyeccion, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // MediaProjectionManager.getMediaProjection reads the binder under this key, so the
        // activity's result handler can build a MediaProjection from this intent.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    static Simulacion abre() {
        // Without this, sinPermisos_avisaYVuelveAMain shows that the record button gets no
        // listener.
        InicioTest.concedePermisos();
        return Robolectric.buildActivity(Simulacion.class).setup().get();
    }

    static ShadowMediaRecorder grabador(Simulacion sim) {
        // One recorder serves every recording of an activity, so grabaCon can keep this shadow
        // across two recordings.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(sim, "mMediaRecorder"));
    }

    static void pideGrabar(Simulacion sim, String nombre) {
        // The first click opens the name dialog; the OK click is what prepares the recorder and
        // asks for consent when the name is not empty.
        sim.findViewById(R.id.iv_record_scren).performClick();
        ((EditText) sim.findViewById(R.id.et_name)).setText(nombre);
        sim.findViewById(R.id.fr_ok_name).performClick();
    }

    /** Starts a recording: name, OK, then the consent granted. */
    ShadowActivity.IntentForResult graba(Simulacion sim, String nombre) {
        pideGrabar(sim, nombre);
        // Null here means the OK did not reach the consent request (empty name or failed prepare),
        // and the next line would throw.
        ShadowActivity.IntentForResult pedido = shadowOf(sim).getNextStartedActivityForResult();
        shadowOf(sim).receiveResult(pedido.intent, Activity.RESULT_OK, consentimiento());
        return pedido;
    }

    static int imagen(Activity activity, int id) {
        // Relies on Robolectric's drawable shadow remembering the resource id the drawable came
        // from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sinPermisos_avisaYVuelveAMain() {
        Simulacion sim = Robolectric.buildActivity(Simulacion.class).setup().get();
        // Built without abre, so no permission is granted.
        assertEquals("Permission is needed for its proper functioning", ShadowToast.getTextOfLatestToast());
        assertFalse(sim.findViewById(R.id.iv_record_scren).hasOnClickListeners());

        // The return to MainActivity only happens after looper time passes; idling 1.5 s runs it.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sim.isFinishing());
    }

    @Test
    public void grabarPideNombre_ySinNombreSoloAvisa() {
        Simulacion sim = abre();
        EditText nombre = (EditText) sim.findViewById(R.id.et_name);
        nombre.setText("viejo");
        sim.findViewById(R.id.iv_borrar).performClick();
        assertEquals("", nombre.getText().toString());

        nombre.setText("viejo");
        sim.findViewById(R.id.iv_record_scren).performClick();
        assertEquals(View.VISIBLE, sim.findViewById(R.id.capa_emergente).getVisibility());
        assertEquals("", nombre.getText().toString());

        sim.findViewById(R.id.fr_ok_name).performClick();
        assertEquals(View.VISIBLE, sim.findViewById(R.id.capa_aviso).getVisibility());
        assertEquals(R.mipmap.aviso_name, imagen(sim, R.id.iv_aviso));
        // An empty name stops before prepare and before the consent request; the notice layer
        // hides again after the 1.5 s idle below.
        assertNull(shadowOf(sim).getNextStartedActivityForResult());
        assertEquals(STATE_INITIAL, grabador(sim).getState());

        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        assertEquals(View.GONE, sim.findViewById(R.id.capa_aviso).getVisibility());

        pideGrabar(sim, "a/b"); // there is no folder "a", so prepare() fails
        assertEquals("Recording could not start", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sim).getNextStartedActivityForResult());
        pideGrabar(sim, "clip1");
        // A failed prepare leaves the recorder in initial, so a valid name can still prepare
        // afterwards.
        assertEquals(STATE_PREPARED, grabador(sim).getState());
    }

    @Test
    public void grabaConNombre_yParaConOtroToque() {
        Simulacion sim = abre();
        pideGrabar(sim, "clip1");
        ShadowMediaRecorder grabador = grabador(sim);
        File salida = new File(Environment.getExternalStorageDirectory(), "ScreenRecorder/clip1.mp4");
        assertEquals(STATE_PREPARED, grabador.getState());
        assertEquals(salida.getAbsolutePath(), grabador.getOutputPath());
        // The folder has to exist before prepare, or Grabador.prepare fails.
        assertTrue(salida.getParentFile().isDirectory());
        assertEquals(720, grabador.getVideoWidth());
        assertEquals(1280, grabador.getVideoHeight());
        ShadowActivity.IntentForResult pedido = shadowOf(sim).getNextStartedActivityForResult();
        assertEquals(1000, pedido.requestCode);
        // filterEquals ignores extras, so this only checks that it is the system's capture intent.
        assertTrue(pedido.intent.filterEquals(((MediaProjectionManager) sim.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()));

        shadowOf(sim).receiveResult(pedido.intent, Activity.RESULT_OK, consentimiento());
        VirtualDisplay pantalla = ReflectionHelpers.getField(sim, "mVirtualDisplay");
        assertTrue(pantalla.getDisplay().isValid());
        // The virtual display draws into the recorder's own surface; that link is how screen
        // frames reach the file.
        assertSame(((MediaRecorder) ReflectionHelpers.getField(sim, "mMediaRecorder")).getSurface(), pantalla.getSurface());
        assertEquals(STATE_RECORDING, grabador.getState());
        assertEquals(R.mipmap.bt_recording, imagen(sim, R.id.iv_record_scren));
        assertEquals(View.GONE, sim.findViewById(R.id.iv_home).getVisibility());
        assertEquals(R.mipmap.aviso_recording, imagen(sim, R.id.iv_aviso));
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        // After 1.5 s of looper time the home screen is started; while recording, back also starts
        // home and does not finish the activity.
        assertTrue(shadowOf(sim).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        sim.onBackPressed();
        assertTrue(shadowOf(sim).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(sim.isFinishing());

        // A second tap stops: recorder back to initial, display released, projection stopped,
        // icons and notice switched back.
        sim.findViewById(R.id.iv_record_scren).performClick();
        assertEquals(STATE_INITIAL, grabador.getState());
        assertFalse(pantalla.getDisplay().isValid());
        assertTrue(proyeccionDetenida);
        assertEquals(R.mipmap.bt_record, imagen(sim, R.id.iv_record_scren));
        assertEquals(View.VISIBLE, sim.findViewById(R.id.iv_home).getVisibility());
        assertEquals(R.mipmap.aviso_added, imagen(sim, R.id.iv_aviso));

        assertEquals(1000, graba(sim, "clip2").requestCode);
        sim.findViewById(R.id.iv_record_scren).performClick(); // at once, before any frame
        // Stopping within 33 ms makes Grabador.stop throw; the expected result is the toast, no
        // clip2.mp4 and a reset recorder, so the next tap opens the name dialog again.
        assertEquals("The video could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(salida.getParentFile(), "clip2.mp4").exists());
        assertEquals(STATE_INITIAL, grabador.getState());
        assertEquals(R.mipmap.bt_record, imagen(sim, R.id.iv_record_scren));
        sim.findViewById(R.id.iv_record_scren).performClick();
        assertEquals(View.VISIBLE, sim.findViewById(R.id.capa_emergente).getVisibility());
    }

    @Test
    @Config(shadows = ProyeccionSinPantalla.class)
    public void sinPantalla_noGrabaYLoDice() {
        Simulacion sim = abre();
        graba(sim, "clip1");
        // With no display the prepared recorder is reset rather than started and grabando stays
        // false.
        assertEquals(STATE_INITIAL, grabador(sim).getState());
        assertFalse((Boolean) ReflectionHelpers.getField(sim, "grabando"));
        assertEquals("The video could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.bt_record, imagen(sim, R.id.iv_record_scren));
        assertTrue(proyeccionDetenida);
    }

    @Test
    public void cerrarMientrasGraba_terminaYSuelta() {
        InicioTest.concedePermisos();
        ActivityController<Simulacion> controlador = Robolectric.buildActivity(Simulacion.class).setup();
        graba(controlador.get(), "clip1");
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        ShadowMediaRecorder grabador = grabador(controlador.get());
        VirtualDisplay pantalla = ReflectionHelpers.getField(controlador.get(), "mVirtualDisplay");
        // Destroying mid-recording must end in a released recorder and display while the output
        // file stays.
        controlador.pause().stop().destroy();
        assertEquals(STATE_RELEASED, grabador.getState());
        assertFalse(pantalla.getDisplay().isValid());
        assertTrue(new File(grabador.getOutputPath()).exists());
    }

    @Test
    public void consentimientoDenegado_borraLaSalidaYNoGraba() throws Exception {
        Simulacion sim = abre();
        pideGrabar(sim, "clip1");
        File salida = new File(grabador(sim).getOutputPath());
        assertTrue(salida.exists());

        // A cancelled consent deletes the file prepare created and resets the recorder.
        shadowOf(sim).receiveResult(shadowOf(sim).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(salida.exists());
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(STATE_INITIAL, grabador(sim).getState());
        sim.findViewById(R.id.iv_record_scren).performClick();
        assertEquals(View.VISIBLE, sim.findViewById(R.id.capa_emergente).getVisibility());
    }

    @Test
    public void proyeccionParadaDesdeFuera_paraElGrabador() throws Exception {
        Simulacion sim = abre();
        graba(sim, "clip1");
        VirtualDisplay pantalla = ReflectionHelpers.getField(sim, "mVirtualDisplay");

        callbackDelSistema.onStop();
        // Runs anything the stop callback posted to the main looper before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(STATE_INITIAL, grabador(sim).getState());
        assertFalse(pantalla.getDisplay().isValid());
        assertFalse((Boolean) ReflectionHelpers.getField(sim, "grabando"));
    }

    @Test
    public void botonesYAtras() {
        Simulacion sim = abre();
        // iv_salir goes home without finishing; back finishes into the menu; iv_home is tried on a
        // fresh activity because the first one is already finishing.
        sim.findViewById(R.id.iv_salir).performClick();
        Intent home = shadowOf(sim).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(sim.isFinishing());

        sim.onBackPressed();
        assertEquals(MenuActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sim.isFinishing());

        sim = abre();
        sim.findViewById(R.id.iv_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sim.isFinishing());
    }
}
