/*
 * Alternate player screen that plays a channel in a platform VideoView, taking the stream address
 * and the channel name from the launching intent. reproductor_m3u8 sets up the view, attaches a
 * MediaController only for .mkv or .mp4 addresses, and wires info, touch, prepare and error
 * listeners. These listeners drive the loading spinner, a channel-name toast and a dialog that
 * returns to the menu. The same brightness and volume overlays as the ExoPlayer screen are shown
 * by ocultar_todo and hidden three seconds later. onCreate must call reproductor_m3u8 before
 * videoVista.start(), because that method assigns the view.
 */
package comun.tvAppEC3.tv_app_ec2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class ReproductorVideo extends AppCompatActivity {

    //Necesarios para trabajar.
    VideoView videoVista;
    /**
     * Created only for .mkv or .mp4 addresses; for any other address it stays null.
     */
    MediaController mediaController;
    ProgressDialog loading;
    int contador_anuncios = 0;


    ImageView regresar;
    ImageView imagenBrillo;
    ImageView imagenVolumen;

    SeekBar seekBrillo;
    SeekBar seekVolumen;
    /**
     * Set in initControls and used by the volume bar's listener to apply each bar position.
     */
    private AudioManager audioManager = null;


    //Spinner para tiempo de carga
    ProgressBar spinnerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reproductor_video);
        //Elige el volumen por defecto
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Instancia deL AUDIO MANAGER
        initControls();

        imagenBrillo = findViewById(R.id.imageBrillo);
        imagenVolumen = findViewById(R.id.imageVolumen);

        seekBrillo = findViewById(R.id.seekBrillo);
        // Seeded from the system brightness setting before its listener is attached, so this first
        // value doesn't change the window brightness.
        seekBrillo.setProgress(
                android.provider.Settings.System.getInt(getApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));

        seekVolumen = findViewById(R.id.seekVolumen);
        regresar = findViewById(R.id.back);

        imagenVolumen.setVisibility(View.INVISIBLE);
        imagenBrillo.setVisibility(View.INVISIBLE);
        seekVolumen.setVisibility(View.INVISIBLE);
        seekBrillo.setVisibility(View.INVISIBLE);

        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        seekBrillo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                imagenVolumen.setVisibility(View.VISIBLE);
                imagenBrillo.setVisibility(View.VISIBLE);
                seekVolumen.setVisibility(View.VISIBLE);
                seekBrillo.setVisibility(View.VISIBLE);
                // Progress 255 gives full window brightness 1.0, 128 gives about 0.50 and 0 gives
                // 0.0.
                float brillo = progress / 255.0f;
                controlBrillo(brillo);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ocultar_todo();
            }
        });

        spinnerView = findViewById(R.id.my_spinner);
        //Se sale lo del nombre de la APP y lo de bateria.
        hideSystemUI();

        // Assigns videoVista and sets its source, so it has to run before the start call below.
        reproductor_m3u8(recibirDatos(), recibirNombreCanal());
        // VideoView keeps this start request and begins playing once the source is prepared.
        videoVista.start();

    }

    private String recibirDatos(){
        // Stream address taken from the launching intent's extras.
        return getIntent().getExtras().getString("");
    }
    private String recibirNombreCanal(){
        return getIntent().getExtras().getString("nombre");
    }



    /*
    El mediacontroller solo se usa en videos(.mp4 o MKV)
     */
    private void reproductor_m3u8(String url, String nombre_canal){
        videoVista = findViewById(R.id.videoViewer);
        Uri uri = Uri.parse(url);

        //oculta barra para video
        if(url.contains(".mkv") || url.contains(".mp4"))
        {
            //Rol para mediacontroller
            mediaController = new MediaController(this);
            videoVista.setMediaController(mediaController);
        }

        videoVista.setVideoURI(uri);

        videoVista.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                if(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what){     //represents a state during which audio and video was succesfully rendered.
                    spinnerView.setVisibility(View.GONE);      //Desaparece el spiner
                    ocultar_todo();
                }

                // The player stalled to fill its buffer; the spinner stays until BUFFERING_END.
                if(MediaPlayer.MEDIA_INFO_BUFFERING_START == what){
                    spinnerView.setVisibility(View.VISIBLE);

                }


                if(MediaPlayer.MEDIA_INFO_BUFFERING_END == what){    //Cuando inicia a reproducir
                    spinnerView.setVisibility(View.GONE);

                    ocultar_todo();
                }


                // Returning false reports the info as unhandled; this listener only changes
                // visibility.
                return false;
            }
        });


        videoVista.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the video flashes the overlays and shows the channel name.
                ocultar_todo();
                //Muestra el nombre del canal en un Toast
                Toast.makeText(getApplicationContext(), "Canal: "+nombre_canal, Toast.LENGTH_LONG).show();
                // Returning false lets VideoView still handle the touch, which toggles the
                // MediaController when one is attached.
                return false;
            }
        });
        videoVista.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Flashes the overlays once the source is prepared, before the first frame
                // arrives.
                ocultar_todo();
            }
        });

        videoVista.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra){
                //poner alerta
                spinnerView.setVisibility(View.GONE);
                AlertDialog.Builder  messageBox = new AlertDialog.Builder(ReproductorVideo.this);
                // Not cancelable, so neither the back key nor an outside tap dismisses it; Ok is
                // the only way out.
                messageBox.setCancelable(false);
                messageBox.setTitle("Regresa al menú");
                messageBox.setMessage("Presiona Ok para regresar");
                messageBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Ok closes the screen and returns to the previous one.
                        finish();
                        onBackPressed();
                    }
                });
                messageBox.show();
                // Returning true tells VideoView the error was handled, so it shows no dialog of
                // its own.
                return true;


            }
        });
    }


    //Ocultar todo el patio
    private void hideSystemUI() {
        // Fullscreen hides the status bar, the screen stays on, and the AppCompat action bar is
        // hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();
    }

    //Volumen con el seekvolumen
    public void initControls(){
        try {
            seekVolumen = findViewById(R.id.seekVolumen);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar's range matches the music stream's index range, so one bar step is one
            // system volume step.
            seekVolumen.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekVolumen.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            seekVolumen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ocultar_todo();
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    imagenVolumen.setVisibility(View.VISIBLE);
                    imagenBrillo.setVisibility(View.VISIBLE);
                    seekVolumen.setVisibility(View.VISIBLE);
                    seekBrillo.setVisibility(View.VISIBLE);
                    regresar.setVisibility(View.VISIBLE);
                    // Flag 0 applies the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys nudge the bar by one, and its listener applies the volume. Returning true
        // keeps the system from handling the key as well.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            seekVolumen = findViewById(R.id.seekVolumen);
            int progreso = seekVolumen.getProgress();
            seekVolumen.setProgress(progreso+1);
            ocultar_todo();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // The bar clamps its progress, so at 0 a further press leaves the volume muted.
                int progreso = seekVolumen.getProgress();
                seekVolumen.setProgress(progreso-1);
                ocultar_todo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void controlBrillo(float brightness) {
        // Esta clase guarda información global acerca de la ventana.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Establecer el valor del brillo....
        layoutParams.screenBrightness = brightness;
        // Aplicando los cambios...
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows all five overlays, then hides them 3000 ms later. Hides from earlier calls aren't
     * cancelled, so a recent call can see the overlays vanish in less than three seconds.
     */
    public void ocultar_todo(){
        imagenVolumen.setVisibility(View.VISIBLE);
        imagenBrillo.setVisibility(View.VISIBLE);
        seekVolumen.setVisibility(View.VISIBLE);
        seekBrillo.setVisibility(View.VISIBLE);
        regresar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imagenVolumen.setVisibility(View.INVISIBLE);
                imagenBrillo.setVisibility(View.INVISIBLE);
                seekVolumen.setVisibility(View.INVISIBLE);
                seekBrillo.setVisibility(View.INVISIBLE);
                regresar.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

}
