// Stand-in for com.masoudss.lib.WaveGravity of the waveformseekbar library (not served).
package com.masoudss.lib;

/**
 * Where the bars of a waveform stand: on the top edge, centred or on the bottom edge.
 */
public enum WaveGravity {
    TOP, CENTER, BOTTOM
}
