// Stand-in for the ExoPlayer 2 API that ReproductorExoplayer calls: it decodes and draws nothing.
// prepare() opens the source on a worker thread and reports buffering, then ready once
// the first bytes arrive, or onPlayerError when the stream can't be opened. Listeners hear only
// changes, on the main looper, and nothing after release().
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler principal = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private int preparation;
    private boolean playWhenReady;
    private boolean released;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepare(final MediaSource mediaSource) {
        final int current = ++preparation;
        changeState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaSource.load();
                    principal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == preparation) {
                                changeState(STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    principal.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == preparation && !released) {
                                state = STATE_IDLE;
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void release() {
        released = true;
    }

    /** Takes the new state at once and reports it later on the main looper, if it changed. */
    private void changeState(final int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        principal.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (EventListener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, newState);
                    }
                }
            }
        });
    }
}
