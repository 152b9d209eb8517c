/*
 * Full-screen player screen that streams a channel with ExoPlayer, taking the stream address and
 * the channel name from the launching intent's extras. onCreate builds the player, wraps an HTTP
 * extractor source in a looping source and starts playback. A player listener toggles a loading
 * spinner and rebuilds the sources when buffering recurs after the first state change. The
 * brightness and volume bars, their icons and the back icon are overlays: touching a bar, pressing
 * a volume key or the channel button calls ocultar_todo, which shows them and hides them again
 * three seconds later. The player is released on back press and on destroy.
 */
package comun.tvAppEC3.tv_app_ec2;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class ReproductorExoplayer extends AppCompatActivity {

    SimpleExoPlayerView simpleExoPlayerView;

    /**
     * Built once in onCreate; the state listener re-prepares this same instance, and onBackPressed
     * and onDestroy release it.
     */
    SimpleExoPlayer exoPlayer;

    ImageView regresar;
    ImageView imagenBrillo;
    ImageView imagenVolumen;

    SeekBar seekBrillo;
    SeekBar seekVolumen;

    ProgressBar spinnerView;
    Button button;

    //contador necesario para el onplayerStateChanged
    int contador=0;

    /**
     * Set in initControls; the volume bar's listener writes its progress straight into the music
     * stream through it.
     */
    private AudioManager audioManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, including the ones inside
        // initControls.
        setContentView(R.layout.reproductor_exoplayer);
        //Elige el volumen por defecto
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //Instancia deL AUDIO MANAGER
        initControls();

        imagenBrillo = findViewById(R.id.imageBrillo);
        imagenVolumen = findViewById(R.id.imageVolumen);

        seekBrillo = findViewById(R.id.seekBrillo);
        // Seeded from the system brightness setting (0 if it can't be read) before its listener is
        // attached, so this first value neither changes the window brightness nor shows the
        // controls.
        seekBrillo.setProgress(
                android.provider.Settings.System.getInt(getApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));

        seekVolumen = findViewById(R.id.seekVolumen);
        regresar = findViewById(R.id.back);

        // The overlays start hidden; the back icon keeps its layout visibility until the first
        // ocultar_todo call.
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
                // Dragging shows the overlays but schedules no hide; the hide is scheduled when
                // the touch ends.
                imagenVolumen.setVisibility(View.VISIBLE);
                imagenBrillo.setVisibility(View.VISIBLE);
                seekVolumen.setVisibility(View.VISIBLE);
                seekBrillo.setVisibility(View.VISIBLE);
                // Maps the bar to the window's 0–1 brightness scale: progress 255 gives 1.0, 128
                // gives about 0.50 and 0 gives 0.0.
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

        simpleExoPlayerView = findViewById(R.id.exoplayer);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUI();

        //spinner
        spinnerView = findViewById(R.id.my_spinner);

        //pruebas
        button = findViewById(R.id.button);

        try {

            // 1. Creamos el selector de pistas (audio, subtítulos, videos, etc...).
            final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
            //  TrackSelector ayuda a tener lista de pistas que se ejecutan en los reproductores
            TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));

            // 2. Creando el player desde ExoPlayer.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(ReproductorExoplayer.this, trackSelector);

            // 3. Preparando la URI, el MediaSource del ExoPlayer y le damos el nombre del video o streamer.
            Uri uri = Uri.parse(recibirDatos());
            // The string is the user agent sent with each HTTP request.
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The default extractors detect the container format from the bytes themselves; the
            // two nulls pass no event handler and no listener.
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            // Restarts the wrapped source from its beginning each time it ends, so a finite file
            // plays in a loop.
            final LoopingMediaSource loopingSource= new LoopingMediaSource(mediaSource);
            // Asigno el UI de video al ExoPlayer.
            simpleExoPlayerView.setPlayer(exoPlayer);
            // Preparamos el ExoPlayer con el mediaSource y luego con el loopingSource.
            exoPlayer.prepare(mediaSource);
            // A second prepare discards the first source, so the looping wrapper is the one that
            // plays.
            exoPlayer.prepare(loopingSource);
            /* Hacemos que el UI se ejecute solo cuando tenga el video cargado y listo para
             reproducir. Si ésto es false, no podremos ver ni escuchar el video */
            exoPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
            // Failures while building the player are only logged, and the activity stays open.
            Log.e("MainActivity", "exoplayer error" + e.toString());
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the name taken from the "nombre" extra, then flashes the overlays.
                Toast.makeText(ReproductorExoplayer.this, "Canal: "+recibirNombreCanal(), Toast.LENGTH_SHORT).show();
                ocultar_todo();
            }
        });


        // State changes drive the spinner and the rebuild below; any playback error closes the
        // screen.
        exoPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // READY: the first frames can play, so the spinner goes away and the controls
                // flash once.
                if(playbackState==ExoPlayer.STATE_READY){
                    spinnerView.setVisibility(View.GONE);
                    ocultar_todo();
                }
                // contador counts every state callback, so the BUFFERING reported right after the
                // first prepare (contador 0) is left alone. Any later BUFFERING, for example a
                // stall after READY when contador is 2, schedules a rebuild.
                if(playbackState==ExoPlayer.STATE_BUFFERING){
                    spinnerView.setVisibility(View.VISIBLE);
                    // Tras el primer cambio de estado, volver a preparar el reproductor al entrar en buffering
                    if(contador>0) {
                        // Posted with a 1 ms delay, so the rebuild runs on the main thread after
                        // this callback has returned.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        System.out.println("LLAMAR TRYCATCH");
                                        try {
                                            // 3. Preparando la URI, el MediaSource del ExoPlayer y le damos el nombre del video o streamer.
                                            Uri uri = Uri.parse(recibirDatos());
                                            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                                            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                                            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                                            // New source objects are built from the intent's
                                            // address, and the same player is re-prepared with
                                            // them, so playback starts again from the beginning of
                                            // the stream.
                                            final LoopingMediaSource loopingSource= new LoopingMediaSource(mediaSource);
                                            // Asigno el UI de video al ExoPlayer.
                                            simpleExoPlayerView.setPlayer(exoPlayer);
                                            // Preparamos el ExoPlayer con el mediaSource y luego con el loopingSource.
                                            exoPlayer.prepare(mediaSource);
                                            exoPlayer.prepare(loopingSource);
                                            /* Hacemos que el UI se ejecute solo cuando tenga el video cargado y listo para
                                             reproducir. Si ésto es false, no podremos ver ni escuchar el video */
                                            exoPlayer.setPlayWhenReady(true);
                                        } catch (Exception e) {
                                            Log.e("MainActivity", "Reproductor Error" + e.toString());
                                        }
                                    }
                                }, 1);
                    }
                }
                // Incremented on every callback whatever the state, so only the very first
                // callback skips the rebuild.
                contador++;
                System.out.println("CODIGOOOOO="+playbackState+"  CONTADOR="+contador);

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Any playback error ends the screen: a toast is shown, then onBackPressed
                // releases the player and closes the activity.
                Toast.makeText(getApplicationContext(), "Canal no disponible...", Toast.LENGTH_LONG).show();
                finish();
                onBackPressed();
            }

            @Override
            public void onPositionDiscontinuity() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

    }

    //Boton regresar
    @Override
    public void onBackPressed() {
        // Releasing first stops loading and decoding before the activity closes; the player can't
        // be used after this.
        exoPlayer.release();
        finish();
        super.onBackPressed();
    }

    // Rotation and closing destroy the screen: its player is released with it.
    @Override
    protected void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }

    //Ocultar todo el patio
    private void hideSystemUI() {
        // Fullscreen hides the status bar over the video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The AppCompat action bar is hidden too, leaving only the video and the overlays.
        getSupportActionBar().hide();
    }

    /**
     * Shows all five overlays at once, then posts a hide for 3000 ms later. Earlier hides aren't
     * cancelled, so with two calls one second apart the first hide fires two seconds after the
     * second call.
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

    //Volumen con el seekvolumen
    public void initControls(){
        try {
            seekVolumen = findViewById(R.id.seekVolumen);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar's range equals the music stream's index range, so each bar step is one
            // system volume step; with a stream maximum of 15, progress 15 is full volume.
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
                    // Shows the overlays without scheduling a hide; onStopTrackingTouch or the key
                    // handler schedules it.
                    imagenVolumen.setVisibility(View.VISIBLE);
                    imagenBrillo.setVisibility(View.VISIBLE);
                    seekVolumen.setVisibility(View.VISIBLE);
                    seekBrillo.setVisibility(View.VISIBLE);
                    regresar.setVisibility(View.VISIBLE);
                    // Flag 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the on-screen bar rather than the stream: setProgress fires
        // onProgressChanged, which applies the volume, and returning true stops the system from
        // also handling the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            seekVolumen = findViewById(R.id.seekVolumen);
            int progreso = seekVolumen.getProgress();
            seekVolumen.setProgress(progreso+1);
            ocultar_todo();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                int progreso = seekVolumen.getProgress();
                // At progress 0 the bar clamps -1 back to 0, so the volume stays muted; at the
                // maximum, +1 likewise leaves it unchanged.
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

    private String recibirDatos(){
        // Stream address read from the launching intent's extras; onCreate and every rebuild read
        // it again.
        return getIntent().getExtras().getString("");
    }
    private String recibirNombreCanal(){
        // Channel name shown by the button's toast.
        return getIntent().getExtras().getString("nombre");
    }

}
