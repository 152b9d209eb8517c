package comun.tvAppEC3.tv_app_ec2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanalesFavoritos extends AppCompatActivity {

    ListView listView;
    // Empty until the favourites are read, so a search typed before that finds nothing.
    String[] temp_canal = {};
    String[] temp_link = {};
    String[] temp_pais = {};
    String canales_favoritos;
    String[] temp_link_canal = {};
    RequestQueue requestQueue;
    ListAdapter adapter;
    EditText editText;
    ProgressDialog loading;
    ImageView reload;
    ImageView favorito, ajustes;
    TextView advertencia;
    private AdView mAdView;
    AdRequest adRequest = new AdRequest.Builder().build();


    // lista que contendrá los elementos de la lista y filtrará con el edittext
    ArrayList<String> nombre_canall =  new ArrayList<>();
    // otras listas para la información del canal (nombre_canall)
    ArrayList<String> icono_linkk = new ArrayList<>();
    ArrayList<String> nombre_paiss = new ArrayList<>();
    ArrayList<String> link_canal = new ArrayList<>();



    final CustomAdapter micustomAdapter = new CustomAdapter();
    int contadorNoEncontrado = 0; // se utiliza para que únicamente avise 1 sola vez (NO ENCONTRADO)



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_canales_constraint);
        ajustes = findViewById(R.id.ajustes);
        advertencia = findViewById(R.id.textView3);
        advertencia.setText("");
        reload = findViewById(R.id.imageView);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload restarts the activity with the same intent, which downloads the channel
                // list again.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        mAdView = findViewById(R.id.adView);

        loading = ProgressDialog.show(this,"Cargando canales favoritos","por favor espere...",false,false);


        // Buscar canales de google.
        StringRequest request = new StringRequest(Request.Method.GET, System.getProperty("url_canales", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?action=getItems"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                canales_favoritos = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // aumentando el tiempo de espera para cargar canales
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // creando requestQue
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);


        listView = findViewById(R.id.lv_items);
        editText = findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                micustomAdapter.getFilter().filter(s); // este es el que realiza el cambio de información y actualiza la lista (list view)
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
        });
        // OCULTANDO BARRA DE ACCIÓN
        getSupportActionBar().hide();
        // The first dialog is dismissed before mostrar_canales_ecuatorianos replaces loading with
        // a new one. Afterwards this dialog could no longer be reached.
        loading.dismiss();
        mostrar_canales_ecuatorianos();
    }


    private void mostrar_canales_ecuatorianos() {  // descarga y muestra los canales favoritos
        loading = ProgressDialog.show(this,"Cargando canales favoritos","por favor espere...",false,false);

        StringRequest request = new StringRequest(Request.Method.GET, System.getProperty("url_canales", "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?action=getItems"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses of zero or one character are not parsed, and the loading dialog stays
                // open.
                if (response.length()>1)
                    canales_ecuatorianos(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
            }
        });

        // aumentando el tiempo de espera para cargar canales
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is the one that onCreate created.
        // The retry policy allows 50000 ms per request, 0 retries and a backoff multiplier of 1.
        requestQueue.add(request);
    }

    /**
     * Parses the {"items":[...]} response and keeps only the channels whose name is found in the
     * saved favorites string. Fills the list, adapters and click handlers, or shows the
     * empty-favorites warning.
     */
    private void canales_ecuatorianos(String JSON_STRING){
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String link_calificar = "", link_PayPal = "", link_mis_apps="";
        String mensaje = "", titulo = "";

        try {
            String canal="", link="", imagen="", pais="";
            JSONObject jsonObject = new JSONObject(JSON_STRING);
            JSONArray result = jsonObject.getJSONArray("items");
            // getString throws JSONException when a key is missing. Favorites added before that
            // item are kept, because list lives outside the try.
            for(int i = 0; i<result.length(); i++){
                JSONObject canal_ec = result.getJSONObject(i);
                canal = canal_ec.getString("canal");
                link = canal_ec.getString("link");
                imagen = canal_ec.getString("imagen");
                pais = canal_ec.getString("pais");

                mensaje = canal_ec.getString("mensaje");
                titulo = canal_ec.getString("titulo");
                link_calificar = canal_ec.getString("link_calificar");
                link_PayPal = canal_ec.getString("link_PayPal");
                link_mis_apps = canal_ec.getString("link_mis_apps");


                // siendo menor el tamaño a 1, no se revisa los otros datos
                if (canal.length()>0) {
                    // Preferences are re-read for every item, so the result reflects the stored
                    // favorites at download time.
                    String canales_fav = get_SharedPreferences("username");
                    // Favorites are one string, each name between line breaks, so only whole
                    // names match. With "\nCanal 1\n\nCanal 2\n" saved, both match and "Canal" doesn't.
                    if (canales_fav.contains("\n" + canal + "\n")){
                        HashMap<String, String> temp_item = new HashMap<>();
                        temp_item.put("canal", canal);
                        temp_item.put("link", link);
                        temp_item.put("imagen", imagen);
                        temp_item.put("pais", pais);

                        temp_item.put("mensaje", mensaje);
                        temp_item.put("titulo", titulo);
                        temp_item.put("link_calificar", link_calificar);
                        temp_item.put("link_PayPal", link_PayPal);
                        temp_item.put("link_mis_apps", link_mis_apps);
                        list.add(temp_item);

                        // nombre del canal, agregando a la lista para tenerlo actualizado en la lista de búsqueda
                        nombre_canall.add(canal);
                        icono_linkk.add(imagen);
                        nombre_paiss.add(pais);
                        link_canal.add(link);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the method goes on with whatever was collected. An empty list ends
            // in the warning text.
            e.printStackTrace();
        }

        // The ad, the total toast and the item click handler are set up only when at least one
        // favorite matched.
        if (list.size()>0) {
            adapter = new SimpleAdapter(
                    CanalesFavoritos.this, list, R.layout.canales_individual,
                    new String[]{"canal", "link"},
                    new int[]{R.id.tv_item_name, R.id.tv_brand});


            // The SimpleAdapter item is the HashMap built in the loop. The rate link is taken from
            // the first favorite only.
            HashMap<String, String> temp_item = (HashMap<String, String>) adapter.getItem(0);
            mensaje = temp_item.get("mensaje");
            titulo = temp_item.get("titulo");
            link_calificar = temp_item.get("link_calificar");
            link_PayPal = temp_item.get("link_PayPal");

            if (!mensaje.isEmpty()) {
                if (!titulo.isEmpty()) {
                    // no se muestra ningún mensaje
                }
            }

            // A final copy is needed so the anonymous listener can capture the value.
            final String final_link_calificar = link_calificar;
            ajustes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ajustes(final_link_calificar);
                }
            });

            // Snapshot of the favorites as downloaded. The filter reads temp_canal.length, so
            // these arrays must exist before any text is typed into the list's filter.
            temp_canal = new String[nombre_canall.size()];
            temp_link = new String[nombre_canall.size()];
            temp_pais = new String[nombre_canall.size()];
            temp_link_canal = new String[nombre_canall.size()];
            for (int i=0; i<nombre_canall.size(); i++){
                temp_canal[i] = nombre_canall.get(i);
                temp_link[i] = icono_linkk.get(i);
                temp_pais[i] = nombre_paiss.get(i);
                temp_link_canal[i] = link_canal.get(i);
            }
            // The list is bound to micustomAdapter, which reads nombre_canall and its side lists.
            // The SimpleAdapter built above is used only to read the first item.
            listView.setAdapter(micustomAdapter); // esto debe estar
            mAdView.loadAd(adRequest);
            // se pone aquí porque, únicamente si la lista es > 0, entonces se mostrará el total de canales
            Toast.makeText(getApplicationContext(),"Total de canales: "+micustomAdapter.getCount(), Toast.LENGTH_LONG).show();

            // se ejecuta cuando se da click a uno de los elementos de la lista
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position indexes the current, possibly filtered, lists. Links containing
                    // .m3u8, .mkv or .mp4 open ReproductorVideo; any other link opens
                    // ReproductorExoplayer.
                    if (link_canal.get(position).contains(".m3u8") || link_canal.get(position).contains(".mkv") || link_canal.get(position).contains(".mp4")) {
                        Intent intent = new Intent(CanalesFavoritos.this, ReproductorVideo.class);
                        intent.putExtra("",link_canal.get(position));
                        intent.putExtra("nombre",nombre_canall.get(position));
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(CanalesFavoritos.this, ReproductorExoplayer.class);
                        intent.putExtra("",link_canal.get(position));
                        intent.putExtra("nombre",nombre_canall.get(position));
                        startActivity(intent);
                    }
                }
            });
            loading.dismiss();
        }
        else {
            loading.dismiss();
            advertencia.setText("No tienes canales favoritos... \nRegresa y toca sobre el símbolo del Corazón en el menú principal y vuelve a intentarlo.");
        }
    }


    /**
     * Menu indexes are 0 for back, 1 for share and 2 for opening the rate link. With an empty link
     * only index 0 exists, so the share and rate branches cannot run.
     */
    public void ajustes(String link_calificar_app) {
        final CharSequence[] items;
        if (link_calificar_app.length()>0)
            items = new CharSequence[]{"Todos los canales", "Compartir aplicación", "Calificar en Google Play"};
        else items = new CharSequence[]{"Todos los canales"}; // el array siempre debe estar lleno para evitar errorres

        AlertDialog.Builder builder = new AlertDialog.Builder(CanalesFavoritos.this);
        builder.setCancelable(true);
        builder.setTitle("Ajustes");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0)
                    CanalesFavoritos.this.onBackPressed();
                if(item == 1)
                    compartir_app(link_calificar_app);
                if(item == 2) { // Calificar App
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_calificar_app));
                    startActivity(intent);
                }
            }//onClick
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * All favorites live in one string under key "username" in "login_preferences". Each write
     * overwrites the whole string, so callers must pass the full new value.
     */
    private void guardar_SharedPreferences (String canales){
        SharedPreferences.Editor editor;
        editor = this.getSharedPreferences("login_preferences", MODE_PRIVATE).edit();
        editor.putString("username", canales);
        editor.apply();
    }

    /**
     * Returns "" when nothing has been saved yet.
     */
    private String get_SharedPreferences (String key){
        SharedPreferences settings = this.getSharedPreferences("login_preferences", MODE_PRIVATE);
        return settings.getString(key,"");
    }

    // funcion recibe el link y envia el link
    public void compartir_app(String link_calificar){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra (Intent.EXTRA_SUBJECT, "Tv Ecuatoriana en Vivo ¡Gratis!");
        intent.putExtra(Intent.EXTRA_TEXT, link_calificar);
        startActivity(Intent.createChooser(intent,"Compartir usando:"));
    }


/*---------------------------------------------------------- CUSTOM ADAPTER -----------------------------------------------------------*/
    class CustomAdapter extends BaseAdapter implements Filterable {
        ValueFilter valueFilter;


        @Override
        public int getCount() {
            // Counts the current, possibly filtered, names.
            return nombre_canall.size(); // no se utiliza la lista temporal
        }

        @Override
        public Object getItem(int position) {
            return nombre_canall.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Clicks are resolved by position.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // llamando Layout
            View rowView = getLayoutInflater().inflate(R.layout.canales_individual, null);

            TextView tvName = rowView.findViewById(R.id.tv_item_name);
            TextView tvBrand = rowView.findViewById(R.id.tv_brand);


            // si está en SharedPref, entonces la imagen es corazonRojo, sino corazonBorde
            String canales_favoritos = get_SharedPreferences("username");
            // Only favorites get the red heart here; other rows keep the layout's default image.
            if (canales_favoritos.contains("\n" + nombre_canall.get(position) + "\n")){
                Picasso.get().load(R.drawable.corazonrojo)
                        .into((ImageView) rowView.findViewById(R.id.favorito_imagen));
            }


            // obteniendo imagen de favoritos
            favorito = rowView.findViewById(R.id.favorito_imagen);
            // eventos botón favoritos
            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adquiriendo SharedPreferences, y existe?
                    String canales_fav = get_SharedPreferences("username");
                    // The stored string is re-read on each click, so toggling works against the
                    // latest saved value rather than the state at bind time.
                    if (!canales_fav.contains("\n" + nombre_canall.get(position) + "\n")) { // no existe. Agregar a SharedPref.
                        // Names are appended between line breaks. Saving "B" onto "\nA\n" stores "\nA\n\nB\n".
                        guardar_SharedPreferences(canales_fav + "\n" + nombre_canall.get(position) + "\n");
                        // imagen favoritos
                        Picasso.get().load(R.drawable.corazonrojo)
                                .into((ImageView) rowView.findViewById(R.id.favorito_imagen));
                        Toast.makeText(getApplicationContext(), "Canal "+nombre_canall.get(position)+" agregado a favoritos.", Toast.LENGTH_SHORT).show();
                    }
                    else { // existe en la lista de favoritos. ELIMINAR DE LA LISTA
                        // replace() removes the name's whole entry, never part of a longer name.
                        String nuevo_canal_fav = canales_fav.replace("\n" + nombre_canall.get(position) + "\n", "");
                        guardar_SharedPreferences(nuevo_canal_fav);
                        // imagen favoritos
                        Picasso.get().load(R.drawable.bordecorazon)
                                .into((ImageView) rowView.findViewById(R.id.favorito_imagen));
                        Toast.makeText(getApplicationContext(), "Canal "+nombre_canall.get(position)+" eliminado de favoritos.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // An empty icon URL falls back to the bundled app icon.
            if (icono_linkk.get(position).length()>0) {
                Picasso.get().load(icono_linkk.get(position))
                        .into((ImageView) rowView.findViewById(R.id.imageView2));
            }
            else Picasso.get().load(R.drawable.iconotvapppng).into((ImageView) rowView.findViewById(R.id.imageView2));

            tvName.setText(nombre_canall.get(position));
            tvBrand.setText(nombre_paiss.get(position));
            return rowView;
        }


        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused for every keystroke.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }


        /**
         * The four lists nombre_canall, icono_linkk, nombre_paiss and link_canal must stay
         * index-aligned. The temp_* arrays hold the unfiltered snapshot they are rebuilt from.
         */
        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Runs on a worker thread, so it fills new lists under the adapter's names;
                // publishResults hands them over on the UI thread, where getView reads them.
                ArrayList<String> nombre_canall = new ArrayList<>(), icono_linkk = new ArrayList<>(), nombre_paiss = new ArrayList<>(), link_canal = new ArrayList<>();
                if (constraint != null && constraint.length() > 0) {
                    // le setea los nombres; los demás datos se agregan solo para los canales encontrados
                    for (int i=0; i<temp_canal.length; i++) {
                        nombre_canall.add(temp_canal[i]);
                    }




                    ArrayList<String> filterList = new ArrayList<String>();

                    for (int i = 0; i < nombre_canall.size(); i++) {
                        // Matching is case-insensitive. With temp_canal {"A1","B2","A3"} and
                        // constraint "a", filterList is {"A1","A3"} and icono_linkk gets
                        // temp_link[0] and temp_link[2], in the same order.
                        if(nombre_canall.get(i).toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(nombre_canall.get(i));

                            icono_linkk.add(temp_link[i]);
                            nombre_paiss.add(temp_pais[i]);
                            link_canal.add(temp_link_canal[i]);

                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = new ArrayList[]{filterList, icono_linkk, nombre_paiss, link_canal};

                    if (filterList.size()==0) {
                        // A run of empty results shows the toast only once. Any match resets the
                        // counter, so the next miss warns again.
                        if (contadorNoEncontrado==0)
                            Toast.makeText(getApplicationContext(),"Canal no encontrado.", Toast.LENGTH_SHORT).show();
                        contadorNoEncontrado++;

                    }
                    else contadorNoEncontrado = 0;
                } else {
                    // le setea todo los valores
                    for (int i=0; i<temp_canal.length; i++) {
                        nombre_canall.add(temp_canal[i]);
                        icono_linkk.add(temp_link[i]);
                        nombre_paiss.add(temp_pais[i]);
                        link_canal.add(temp_link_canal[i]);
                    }



                    // All four lists are back to the full snapshot in download order.
                    filterResults.count = nombre_canall.size();
                    filterResults.values = new ArrayList[]{nombre_canall, icono_linkk, nombre_paiss, link_canal};
                }

                return filterResults;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // esta linea convierte los datos en los cuatro ArrayList, se utiliza con filterList
                ArrayList<String>[] listas = (ArrayList<String>[]) results.values;
                nombre_canall = listas[0];
                icono_linkk = listas[1];
                nombre_paiss = listas[2];
                link_canal = listas[3];
                // The four lists are swapped in together. getCount, getView and the click handler
                // all read these lists.
                notifyDataSetChanged();
            }
        }
    }
}
