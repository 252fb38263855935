/*
 * Serializable record of one cached URI: source, target file name, final and temporary paths,
 * whether the file is present, download progress and status, which starts at READY.
 */
package com.telvenex.cintarasul;

import java.io.Serializable;

/**
 * One URI of the audio cache: where its file goes, whether the file is there, and how its download
 * stands.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String from;
    String fileName;
    String path;
    String tempPath;
    boolean cached;
    int progress;
    Status status = Status.READY;

    /** The item of a URI the cache does not know. */
    static CacheItem empty() {
        // All fields keep their defaults: null strings, cached false, progress 0, status READY.
        return new CacheItem();
    }
}
