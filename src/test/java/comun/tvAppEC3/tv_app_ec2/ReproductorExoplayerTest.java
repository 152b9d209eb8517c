/*
 * Checks ReproductorExoplayer against Hoja's server, where /envivo is written before each test so
 * it answers and /apagado never exists. The tests cover the spinner hiding once the stream
 * responds, closing on a dead link, letting go of the player on destroy, and the controls check
 * shared with ReproductorVideoTest.
 */
package comun.tvAppEC3.tv_app_ec2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReproductorExoplayerTest {

    Hoja hoja;

    @Before
    public void servir() throws Exception {
        hoja = new Hoja();
        // Any body works; the tests only need the address to answer.
        hoja.escribir("envivo", "señal de prueba");
    }

    @After
    public void cerrar() {
        hoja.cerrar();
    }

    @Test
    public void unEnlaceQueRespondeQuitaElSpinner() throws Exception {
        ReproductorExoplayer exo = ReproductorVideoTest.abrir(ReproductorExoplayer.class, hoja.base + "/envivo", "Deportes");
        View spinner = exo.findViewById(R.id.my_spinner);
        Hoja.esperar(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());
        exo.findViewById(R.id.button).performClick();
        assertEquals("Canal: Deportes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unEnlaceQueNoRespondeCierraLaPantalla() throws Exception {
        ReproductorExoplayer exo = ReproductorVideoTest.abrir(ReproductorExoplayer.class, hoja.base + "/apagado", "Cine");
        // A link that does not answer finishes the screen and shows "Canal no disponible...".
        Hoja.esperar(exo::isFinishing);
        assertTrue(exo.isFinishing());
        assertEquals("Canal no disponible...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alDestruirseLaPantallaSueltaSuReproductor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReproductorExoplayer.class);
        intent.putExtra("", hoja.base + "/envivo");
        ActivityController<ReproductorExoplayer> pantalla = Robolectric.buildActivity(ReproductorExoplayer.class, intent).create();
        View spinner = pantalla.get().findViewById(R.id.my_spinner);
        // Only created, then destroyed after half a second: running the looper afterwards must not
        // hide the spinner, so nothing from the destroyed screen's player reaches the view.
        Thread.sleep(500);
        pantalla.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void controlesDeBrilloVolumenYRegreso() throws Exception {
        ReproductorExoplayer exo = ReproductorVideoTest.abrir(ReproductorExoplayer.class, hoja.base + "/envivo", "Deportes");
        // Waits for playback before testing controls, so the spinner no longer matters.
        Hoja.esperar(() -> exo.findViewById(R.id.my_spinner).getVisibility() == View.GONE);
        ReproductorVideoTest.probarControles(exo);
    }
}
