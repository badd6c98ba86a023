// Stand-in for the old ExoPlayer 2 API that ExoRadioPlayer calls (no served version still has it).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
