// Stand-in for the ExoPlayer 2 API that ReproductorExoplayer calls: it decodes and draws nothing.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
