package com.jaltavan.notevault.network.sync.models;

/**
 * What the server's recognition reads off a note sheet's first page.
 */
public class AIRecognizedSong {
    private String title;
    private String composer;
    private int year;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getComposer() {
        return composer;
    }

    public int getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }
}
