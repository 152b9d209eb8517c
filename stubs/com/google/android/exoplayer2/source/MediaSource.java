// Stand-in for the ExoPlayer 2 API that ReproductorExoplayer calls: it decodes and draws nothing.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** Opens the stream and reads its first bytes; fails when there is nothing to play. */
    void load() throws IOException;
}
