/*
 * Checks ReproductorVideo's playback setup, error path and on-screen controls on Robolectric,
 * calling VideoView's info and error listeners by hand and reading its private controller field.
 * abrir builds a player the way the list screens do and is shared with ReproductorExoplayerTest;
 * probarControles is the controls check that both players pass. No sheet server is used, since the
 * tests drive the video view's listeners directly rather than loading the link.
 */
package comun.tvAppEC3.tv_app_ec2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReproductorVideoTest {

    /**
     * Starts a player with the extras that the list screens put in its intent, the music volume
     * at 5.
     */
    static <T extends Activity> T abrir(Class<T> reproductor, String link, String nombre) {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The link goes under the empty extra key and the channel name under nombre, as the list
        // screens set them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), reproductor);
        intent.putExtra("", link);
        intent.putExtra("nombre", nombre);
        return Robolectric.buildActivity(reproductor, intent).setup().get();
    }

    @Test
    public void reproduceElEnlaceYMuestraElCanal() {
        ReproductorVideo video = abrir(ReproductorVideo.class, "http://localhost/cine.mp4", "Cine");
        VideoView vista = video.findViewById(R.id.videoViewer);
        assertEquals("http://localhost/cine.mp4", shadowOf(vista).getVideoURIString());
        // A .mp4 link gets a media controller; the .m3u8 link opened below gets none.
        assertNotNull(ReflectionHelpers.getField(vista, "mMediaController"));
        View spinner = video.findViewById(R.id.my_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(vista, "mOnInfoListener");
        // The start of rendering is what hides the spinner; the listener is called directly since
        // nothing plays here.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, spinner.getVisibility());
        // A touch on the video shows the channel name in a toast.
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Canal: Cine", ShadowToast.getTextOfLatestToast());

        VideoView enVivo = abrir(ReproductorVideo.class, "http://localhost/uno.m3u8", "Uno").findViewById(R.id.videoViewer);
        assertNull(ReflectionHelpers.getField(enVivo, "mMediaController"));
    }

    @Test
    public void unErrorLlevaDeVueltaAlMenu() {
        ReproductorVideo video = abrir(ReproductorVideo.class, "http://localhost/uno.m3u8", "Uno");
        VideoView vista = video.findViewById(R.id.videoViewer);
        // An error hides the spinner and shows a dialog whose positive button finishes the screen.
        shadowOf(vista).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Regresa al menú", shadowOf(error).getTitle());
        assertEquals(View.GONE, video.findViewById(R.id.my_spinner).getVisibility());
        Hoja.pulsar(error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(video.isFinishing());
    }

    /** Brightness bar, volume keys and bar, the 3 s overlay and the back icon of a player. */
    static void probarControles(Activity reproductor) {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        SeekBar brillo = reproductor.findViewById(R.id.seekBrillo);
        SeekBar volumen = reproductor.findViewById(R.id.seekVolumen);

        // The assertion expects bar value 51 to set the window brightness to 0.2, within 0.001.
        brillo.setProgress(51);
        assertEquals(0.2f, reproductor.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, volumen.getVisibility());

        KeyEvent subir = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Volume keys are consumed and move the music stream one step from the 5 set in abrir: up
        // to 6, then down twice to 4.
        assertTrue(reproductor.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, subir));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        KeyEvent bajar = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        reproductor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, bajar);
        reproductor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, bajar);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume bar sets the stream level directly.
        volumen.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After 3 s the overlay hides the volume bar and back icon; the hidden back icon still
        // finishes the screen when clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.INVISIBLE, volumen.getVisibility());
        assertEquals(View.INVISIBLE, reproductor.findViewById(R.id.back).getVisibility());
        reproductor.findViewById(R.id.back).performClick();
        assertTrue(reproductor.isFinishing());
    }

    @Test
    public void controlesDeBrilloVolumenYRegreso() {
        probarControles(abrir(ReproductorVideo.class, "http://localhost/uno.m3u8", "Uno"));
    }
}
