/*
 * A single callback carries every result; the phase tells the two sets of codes apart, and result
 * holds the extra text.
 */
package com.rallaria.pandora.srp;

/**
 * Hears the recorder's results. Phase 1 marks start-time results (1002 started, 1003 failed),
 * phase 2 finish-time ones (1000 with {"type","dest"}, -18 shorter than the minimum duration).
 */
public interface OnRecordListener {
    void onRecordResult(int phase, int code, String result);
}
