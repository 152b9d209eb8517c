// Stand-in for the ExoPlayer 2 API that ReproductorExoplayer calls: it decodes and draws nothing.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public void load() throws IOException {
        childSource.load();
    }
}
