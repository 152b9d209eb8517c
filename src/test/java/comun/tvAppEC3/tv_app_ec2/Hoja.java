package comun.tvAppEC3.tv_app_ec2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorCanales;

/** Serves a sheet of channels with the stand-in of stubs/ and points url_canales at it. */
final class Hoja {

    static final String CABECERA = "canal\tlink\timagen\tpais\tmensaje\ttitulo\tlink_calificar\tlink_PayPal\tlink_mis_apps";

    final HttpServer servidor;
    final String base;
    final Path carpeta;

    /**
     * Each row is tab-separated; "{base}" stands for this server's address. Like a device at
     * start, it also creates the provider that the manifest declares.
     */
    Hoja(String... filas) throws Exception {
        crearProveedores();
        carpeta = Files.createTempDirectory("hoja");
        Files.copy(Paths.get("stubs/icono.png"), carpeta.resolve("icono.png"));
        servidor = ServidorCanales.iniciar(carpeta.resolve("canales.tsv"), 0);
        base = "http://localhost:" + servidor.getAddress().getPort();
        escribir("canales.tsv", CABECERA + "\n" + String.join("\n", filas).replace("{base}", base));
        System.setProperty("url_canales", base + "/exec?action=getItems");
    }

    /** The host's part at start: a device creates the providers that the manifest declares. */
    static void crearProveedores() {
        Robolectric.setupContentProvider(PicassoProvider.class, "comun.tvAppEC3.tv_app_ec2.com.squareup.picasso");
    }

    void escribir(String nombre, String contenido) throws Exception {
        Files.write(carpeta.resolve(nombre), contenido.getBytes(StandardCharsets.UTF_8));
    }

    void cerrar() {
        servidor.stop(0);
        System.clearProperty("url_canales");
    }

    /**
     * Runs the paused main looper, and its clock, until the condition holds, for at most ten
     * seconds.
     */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 1000 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the centre of the image, once it has one. */
    static int color(ImageView imagen) throws InterruptedException {
        esperar(() -> imagen.getDrawable() != null);
        Bitmap mapa = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        return mapa.getPixel(mapa.getWidth() / 2, mapa.getHeight() / 2);
    }

    /** Presses a dialog's button and lets its handler run. */
    static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
