/*
 * Statuses for the loading, expanding and saving phases, each phase with its own error value and
 * the first two with a cancel value.
 */
package com.telvenex.cintarasul;

/**
 * The last step a playlist manager took, kept in its shared preferences under "STATUS".
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
