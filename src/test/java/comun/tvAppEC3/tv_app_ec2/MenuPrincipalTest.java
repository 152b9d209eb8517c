/*
 * Drives the main channel list on Robolectric against a sheet that Hoja serves from FILAS or from
 * a file written into its folder. Most tests go through abrir, which builds a Hoja and calls
 * lanzar: start the activity, answer the notice dialog with its positive button, then run the
 * looper until the list has an adapter. Rows are read by building views from the adapter, and
 * siguiente waits for a started activity before taking it. buscar, favoritos, FILAS and the colour
 * constants are also used by CanalesFavoritosTest.
 */
package comun.tvAppEC3.tv_app_ec2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    /**
     * Tab-separated in the order of Hoja.CABECERA; {base} becomes the server address. The first
     * row also carries the notice text, title and both links; the third has an empty name and is
     * never listed, so four rows give three channels.
     */
    static final String[] FILAS = {
            "Canal Uno\t{base}/uno.m3u8\t{base}/icono.png\tEcuador\tHay canales nuevos\tNovedades\thttp://calificar\thttp://cafe\t",
            "Deportes\t{base}/envivo\t\tColombia\t\t\t\t\t",
            "\t{base}/vacio\t\tEcuador\t\t\t\t\t",
            "Cine\t{base}/cine.mp4\t\tPerú\t\t\t\t\t"};
    /**
     * Colours expected at the centre pixel of an image: MORADO for a row with an image link, AZUL
     * for one without, ROJO and GRIS for a favourite heart that is on or off.
     */
    static final int AZUL = 0xff1e88e5, MORADO = 0xff8e24aa, ROJO = 0xffe53935, GRIS = 0xffbdbdbd;

    /**
     * Assigned in every test, since cerrar stops its server after each one.
     */
    Hoja hoja;
    MenuPrincipal menu;
    ListView lista;

    @After
    public void cerrar() {
        hoja.cerrar();
    }

    /** Starts the launcher, answers the notice with "Si" and waits for the list. */
    void abrir(String... filas) throws Exception {
        hoja = new Hoja(filas);
        lanzar();
    }

    void lanzar() throws Exception {
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // The list loads only after the notice is answered with "Si"; pulsar also runs the
        // button's handler on the looper.
        Hoja.pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        lista = menu.findViewById(R.id.lv_items);
        Hoja.esperar(() -> lista.getAdapter() != null);
    }

    View fila(int i) {
        // A new view per call, so checks do not depend on layout or on which rows are on screen.
        return lista.getAdapter().getView(i, null, lista);
    }

    String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    Intent siguiente() throws Exception {
        // peek leaves the intent in place; some starts happen only after the looper has run, so an
        // immediate get could return null.
        Hoja.esperar(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void enLineaElAvisoNoSeDescartaYNoCierra() throws Exception {
        hoja = new Hoja(FILAS);
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¡Aviso!", shadowOf(aviso).getTitle());
        // The notice cannot be dismissed; only its buttons close it, and the negative one finishes
        // the menu.
        assertFalse(shadowOf(aviso).isCancelable());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ajustes).getVisibility());
        Hoja.pulsar(aviso, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sinConexionNoAvisaNiPide() throws Exception {
        hoja = new Hoja(FILAS);
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing is asked or loaded: no notice, ajustes stays invisible
        // and the list has no adapter even after the looper runs.
        shadowOf(red).setActiveNetworkInfo(null);
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ajustes).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) menu.findViewById(R.id.lv_items)).getAdapter());
    }

    @Test
    public void siMuestraLosCanalesConNombrePaisEIcono() throws Exception {
        abrir(FILAS);
        assertEquals(3, lista.getAdapter().getCount());
        // The toast counts listed channels, not sheet rows.
        assertTrue(ShadowToast.showedToast("Total de canales: 3"));
        View uno = fila(0);
        assertEquals("Canal Uno", texto(uno, R.id.tv_item_name));
        assertEquals("Ecuador", texto(uno, R.id.tv_brand));
        assertEquals(MORADO, Hoja.color(uno.findViewById(R.id.imageView2)));
        assertEquals("Deportes", texto(fila(1), R.id.tv_item_name));
        assertEquals(AZUL, Hoja.color(fila(1).findViewById(R.id.imageView2)));
        assertEquals("Cine", texto(fila(2), R.id.tv_item_name));
        Hoja.esperar(() -> lista.getChildCount() == 3);
        // Checked again on laid-out children, so the third child really is Cine once the
        // blank-named row is skipped.
        assertEquals("Cine", texto(lista.getChildAt(2), R.id.tv_item_name));
    }

    @Test
    public void unItemSinUnaClaveTerminaLaLecturaYGuardaLosAnteriores() throws Exception {
        hoja = new Hoja();
        // The same fields as the sheet in JSON form; the second item lacks most of the keys.
        hoja.escribir("items.json", "{\"items\":[{\"canal\":\"Uno\",\"link\":\"\",\"imagen\":\"\",\"pais\":\"EC\","
                + "\"mensaje\":\"\",\"titulo\":\"\",\"link_calificar\":\"\",\"link_PayPal\":\"\",\"link_mis_apps\":\"\"},"
                + "{\"canal\":\"Dos\",\"link\":\"\"},{\"canal\":\"Tres\",\"link\":\"\",\"imagen\":\"\",\"pais\":\"EC\","
                + "\"mensaje\":\"\",\"titulo\":\"\",\"link_calificar\":\"\",\"link_PayPal\":\"\",\"link_mis_apps\":\"\"}]}");
        // Overrides the address that the Hoja constructor set, so the list reads this file
        // instead.
        System.setProperty("url_canales", hoja.base + "/items.json");
        lanzar();
        // Reading stops at the incomplete item: Uno is kept, and Tres after it is dropped as well.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Uno", texto(fila(0), R.id.tv_item_name));
    }

    @Test
    public void unaHojaQueFallaOQueNoEsJsonTerminaLaCarga() throws Exception {
        hoja = new Hoja();
        hoja.escribir("roto.json", "no es json");
        // One address is never written, so it fails; the other answers with text that is not JSON.
        // Both must end with the loading dialog closed.
        for (String enlace : new String[]{hoja.base + "/nada", hoja.base + "/roto.json"}) {
            System.setProperty("url_canales", enlace);
            menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
            Hoja.pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
            // After the notice is answered, the latest dialog is the loading one.
            Dialog carga = ShadowDialog.getLatestDialog();
            Hoja.esperar(() -> !carga.isShowing());
            assertFalse(carga.isShowing());
        }
    }

    @Test
    public void elAvisoDeLaHojaAbreSusEnlaces() throws Exception {
        abrir(FILAS);
        // After the load, the latest dialog is the sheet's notice, built from the first row's
        // titulo and mensaje.
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Novedades", shadowOf(alerta).getTitle());
        assertEquals("Hay canales nuevos", shadowOf(alerta).getMessage());
        assertEquals("Invítame un café", alerta.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // The neutral button opens link_PayPal and the negative one link_calificar, each as the
        // data of a started intent.
        Hoja.pulsar(alerta, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("http://cafe", siguiente().getDataString());
        Hoja.pulsar(alerta, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("http://calificar", siguiente().getDataString());
        assertEquals("Ok", alerta.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void sinEnlacesElAvisoSoloTieneOk() throws Exception {
        abrir("Canal Uno\t{base}/uno.m3u8\t\tEcuador\tHola\tTitulo\t\t\t");
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Titulo", shadowOf(alerta).getTitle());
        // With both links empty their buttons are hidden and only Ok is left.
        assertEquals(View.GONE, alerta.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, alerta.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, alerta.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    /** Types the text into the search box and waits until the list shows its result. */
    static void buscar(Activity pantalla, ListView lista, String texto) throws Exception {
        // A one-element array, since the anonymous observer can change captured state only through
        // a final reference.
        int[] cambios = {0};
        DataSetObserver observador = new DataSetObserver() {
            @Override
            public void onChanged() {
                cambios[0]++;
            }
        };
        // Registered before the text changes so the filter's notification is not missed, and
        // removed afterwards so later changes are not counted.
        lista.getAdapter().registerDataSetObserver(observador);
        ((EditText) pantalla.findViewById(R.id.editText)).setText(texto);
        // Filtering ends on a later looper pass; waiting for the change notice keeps the caller
        // from reading the old rows.
        Hoja.esperar(() -> cambios[0] > 0);
        lista.getAdapter().unregisterDataSetObserver(observador);
    }

    @Test
    public void buscarFiltraYAbreLaFilaFiltrada() throws Exception {
        abrir(FILAS);
        // Matching ignores case: CINE finds Cine.
        buscar(menu, lista, "CINE");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Cine", texto(fila(0), R.id.tv_item_name));
        assertEquals("Perú", texto(fila(0), R.id.tv_brand));
        lista.performItemClick(fila(0), 0, 0);
        Intent canal = siguiente();
        assertEquals(ReproductorVideo.class.getName(), canal.getComponent().getClassName());
        assertEquals(hoja.base + "/cine.mp4", canal.getStringExtra(""));
        assertEquals("Cine", canal.getStringExtra("nombre"));

        // Taken here so the following checks count only toasts caused by searches.
        int avisos = ShadowToast.shownToastCount();
        buscar(menu, lista, "xy");
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals("Canal no encontrado.", ShadowToast.getTextOfLatestToast());
        // Still no match and no second toast, so the warning is shown once per run of empty
        // results.
        buscar(menu, lista, "xyz");
        assertEquals(avisos + 1, ShadowToast.shownToastCount());
        buscar(menu, lista, "u");
        // u matches again, then ux empties the list once more and shows another toast, giving
        // avisos + 2.
        buscar(menu, lista, "ux");
        assertEquals(avisos + 2, ShadowToast.shownToastCount());
        buscar(menu, lista, "");
        // An empty query restores all three channels, each row with its name and country.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Deportes", texto(fila(1), R.id.tv_item_name));
        assertEquals("Colombia", texto(fila(1), R.id.tv_brand));
    }

    @Test
    public void escribirAntesDeLaCargaNoRompeLaLista() throws Exception {
        hoja = new Hoja(FILAS);
        // Text typed right after start, before the notice is answered and the sheet loads, must
        // not filter the first load: all three channels still appear.
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        ((EditText) menu.findViewById(R.id.editText)).setText("c");
        Hoja.pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        lista = menu.findViewById(R.id.lv_items);
        Hoja.esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
    }

    @Test
    public void elCorazonGuardaYQuitaFavoritos() throws Exception {
        // Canal Uno 2 does not match Canal Uno, so favourites match by whole name, not by prefix.
        menuConFavoritos("\nCanal Uno 2\n\nCine\n");
        assertEquals(GRIS, Hoja.color(fila(0).findViewById(R.id.favorito_imagen)));
        assertEquals(ROJO, Hoja.color(fila(2).findViewById(R.id.favorito_imagen)));

        ImageView corazon = fila(1).findViewById(R.id.favorito_imagen);
        corazon.performClick();
        // Adding appends the name in its own newline pair at the end.
        assertEquals("\nCanal Uno 2\n\nCine\n\nDeportes\n", favoritos());
        assertEquals("Canal Deportes agregado a favoritos.", ShadowToast.getTextOfLatestToast());
        assertEquals(ROJO, Hoja.color(corazon));

        fila(2).findViewById(R.id.favorito_imagen).performClick();
        // Removing drops only Cine's block and keeps the rest in order.
        assertEquals("\nCanal Uno 2\n\nDeportes\n", favoritos());
        assertEquals("Canal Cine eliminado de favoritos.", ShadowToast.getTextOfLatestToast());
    }

    void menuConFavoritos(String guardados) throws Exception {
        // Seeded before the activity starts, so the hearts reflect it from the first load.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_preferences", Context.MODE_PRIVATE)
                .edit().putString("username", guardados).commit();
        abrir(FILAS);
    }

    static String favoritos() {
        // Null when nothing has been saved under the key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_preferences", Context.MODE_PRIVATE)
                .getString("username", null);
    }

    @Test
    public void cadaEnlaceAbreSuReproductorYCadaSegundoToquePasaPorElAnuncio() throws Exception {
        abrir(FILAS);
        // The first tap starts ReproductorVideo at once, with the link under the empty key and the
        // name under nombre.
        lista.performItemClick(fila(0), 0, 0);
        Intent video = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReproductorVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(hoja.base + "/uno.m3u8", video.getStringExtra(""));
        assertEquals("Canal Uno", video.getStringExtra("nombre"));

        lista.performItemClick(fila(1), 1, 0);
        // The second tap starts nothing right away; the player appears only after the looper runs,
        // hence siguiente.
        assertNull(shadowOf(menu).getNextStartedActivity());
        Intent exo = siguiente();
        // The /envivo link opens ReproductorExoplayer, while the .m3u8 and .mp4 links open
        // ReproductorVideo.
        assertEquals(ReproductorExoplayer.class.getName(), exo.getComponent().getClassName());
        assertEquals(hoja.base + "/envivo", exo.getStringExtra(""));
        assertEquals("Deportes", exo.getStringExtra("nombre"));

        lista.performItemClick(fila(2), 2, 0);
        // The third tap is direct again, so the wait applies to every second tap.
        assertEquals(ReproductorVideo.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ajustesAbreFavoritosCompartirYCalificar() throws Exception {
        abrir(FILAS);
        menu.findViewById(R.id.ajustes).performClick();
        AlertDialog ajustes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ajustes", shadowOf(ajustes).getTitle());
        // All three items appear when the sheet gives a rating link.
        assertArrayEquals(new CharSequence[]{"Canales favoritos", "Compartir aplicación", "Calificar en Google Play"},
                shadowOf(ajustes).getItems());
        shadowOf(ajustes).clickOnItem(0);
        assertEquals(CanalesFavoritos.class.getName(), siguiente().getComponent().getClassName());
        shadowOf(ajustes).clickOnItem(1);
        Intent compartir = siguiente();
        // Sharing wraps a send intent in a chooser, and its text is the rating link.
        assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
        assertEquals("http://calificar",
                compartir.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(ajustes).clickOnItem(2);
        assertEquals("http://calificar", siguiente().getDataString());
    }

    @Test
    public void sinEnlaceDeCalificarAjustesSoloOfreceFavoritos() throws Exception {
        abrir("Canal Uno\t{base}/uno.m3u8\t\tEcuador\t\t\t\t\t");
        menu.findViewById(R.id.ajustes).performClick();
        // Without a rating link, sharing and rating are left out.
        assertArrayEquals(new CharSequence[]{"Canales favoritos"},
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems());
    }

    @Test
    public void recargarReiniciaLaPantalla() throws Exception {
        abrir(FILAS);
        menu.findViewById(R.id.imageView).performClick();
        // Reloading finishes this screen and starts a new MenuPrincipal.
        assertTrue(menu.isFinishing());
        assertEquals(MenuPrincipal.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void atrasPreguntaAntesDeSalir() throws Exception {
        hoja = new Hoja(FILAS);
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // Back does not close at once; it asks first.
        menu.onBackPressed();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Ya te vas?", shadowOf(salir).getTitle());
        Hoja.pulsar(salir, AlertDialog.BUTTON_NEGATIVE);
        // The negative answer keeps the screen; back then asks again, and the positive answer
        // finishes it.
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        Hoja.pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }
}
