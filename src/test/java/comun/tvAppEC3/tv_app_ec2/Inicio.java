package comun.tvAppEC3.tv_app_ec2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric, the host here: does what a device does at start (creates the
 * manifest's provider, launches MenuPrincipal), answers the notice with "Si" and prints the rows
 * that the laid-out list shows on screen, from the channel sheet at url_canales. Run as the
 * README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Hoja.crearProveedores();
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        Hoja.pulsar((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        ListView lista = menu.findViewById(R.id.lv_items);
        Hoja.esperar(() -> lista.getChildCount() > 0);
        System.out.println(ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            System.out.println("  " + ((TextView) fila.findViewById(R.id.tv_item_name)).getText()
                    + " (" + ((TextView) fila.findViewById(R.id.tv_brand)).getText() + ")");
        }
    }
}
