/*
 * Shows a searchable list of TV channels read as JSON from a web endpoint, with banner and
 * interstitial ads and a favourites toggle per channel. onCreate checks the network and asks the
 * user to accept a notice. It then starts the channel request and an interstitial, and when the ad
 * closes or fails to load, canales_ecuatorianos parses the reply into four parallel lists (name,
 * icon, country, stream link). CustomAdapter draws rows from those lists and its ValueFilter swaps
 * in narrowed copies. Tapping a row opens one of two player activities, every second tap behind an
 * interstitial. One InterstitialAd is shared by the startup, tap and settings flows, and each flow
 * installs its own listener before use.
 */
package comun.tvAppEC3.tv_app_ec2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPrincipal extends AppCompatActivity {



    /**
     * Banner ad, loaded once in onCreate with adRequest.
     */
    private AdView mAdView;
    /**
     * Shared by every ad flow; whichever flow set the listener last decides what happens when this
     * ad loads, closes or fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * contadorNoEncontrado counts consecutive searches with no match, so the "not found" toast
     * shows once per streak; contador_anuncios counts channel taps so that every even tap goes
     * through an ad.
     */
    int contadorNoEncontrado = 0, contador_anuncios = 0;
    AdRequest adRequest;
    ListView listView;
    ListAdapter adapter;
    /**
     * favorito is reassigned in each getView call, so it points at the heart icon of the row built
     * most recently.
     */
    ImageView ajustes, favorito, reload;
    TextView advertencia;
    /**
     * Raw reply of the startup request, null until it arrives; the startup ad callbacks parse it
     * if present and otherwise request the channels again.
     */
    String canales_todos;
    EditText editText;
    /**
     * Starts at 1 and grows each time the startup interstitial closes, so that flow's onAdLoaded
     * auto-shows an ad only before the first close.
     */
    int temp_ads = 1;

    String interstitial = "ca-app-pub-0000000000000000/0000000000", _interstitial = "ca-app-pub-3940256099942544/1033173712";
    ConnectivityManager con;
    NetworkInfo networkInfo;
    ProgressDialog loading;
    /**
     * Parallel lists: index i in all four describes the same channel. The filter replaces all four
     * with narrowed lists, so they hold what the list view currently shows and what row clicks
     * index into.
     */
    ArrayList<String> nombre_canall = new ArrayList<>();
    ArrayList<String> icono_linkk = new ArrayList<>();
    ArrayList<String> nombre_paiss = new ArrayList<>();
    ArrayList<String> link_canal = new ArrayList<>();
    // Empty until the sheet is read, so a search typed before that finds nothing.
    String[] temp_canal = {}, temp_link = {}, temp_pais = {}, temp_link_canal = {};
    /**
     * Created only in the "Si" handler of the notice dialog and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * One adapter for the whole activity; its filter object is reused by every keystroke.
     */
    final CustomAdapter micustomAdapter = new CustomAdapter();

    /**
     * Builds the screen, starts the ads and wires the search box, then gates loading on network
     * state: with no connected network the settings icon is hidden, no notice is shown and no
     * channels are requested.
     */
    @SuppressLint("WrongViewCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lista_canales_constraint);
        ajustes = findViewById(R.id.ajustes);
        advertencia = findViewById(R.id.textView3);
        reload = findViewById(R.id.imageView);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload finishes this activity and starts it again with the same intent, so the
                // whole startup flow, notice dialog included, runs again.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });

        //INICIO DE CODIGO PARA ANUNCIOS
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // The interstitial starts loading now so it may already be ready by the time the notice is
        // accepted.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //ANUNCIO BANNER
        adRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        listView = findViewById(R.id.lv_items);  //DEClARANDO LISTVIEW
        editText = findViewById(R.id.editText);
        //BOTON BUSCADOR
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering runs asynchronously; the new lists reach the adapter later through
                // publishResults.
                micustomAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        //OCULTANDO LA BARRA CON EL NOMBRE DE LA APP
        getSupportActionBar().hide();

        //CODIGO PARA VERIFICAR SI HAY CONEXION A INTERNET
        con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check
        // before isConnected.
        networkInfo = con.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            ajustes.setVisibility(View.VISIBLE);
            advertencia.setText("");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user has to answer Si or No before anything loads.
            builder.setCancelable(false);
            builder.setTitle("¡Aviso!");   //TITULO DE CARTEL

            builder.setMessage("Las marcas y logos mostradas a continuación están registradas y son propiedad de las empresas televisoras. " +
                    "\nLos canales son retransmitidos en directo de forma gratuita y pública en internet." +
                    "\nEsta aplicación permite a empresas de terceros publicar y recopilar cierta información a fin de promocionar anuncios." +
                    "\n\n¿Desea continuar?");   //MENSAJE DE CARTEL

            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Non-cancelable progress dialog shown while the request below runs; the URL
                    // is the system property url_canales when set, otherwise the built-in address.
                    loading = ProgressDialog.show(MenuPrincipal.this, "Cargando todos los canales", "por favor espere...", false, false);
                    //LEYENDO LOS CANALES DESDE EL SERVIDOR
                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                            System.getProperty("url_canales", "https://script.google.com/macros/s/SCRIPT_ID/exec?action=getItems"),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Only stores the reply: the list is built once the
                                    // interstitial closes or fails to load, so the ad comes before
                                    // the channels.
                                    canales_todos = response;

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                    //Creación del objeto cola de solicitudes
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue = Volley.newRequestQueue(MenuPrincipal.this);
                    requestQueue.add(stringRequest);

                    //ABRIENDO INTERTICIAL
                    if (mInterstitialAd.isLoaded()) {
                        loading.dismiss();
                        mInterstitialAd.show();
                    } else {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    //CUANDO SE CIERRE EL INTERTICIAL JUNTAMOS TODOS LOS CANALES
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            loading.dismiss();
                            // temp_ads is 1 until the first close, so only a load before that
                            // close is shown automatically.
                            if (temp_ads == 1) {
                                mInterstitialAd.show();
                                System.out.println("Cargado_Bien");
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            // Counting the close keeps later loads heard by this listener from
                            // auto-showing.
                            temp_ads++;
                            System.out.println("ejemplo hola");
                            // The next ad is only preloaded: this listener hears no more of it.
                            mInterstitialAd.setAdListener(new AdListener() {});
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            // If the reply arrived while the ad was open it is parsed directly;
                            // otherwise the channels are requested again and parsed on arrival.
                            if (canales_todos != null) {
                                canales_ecuatorianos(canales_todos);
                            } else {
                                mostrar_canales_ecuatorianos();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // With no ad to show, the list is built at once, from the stored reply
                            // or from a fresh request.
                            loading.dismiss();
                            if (canales_todos != null) {
                                canales_ecuatorianos(canales_todos);
                            } else {
                                mostrar_canales_ecuatorianos();
                            }
                        }
                    });
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the notice closes the activity.
                    finish();
                }
            });
            //EN ESTA CODIGO DECIMOS QUE POPUP ES CELULAR Y DECIDE SI ACEPTA O NO
            builder.show();

        } else {
            // Without a connection only the settings icon is hidden; the reload button can start
            // the flow again.
            ajustes.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when the startup reply has not arrived by the time the ad ends. It shows its own
     * progress dialog, parses the body on success, and on error only dismisses the dialog, so the
     * list stays empty.
     */
    private void mostrar_canales_ecuatorianos() {
        loading = ProgressDialog.show(MenuPrincipal.this, "Cargando todos los canales", "por favor espere...", false, false);
        //LEYENDO LOS CANALES DESDE EL SERVIDOR
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                System.getProperty("url_canales", "https://script.google.com/macros/s/SCRIPT_ID/exec?action=getItems"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        canales_ecuatorianos(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                    }
                });

        // Goes on the queue that "Si" created.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Parses a reply shaped as an object with an "items" array whose entries each carry nine
     * string fields. A missing field makes getString throw, which ends the loop with the rows read
     * so far kept; a malformed body leaves no rows at all. The first kept row also supplies the
     * app notice and the links used by the settings dialog.
     */
    private void canales_ecuatorianos(String response) {
        JSONArray items = null;
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            items = jsonObject.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject jsonObject2 = items.getJSONObject(i);
                String canal = jsonObject2.getString("canal");
                String link = jsonObject2.getString("link");
                String imagen = jsonObject2.getString("imagen");
                String pais = jsonObject2.getString("pais");
                String mensaje = jsonObject2.getString("mensaje");
                String titulo = jsonObject2.getString("titulo");
                String link_calificar = jsonObject2.getString("link_calificar");
                String link_PayPal = jsonObject2.getString("link_PayPal");
                String link_mis_apps = jsonObject2.getString("link_mis_apps");

                // Rows with an empty name are dropped, so they never reach the list, the filter
                // arrays or the first-row notice.
                if (canal.length() > 0) {
                    HashMap<String, String> mapa = new HashMap<String, String>();
                    mapa.put("canal", canal);
                    mapa.put("link", link);
                    mapa.put("imagen", imagen);
                    mapa.put("pais", pais);
                    mapa.put("mensaje", mensaje);
                    mapa.put("titulo", titulo);
                    mapa.put("link_calificar", link_calificar);
                    mapa.put("link_PayPal", link_PayPal);
                    mapa.put("link_mis_apps", link_mis_apps);
                    list.add(mapa);
                    // Appended at the same index in all four lists as the map in list.
                    nombre_canall.add(canal);
                    icono_linkk.add(imagen);
                    nombre_paiss.add(pais);
                    link_canal.add(link);
                }
            }

        } catch (JSONException e) {
            // A parse error is only logged; rows added before it stay in the lists.
            e.printStackTrace();
        }
        // With no channel read there is no first item for the notice and links: only the
        // loading ends.
        if (list.isEmpty()) {
            loading.dismiss();
            return;
        }
        // This SimpleAdapter is never attached to the list view; it only serves to read the first
        // row's map back through getItem(0).
        adapter = new SimpleAdapter(this, list, R.layout.canales_individual,
                new String[]{"canal", "link"},
                new int[]{R.id.tv_item_name, R.id.tv_brand});
        //EL PRIMER ELEMENTO TRAE EL MENSAJE Y LOS ENLACES DE LA APP
        @SuppressWarnings("unchecked")
        HashMap<String, String> posicion = (HashMap<String, String>) adapter.getItem(0);
        String mensaje = posicion.get("mensaje");
        String titulo = posicion.get("titulo");
        String link_calificar = posicion.get("link_calificar");
        String link_PayPal = posicion.get("link_PayPal");
        // The notice shows only when both message and title are non-empty, so leaving either blank
        // in the data suppresses it.
        if (!mensaje.isEmpty() && !titulo.isEmpty()) {
            alerta(mensaje, titulo, link_calificar, link_PayPal);
        }
        // The settings button gets its listener only here, so before a successful parse tapping it
        // does nothing.
        ajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ajustes(link_calificar);
            }
        });

        // Snapshot of the full lists; the filter rebuilds from these arrays because it replaces
        // the lists themselves.
        temp_canal = new String[nombre_canall.size()];
        temp_link = new String[nombre_canall.size()];
        temp_pais = new String[nombre_canall.size()];
        temp_link_canal = new String[nombre_canall.size()];


        for (int i = 0; i < nombre_canall.size(); i++) {
            temp_canal[i] = nombre_canall.get(i);
            temp_link[i] = icono_linkk.get(i);
            temp_pais[i] = nombre_paiss.get(i);
            temp_link_canal[i] = link_canal.get(i);

        }
        // micustomAdapter reads the parallel lists directly, so attaching it after they are filled
        // shows every channel; with three kept rows the toast reads "Total de canales: 3".
        listView.setAdapter(micustomAdapter);
        Toast.makeText(getApplicationContext(), "Total de canales: " + micustomAdapter.getCount(), Toast.LENGTH_LONG).show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The counter starts at 0, so taps 2, 4, 6 go through an interstitial and taps 1,
                // 3, 5 open the channel at once.
                contador_anuncios++;
                //INICIO DE INTERSTICIAL CUANDO SE HACE CLICK EN UN CANAL//
                if (contador_anuncios % 2 == 0) {

                    // As at startup, a ready ad is shown now; otherwise it is loaded and shown
                    // from onAdLoaded.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    // Replaces the previous listener; the tapped position is captured so the
                    // channel opens after the ad closes or fails to load.
                    mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            System.out.println("Cargado_Bien");
                            mInterstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            //Load the next interstitial ad, which this listener no longer hears.
                            mInterstitialAd.setAdListener(new AdListener() {});
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            // A link containing ".m3u8", ".mkv" or ".mp4" anywhere goes to
                            // ReproductorVideo and any other to ReproductorExoplayer; a link
                            // ending in "/index.m3u8" picks ReproductorVideo. The link travels
                            // under the empty-string extra key and the name under "nombre".
                            if (link_canal.get(position).contains(".m3u8") || link_canal.get(position).contains(".mkv") || link_canal.get(position).contains(".mp4")) {
                                Intent intent = new Intent(MenuPrincipal.this, ReproductorVideo.class);
                                intent.putExtra("", link_canal.get(position));
                                intent.putExtra("nombre", nombre_canall.get(position));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MenuPrincipal.this, ReproductorExoplayer.class);
                                intent.putExtra("", link_canal.get(position));
                                intent.putExtra("nombre", nombre_canall.get(position));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Same player choice as on close, so a failed ad still opens the
                            // channel.
                            if (link_canal.get(position).contains(".m3u8") || link_canal.get(position).contains(".mkv") || link_canal.get(position).contains(".mp4")) {
                                Intent intent = new Intent(MenuPrincipal.this, ReproductorVideo.class);
                                intent.putExtra("", link_canal.get(position));
                                intent.putExtra("nombre", nombre_canall.get(position));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MenuPrincipal.this, ReproductorExoplayer.class);
                                intent.putExtra("", link_canal.get(position));
                                intent.putExtra("nombre", nombre_canall.get(position));
                                startActivity(intent);
                            }

                        }
                    });
                } else {
                    // Odd taps skip the ad and open the player directly by the same rule.
                    if (link_canal.get(position).contains(".m3u8") || link_canal.get(position).contains(".mkv") || link_canal.get(position).contains(".mp4")) {
                        Intent intent = new Intent(MenuPrincipal.this, ReproductorVideo.class);
                        intent.putExtra("", link_canal.get(position));
                        intent.putExtra("nombre", nombre_canall.get(position));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MenuPrincipal.this, ReproductorExoplayer.class);
                        intent.putExtra("", link_canal.get(position));
                        intent.putExtra("nombre", nombre_canall.get(position));
                        startActivity(intent);
                    }
                }
                //FIN DE INTERSTICIAL//
            }
        });
        // Dismissed only after the adapter and the click listener are in place.
        loading.dismiss();
    }

    //FUNCION PARA ADAPTAR NOMBRE, PAIS, ICONO A LA LISTA
    class CustomAdapter extends BaseAdapter implements Filterable {

        /**
         * Created lazily by getFilter and reused for every later query.
         */
        ValueFilter valueFilter;

        @Override
        public int getCount() {
            // Counts the current, possibly filtered, name list, which shrinks and grows with each
            // search.
            return nombre_canall.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the channel name at this position of the current list.
            return nombre_canall.get(i);

        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call instead of reusing convertView, so the heart and
            // icon set here belong to this position alone.
            convertView = getLayoutInflater().inflate(R.layout.canales_individual, null);
            TextView nombre = convertView.findViewById(R.id.tv_item_name);
            TextView pais = convertView.findViewById(R.id.tv_brand);
            // Final copy so the click listener below changes this row's heart and not whatever
            // favorito points at later.
            final View finalConvertView = convertView;
            favorito = convertView.findViewById(R.id.favorito_imagen); //DESDE AQUI SE ACCEDEN LAS CLICK EN UN ICONO
            // Favourites are kept as one string under "username", each name between line breaks,
            // so only whole names match. For example, the stored value "\nCanal 1\n\nCanal 2\n"
            // marks both channels and not "Canal".
            if (get_SharedPreferences("username").contains("\n" + nombre_canall.get(position) + "\n")) {
                // Only a stored favourite gets the red heart here; any other row keeps the icon
                // its layout defines.
                Picasso.get().load(R.drawable.corazonrojo).into((ImageView) convertView.findViewById(R.id.favorito_imagen));
            }
            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: a name not yet stored is appended wrapped in line breaks, a stored
                    // one is removed.
                    if (!get_SharedPreferences("username").contains("\n" + nombre_canall.get(position) + "\n")) {
                        // Appends to the current value; with nothing stored, adding "Canal 1"
                        // stores "\nCanal 1\n".
                        guardar_SharedPreferences(get_SharedPreferences("username") + "\n" + nombre_canall.get(position) + "\n");
                        Picasso.get().load(R.drawable.corazonrojo).into((ImageView) finalConvertView.findViewById(R.id.favorito_imagen));
                        Toast.makeText(getApplicationContext(), "Canal " + nombre_canall.get(position) + " agregado a favoritos.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Removing a channel deletes its whole entry from the string. For example,
                        // "\nCanal 1\n\nCanal 2\n" minus "Canal 1" leaves "\nCanal 2\n".
                        String suma = get_SharedPreferences("username");
                        String eliminar = suma.replace("\n" + nombre_canall.get(position) + "\n", "");
                        guardar_SharedPreferences(eliminar);

                        Picasso.get().load(R.drawable.bordecorazon).into((ImageView) finalConvertView.findViewById(R.id.favorito_imagen));
                        Toast.makeText(getApplicationContext(), "Canal " + nombre_canall.get(position) + " eliminado de favoritos.", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // An empty icon link falls back to the bundled app icon.
            if (icono_linkk.get(position).length() > 0) {  //verifico si hay un enlace eh imprima nada o hay algo que imprimir

                Picasso.get().load(icono_linkk.get(position)).into((ImageView) convertView.findViewById(R.id.imageView2));
            } else {
                Picasso.get().load(R.drawable.iconotvapppng).into((ImageView) convertView.findViewById(R.id.imageView2));
            }

            nombre.setText(nombre_canall.get(position));   //agregando nombre a la lista
            pais.setText(nombre_paiss.get(position));   //agregando pais a la lista

            return convertView;
        }

        //BUSCADOR POR NOMBRE DE CANAL
        @Override
        public Filter getFilter() {
            // Lazily builds the single filter instance on first use.
            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // An empty or null query restores every channel from the snapshot arrays.
                FilterResults results = new FilterResults();
                // This runs on a worker thread, so it fills new lists under the adapter's names;
                // publishResults hands them over on the UI thread, where getView reads them.
                ArrayList<String> nombre_canall = new ArrayList<>(), icono_linkk = new ArrayList<>(), nombre_paiss = new ArrayList<>(), link_canal = new ArrayList<>();
                if (constraint != null && constraint.length() > 0) {
                    for (int i = 0; i < temp_canal.length; i++) {
                        nombre_canall.add(temp_canal[i]);
                    }

                    ArrayList<String> filterList = new ArrayList<>();
                    // Case-insensitive substring match on the name: the query "anal" becomes
                    // "ANAL" and matches "Canal 1". Index i into the snapshot arrays keeps each
                    // match's icon, country and link aligned with its name.
                    for (int i = 0; i < nombre_canall.size(); i++) {
                        if ((nombre_canall.get(i).toUpperCase())
                                .contains(constraint.toString().toUpperCase())) {

                            filterList.add(nombre_canall.get(i));


                            icono_linkk.add(temp_link[i]);   //AGREGANDO EL LINK DE LA IMAGEN
                            nombre_paiss.add(temp_pais[i]);  //AGREGANDO EL NOMBRE DEL PAIS
                            link_canal.add(temp_link_canal[i]); //AGREGANDO EL LINK DE LOS CANALES
                        }
                    }
                    // The count is the number of matching names; the four lists travel together in
                    // one array.
                    results.count = filterList.size();
                    results.values = new ArrayList[]{filterList, icono_linkk, nombre_paiss, link_canal};


                    // The toast shows only on the first of consecutive empty results and any match
                    // resets the count, so typing "zz" then "zzz" with no match toasts once.
                    if (filterList.size() == 0) {

                        if (contadorNoEncontrado == 0) {
                            Toast.makeText(getApplicationContext(), "Canal no encontrado.", Toast.LENGTH_SHORT).show();
                        }
                        contadorNoEncontrado++;
                    } else {
                        contadorNoEncontrado = 0;
                    }


                } else {
                    for (int i = 0; i < temp_canal.length; i++) {
                        nombre_canall.add(temp_canal[i]);
                        icono_linkk.add(temp_link[i]);
                        nombre_paiss.add(temp_pais[i]);
                        link_canal.add(temp_link_canal[i]);
                    }
                    // Unfiltered result: the full snapshot, in the order it was parsed.
                    results.count = nombre_canall.size();
                    results.values = new ArrayList[]{nombre_canall, icono_linkk, nombre_paiss, link_canal};
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The four lists are swapped in together, so the positions line up.
                ArrayList<String>[] listas = (ArrayList<String>[]) results.values;
                nombre_canall = listas[0];
                icono_linkk = listas[1];
                nombre_paiss = listas[2];
                link_canal = listas[3];
                // Redraws rows from the swapped lists; item clicks index these same lists, so a
                // tapped position refers to the filtered row.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Settings dialog. A non-empty rating link offers three options, otherwise only favourites, so
     * which is 0 to 2 or only 0; the same rating link is the text shared by compartir_app.
     */
    public void ajustes(final String link_calificar) {
        final CharSequence[] opciones;
        AlertDialog.Builder builder;
        if (link_calificar.length() > 0) {
            opciones = new CharSequence[]{"Canales favoritos", "Compartir aplicación", "Calificar en Google Play"};
        } else {
            opciones = new CharSequence[]{"Canales favoritos"};
        }
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Ajustes");   //TITULO DE CARTEL

        builder.setItems(opciones, new DialogInterface.OnClickListener() {  //LE DECIMOS QUE OPCIONES TOMAR EN CUENTA SEGUN LO DE ARRIBA
            public void onClick(DialogInterface dialog, int which) {
                // Favourites open after the interstitial closes, or when it fails to load, by the
                // same listener pattern as channel taps.
                if (which == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mInterstitialAd.show();
                        }

                        @Override
                        public void onAdClosed() {
                            //Load the next interstitial ad, which this listener no longer hears.
                            mInterstitialAd.setAdListener(new AdListener() {});
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            Intent intent = new Intent(MenuPrincipal.this, CanalesFavoritos.class);
                            startActivity(intent);

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = new Intent(MenuPrincipal.this, CanalesFavoritos.class);
                            startActivity(intent);
                        }
                    });

                }
                // Shares the rating link as plain text.
                if (which == 1) {    //COMPARTIR LA APLICACION EN OTRA APLICACION
                    compartir_app(link_calificar);
                }
                if (which == 2) {  //PERMITIRLE QUE CALIFIQUE EL APP EN PLAY STORE
                    // Opens the rating link with whatever app handles ACTION_VIEW for that URI.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link_calificar));
                    startActivity(i);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Notice built from the first channel row. It is not cancelable and Ok closes it; "Invítame un
     * café" appears only with a non-empty link_PayPal and "Calificar" only with a non-empty rating
     * link, each opening its link with ACTION_VIEW.
     */
    public void alerta(String mensaje, String titulo, String link_calificar, String link_PayPal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(mensaje);   //MENSAJE DE CARTEL
        builder.setTitle(titulo);   //TITULO DE CARTEL

        if (link_PayPal.length() > 0) {
            builder.setNeutralButton("Invítame un café", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link_PayPal));
                    startActivity(i);

                }
            });
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        if (link_calificar.length() > 0) {
            builder.setNegativeButton("Calificar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link_calificar));
                    startActivity(i);

                }

            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    //BOTON DESPLEGABLE AL DAR CLICK EN EL BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once: Si finishes the activity, while
        // No or a tap outside the dialog keeps it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true);
        builder.setTitle("¿Ya te vas?");   //TITULO DE CARTEL

        builder.setMessage("¿Deseas cerrar la aplicación?");   //MENSAJE DE CARTEL

        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();  //salir del aplicativo
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //EN ESTA CODIGO DECIMOS QUE POPUP ES CELULAR Y DECIDE SI ACEPTA O NO
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // requestQueue is null when the notice was never accepted or there was no network;
        // stopping it halts its dispatcher threads along with the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Every favourite lives in one string under key "username" in the private "login_preferences"
     * file; apply updates the in-memory value at once and writes to disk in the background.
     */
    private void guardar_SharedPreferences(String canales) {
        String key = "username";
        SharedPreferences sharedPref = getSharedPreferences("login_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPref.edit();
        editPrefs.putString(key, canales);
        editPrefs.apply();
    }

    /**
     * Defaults to the empty string, so the contains checks in getView work before anything has
     * been saved.
     */
    private String get_SharedPreferences(String key) {
        SharedPreferences sharedPref = getSharedPreferences("login_preferences", Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    //FUNCION PARA COMPARTIR LA APLICACION EN OTRA APLICACION
    public void compartir_app(String link_target) {
        // Plain-text share sheet with a fixed subject and the given link as the body;
        // createChooser lets the user pick the target app each time.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Tv Ecuatoriana en Vivo ¡Gratis!");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link_target);
        startActivity(Intent.createChooser(sendIntent, "Compartir usando:"));
    }
}
