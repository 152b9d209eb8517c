/*
 * Checks the favourite-channels screen on Robolectric against a local channel sheet served by
 * Hoja, with the saved favourites put in shared preferences before each launch. abrir seeds the
 * preference, starts the activity and runs the looper until either the list gets an adapter or the
 * warning text fills; nombre then reads rows straight from the adapter. Every test assigns hoja,
 * since cerrar stops its server after each one. The tests cover listing by saved names, the empty
 * case, a failing sheet, search, removal and opening, the settings dialog and reloading.
 */
package comun.tvAppEC3.tv_app_ec2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
public class CanalesFavoritosTest {

    /**
     * Created by each test, directly or through abrir; cerrar relies on it not being null.
     */
    Hoja hoja;
    CanalesFavoritos favoritos;
    ListView lista;

    @After
    public void cerrar() {
        hoja.cerrar();
    }

    /** Opens the screen as the settings of the channel list do, with these names saved. */
    void abrir(String guardados) throws Exception {
        hoja = new Hoja(MenuPrincipalTest.FILAS);
        Context app = RuntimeEnvironment.getApplication();
        // Saved names are each wrapped in newlines, so "\nCine\n\nCanal Uno\n" holds two names;
        // commit writes them before the activity reads the preference at creation.
        app.getSharedPreferences("login_preferences", Context.MODE_PRIVATE).edit().putString("username", guardados).commit();
        favoritos = Robolectric.buildActivity(CanalesFavoritos.class, new Intent(app, CanalesFavoritos.class)).setup().get();
        lista = favoritos.findViewById(R.id.lv_items);
        TextView advertencia = favoritos.findViewById(R.id.textView3);
        // An empty favourites string leaves the adapter null and fills the warning instead, so the
        // wait accepts either outcome.
        Hoja.esperar(() -> lista.getAdapter() != null || advertencia.length() > 0);
    }

    String nombre(int i) {
        // Builds a fresh row view from the adapter, so it works before the list has laid out its
        // children.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.tv_item_name)).getText().toString();
    }

    @Test
    public void muestraLosCanalesCuyoNombreEstaGuardado() throws Exception {
        abrir("\nCine\n\nCanal Uno\n");
        // Rows follow the sheet's order, not the saved order: Canal Uno comes before Cine although
        // it was saved second, and Deportes is left out.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Canal Uno", nombre(0));
        assertEquals("Cine", nombre(1));
        assertTrue(ShadowToast.showedToast("Total de canales: 2"));
        // The adapter count is known at once, but child views exist only after the looper lays the
        // list out.
        Hoja.esperar(() -> lista.getChildCount() == 2);
        assertEquals(2, lista.getChildCount());
    }

    @Test
    public void sinFavoritosLoDice() throws Exception {
        abrir("");
        assertNull(lista.getAdapter());
        assertTrue(((TextView) favoritos.findViewById(R.id.textView3)).getText().toString()
                .startsWith("No tienes canales favoritos..."));
    }

    @Test
    public void unaHojaQueFallaTerminaLaCarga() throws Exception {
        hoja = new Hoja();
        // No rows are written and /nada is never served, so the sheet request fails.
        System.setProperty("url_canales", hoja.base + "/nada");
        Robolectric.buildActivity(CanalesFavoritos.class).setup();
        // No notice dialog comes before the load on this screen, so the latest dialog right after
        // setup is the loading one.
        Dialog carga = ShadowDialog.getLatestDialog();
        Hoja.esperar(() -> !carga.isShowing());
        assertFalse(carga.isShowing());
    }

    @Test
    public void buscarQuitarYAbrirSinAnuncio() throws Exception {
        abrir("\nDeportes\n\nCine\n");
        MenuPrincipalTest.buscar(favoritos, lista, "dep");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Deportes", nombre(0));
        // Here the first tap opens the player at once; the /envivo link goes to
        // ReproductorExoplayer, carried under the empty extra key.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Intent canal = shadowOf(favoritos).getNextStartedActivity();
        assertEquals(ReproductorExoplayer.class.getName(), canal.getComponent().getClassName());
        assertEquals(hoja.base + "/envivo", canal.getStringExtra(""));
        assertEquals("Deportes", canal.getStringExtra("nombre"));

        ImageView corazon = lista.getAdapter().getView(0, null, lista).findViewById(R.id.favorito_imagen);
        assertEquals(MenuPrincipalTest.ROJO, Hoja.color(corazon));
        // Removing rewrites the preference without the Deportes block and turns the heart grey on
        // the same view.
        corazon.performClick();
        assertEquals("\nCine\n", MenuPrincipalTest.favoritos());
        assertEquals("Canal Deportes eliminado de favoritos.", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuPrincipalTest.GRIS, Hoja.color(corazon));

        MenuPrincipalTest.buscar(favoritos, lista, "");
        // After the search is cleared, this tap also starts a player immediately, with none of the
        // waiting that the main menu adds on a second tap.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 0);
        assertEquals(ReproductorVideo.class.getName(), shadowOf(favoritos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ajustesVuelveATodosLosCanales() throws Exception {
        abrir("\nCanal Uno\n");
        favoritos.findViewById(R.id.ajustes).performClick();
        AlertDialog ajustes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new CharSequence[]{"Todos los canales", "Compartir aplicación", "Calificar en Google Play"},
                shadowOf(ajustes).getItems());
        shadowOf(ajustes).clickOnItem(1);
        Intent compartir = shadowOf(favoritos).getNextStartedActivity();
        assertEquals("http://calificar",
                compartir.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(ajustes).clickOnItem(2);
        assertEquals("http://calificar", shadowOf(favoritos).getNextStartedActivity().getDataString());
        // Item 0 leaves for the full list by finishing the screen, so it is pressed last.
        shadowOf(ajustes).clickOnItem(0);
        assertTrue(favoritos.isFinishing());
    }

    @Test
    public void recargarReiniciaLaPantalla() throws Exception {
        abrir("\nCine\n");
        favoritos.findViewById(R.id.imageView).performClick();
        assertTrue(favoritos.isFinishing());
        assertEquals(CanalesFavoritos.class.getName(), shadowOf(favoritos).getNextStartedActivity().getComponent().getClassName());
    }
}
