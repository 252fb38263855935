package com.telvenex.cintarasul;

/**
 * The styleable attribute arrays the custom views read.
 */
final class AppStyles {
    private AppStyles() {
    }

    static final class SlidingPanelStyleable {
        /** Attribute 0: duration (integer). */
        static final int[] SlidingPanel = R.styleable.SlidingPanel;

        private SlidingPanelStyleable() {
        }
    }
}
