/*
 * Robolectric tests of My videos and the preview. Screens are reached as a user reaches them:
 * misVideos clicks the menu button and builds MyVideos_Activity from the started intent, and toca
 * taps one file's row and builds Preview_Activity from the intent that tap started, so the path
 * travels through the "videoOpen" preference. The @Before method only names the folder and the two
 * files; creaGrabaciones creates them, so tests wanting a missing or empty folder skip it. b.m4a
 * is the audio case, used where thumbnail, MIME type or wording differ.
 */
package com.hd.screenrecorder;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** My videos and the preview, reached as a user does: menu, My videos, a tap on a row. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    File carpeta;
    File video;
    File audio;

    @Before
    public void grabaciones() throws Exception {
        // Listing both files after creaGrabaciones works only if R.string.carpetaVideos names this
        // folder under external storage.
        carpeta = new File(Environment.getExternalStorageDirectory(), "ScreenRecorder");
        video = new File(carpeta, "a.mp4");
        audio = new File(carpeta, "b.m4a");
    }

    void creaGrabaciones() throws Exception {
        carpeta.mkdirs();
        // createNewFile returns false when the file is already there, so each test needs an empty
        // folder to start with.
        assertTrue(video.createNewFile());
        assertTrue(audio.createNewFile());
    }

    static MyVideos_Activity misVideos() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.bt_mis_videos).performClick();
        return Robolectric.buildActivity(MyVideos_Activity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static ListView lista(Activity misVideos) {
        // Idling lets the ListView lay out its rows, so getChildAt returns them.
        ShadowLooper.idleMainLooper();
        return (ListView) misVideos.findViewById(R.id.lv_videos);
    }

    /** Picasso makes the image on its own threads and hands it to the main looper. */
    static Drawable esperaImagen(ImageView imagen) throws InterruptedException {
        // Up to 100 rounds of a 20 ms sleep and 250 ms of looper time; returns null if Picasso
        // never delivers, leaving the caller's assertion to fail.
        for (int i = 0; i < 100 && imagen.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(250, MILLISECONDS);
        }
        return imagen.getDrawable();
    }

    /** Taps the row of the file in My videos and opens the preview that the tap starts. */
    static ActivityController<Preview_Activity> toca(File archivo) {
        MyVideos_Activity misVideos = misVideos();
        ListView lista = lista(misVideos);
        for (int i = 0; i < lista.getCount(); i++) {
            // File.equals compares paths, and the items are the adapter's File objects.
            if (lista.getItemAtPosition(i).equals(archivo)) {
                shadowOf(lista).performItemClick(i);
            }
        }
        // The tap finishes My videos, so this also proves the row was found.
        assertTrue(misVideos.isFinishing());
        return Robolectric.buildActivity(Preview_Activity.class, shadowOf(misVideos).getNextStartedActivity()).setup();
    }

    static VideoView video(Activity preview) {
        return (VideoView) preview.findViewById(R.id.vv_video);
    }

    @Test
    public void misVideos_listaLosArchivosConSuMiniatura() throws Exception {
        // Both a missing and an empty folder list nothing; for the missing one listFiles gives
        // null, which MyVideos_Activity turns into an empty array.
        assertEquals(0, lista(misVideos()).getCount());
        carpeta.mkdirs();
        assertEquals(0, lista(misVideos()).getCount());

        creaGrabaciones();
        Bitmap fotograma = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        String ruta = video.getAbsolutePath();
        // The shadow retriever serves these values and the frame below for this path when the
        // thumbnail is made.
        ShadowMediaMetadataRetriever.addMetadata(ruta, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(ruta, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(ruta, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // addFrame takes microseconds: 1000000 µs is 1 s, half of the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(ruta, 1000000, fotograma); // the middle, where the thumbnail is taken
        ListView lista = lista(misVideos());
        assertEquals(2, lista.getCount());
        // Both rows fit on screen, so child i is item i; listFiles order is not fixed, hence the
        // check per file.
        for (int i = 0; i < 2; i++) {
            File archivo = (File) lista.getItemAtPosition(i);
            View fila = lista.getChildAt(i);
            assertEquals(archivo.getName(), ((TextView) fila.findViewById(R.id.tv_nombre)).getText().toString());
            Drawable miniatura = esperaImagen((ImageView) fila.findViewById(R.id.iv_miniatura));
            if (archivo.equals(video)) {
                assertTrue(fotograma.sameAs(((BitmapDrawable) miniatura).getBitmap()));
            } else {
                // The empty m4a yields no frame, so the handler's IOException makes Picasso show
                // broken_file.
                assertEquals(R.mipmap.broken_file, shadowOf(miniatura).getCreatedFromResId());
            }
        }
    }

    @Test
    public void tocarUnaFila_abreLaVistaPrevia() throws Exception {
        creaGrabaciones();
        Preview_Activity preview = toca(video).get();
        assertEquals(video.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(preview).getString("videoOpen", null));
        TextView tiempo = (TextView) preview.findViewById(R.id.tv_tiempo);
        assertEquals("00:00", tiempo.getText().toString());
        // Robolectric's typeface shadow keeps the font description, whose family name holds the
        // asset path.
        assertTrue(shadowOf(tiempo.getTypeface()).getFontDescription().getFamilyName().contains("ClearSans-Medium.ttf"));
        assertEquals(video.getAbsolutePath(), shadowOf(video(preview)).getVideoPath());
        // In this test a.mp4 has no frame registered, so the start image falls back to
        // broken_file.
        assertEquals(R.mipmap.broken_file, shadowOf(esperaImagen((ImageView) preview.findViewById(R.id.iv_imag_inicio))).getCreatedFromResId());
    }

    @Test
    public void sinRuta_vuelveAlMenu() {
        // Built directly, with nothing stored under videoOpen.
        Preview_Activity preview = Robolectric.buildActivity(Preview_Activity.class).setup().get();
        assertEquals("Video path error", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void playPause_yFinDeLaReproduccion() throws Exception {
        creaGrabaciones();
        Preview_Activity preview = toca(video).get();
        VideoView vv = video(preview);
        View play = preview.findViewById(R.id.iv_play_pause);
        play.performClick();
        assertTrue(vv.isPlaying());
        assertEquals(R.mipmap.pause, SimulacionTest.imagen(preview, R.id.iv_play_pause));
        play.performClick();
        assertFalse(vv.isPlaying());
        assertEquals(R.mipmap.play, SimulacionTest.imagen(preview, R.id.iv_play_pause));

        play.performClick();
        vv.seekTo(5000);
        // Calls the listener as playback end would; the preview is expected to seek to 100 ms and
        // pause, so the next play starts again from there.
        shadowOf(vv).getOnCompletionListener().onCompletion(null);
        assertEquals(100, vv.getCurrentPosition());
        assertFalse(vv.isPlaying());
        play.performClick();
        assertTrue(vv.isPlaying());
    }

    @Test
    public void capaPlay_soloElPrimerToqueArranca() throws Exception {
        creaGrabaciones();
        ActivityController<Preview_Activity> controlador = toca(video);
        Preview_Activity preview = controlador.get();
        VideoView vv = video(preview);
        View capa = preview.findViewById(R.id.capa_play);
        capa.performClick();
        assertEquals(View.GONE, capa.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.iv_imag_inicio).getVisibility());
        assertTrue(vv.isPlaying());
        assertEquals(R.mipmap.pause, SimulacionTest.imagen(preview, R.id.iv_play_pause));

        preview.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(vv.isPlaying());
        capa.performClick();
        // After the first tap the capa_play layer is gone and tapping it does nothing; a pause and
        // resume show it again.
        assertFalse(vv.isPlaying());
        controlador.pause().resume();
        assertEquals(View.VISIBLE, capa.getVisibility());
    }

    @Test
    public void rebobinarYAdelantar_unDecimoDeLaDuracion() throws Exception {
        creaGrabaciones();
        Preview_Activity preview = toca(video).get();
        VideoView vv = video(preview);
        shadowOf(vv).setDuration(60000);
        ReflectionHelpers.setField(vv, "mCanSeekBack", true); // as a prepared file sets them
        ReflectionHelpers.setField(vv, "mCanSeekForward", true);
        vv.seekTo(30000);
        preview.findViewById(R.id.iv_adelantar).performClick();
        // A tenth of 60000 is 6000: 30000 + 6000 = 36000, then two rewinds give 36000 − 12000 =
        // 24000.
        assertEquals(36000, vv.getCurrentPosition());
        preview.findViewById(R.id.iv_rebobinar).performClick();
        preview.findViewById(R.id.iv_rebobinar).performClick();
        assertEquals(24000, vv.getCurrentPosition());
    }

    @Test
    public void compartir_videoOAudio_yVolverSinEnviar() throws Exception {
        creaGrabaciones();
        for (File archivo : new File[]{video, audio}) {
            Preview_Activity preview = toca(archivo).get();
            preview.findViewById(R.id.iv_share).performClick();
            ShadowActivity.IntentForResult pedido = shadowOf(preview).getNextStartedActivityForResult();
            // Sharing goes through startActivityForResult with request code 1 and a chooser that
            // wraps ACTION_SEND.
            assertEquals(1, pedido.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, pedido.intent.getAction());
            Intent envio = pedido.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, envio.getAction());
            assertEquals(archivo == video ? "video/*" : "audio/*", envio.getType());
            assertEquals(Uri.fromFile(archivo), envio.getParcelableExtra(Intent.EXTRA_STREAM));

            shadowOf(preview).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
            // A cancelled share still restarts the preview and finishes the old one.
            assertEquals(Preview_Activity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
            assertTrue(preview.isFinishing());
        }
    }

    @Test
    public void borrar_preguntaYSoloBorraConOk() throws Exception {
        creaGrabaciones();
        Preview_Activity preview = toca(video).get();
        preview.findViewById(R.id.iv_play_pause).performClick();
        preview.findViewById(R.id.iv_delete).performClick();
        assertFalse(video(preview).isPlaying());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video(preview)).getCurrentVideoState()); // kept, not let go
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want remove this video?", shadowOf(dialogo).getMessage().toString());
        // Negative keeps both the file and the screen; positive below deletes the file, finishes,
        // and opens My videos, whose new list holds only a.mp4.
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.exists());
        assertFalse(preview.isFinishing());

        preview = toca(audio).get();
        preview.findViewById(R.id.iv_delete).performClick();
        dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want remove this audio?", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(audio.exists());
        assertTrue(preview.isFinishing());
        Intent aMisVideos = shadowOf(preview).getNextStartedActivity();
        assertEquals(MyVideos_Activity.class.getName(), aMisVideos.getComponent().getClassName());
        ListView lista = lista(Robolectric.buildActivity(MyVideos_Activity.class, aMisVideos).setup().get());
        assertEquals(1, lista.getCount());
        assertEquals(video, lista.getItemAtPosition(0));
    }

    @Test
    public void inicioYAtras() throws Exception {
        creaGrabaciones();
        Preview_Activity preview = toca(video).get();
        // iv_home goes to MainActivity and back goes to My videos; both finish the preview, so the
        // second case taps a row again for a new one.
        preview.findViewById(R.id.iv_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        preview = toca(video).get();
        preview.onBackPressed();
        assertEquals(MyVideos_Activity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void rotacion_guardaYRestauraLaPosicion() throws Exception {
        creaGrabaciones();
        ActivityController<Preview_Activity> controlador = toca(video);
        video(controlador.get()).seekTo(12345);
        // recreate runs the save and restore path of a configuration change; the playback position
        // must survive it.
        controlador.recreate();
        assertEquals(12345, video(controlador.get()).getCurrentPosition());
    }
}
