/*
 * A plain serializable track record; AudioService.skip matches path against the playing source and
 * passes title on for the notification.
 */
package com.telvenex.cintarasul;

import java.io.Serializable;

/**
 * One track of a playlist.
 */
public class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String description;
    String type;
    String duration;
    String fileName;
    String path;
    String location;
    String url;
}
