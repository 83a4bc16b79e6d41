package com.garronex.recorder.model.recoder;

import com.squareup.seismic.ShakeDetector;

/**
 * 摇一摇检测, 由 seismic 的 ShakeDetector 完成
 */
public class Shake extends ShakeDetector {

    /**
     * Adds no behaviour of its own to ShakeDetector.
     */
    public Shake(ShakeListener listener) {
        super(listener);
    }

    /**
     * Same as ShakeDetector.Listener under a local name.
     */
    public interface ShakeListener extends ShakeDetector.Listener {
    }
}
