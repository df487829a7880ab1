/*
 * A song as Gson reads it from a server answer. With no naming annotations, each field name must
 * match its JSON key, which is why note_sheets keeps its underscore.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

/**
 * A song as the server holds it, with its note sheets, or marked deleted.
 */
public class SongModel {
    private String serverID;
    private String title;
    private String composer;
    private String genre;
    private int year;
    /**
     * isDeleted() reads this field. It stays false when the answer has no such key.
     */
    private boolean isDeleted;
    /**
     * Null when the answer has no note_sheets key, because Gson leaves missing fields at their
     * defaults.
     */
    private List<RemotelyModifiedNoteSheetModel> note_sheets;

    public String getServerID() {
        return serverID;
    }

    public String getTitle() {
        return title;
    }

    public String getComposer() {
        return composer;
    }

    public String getGenre() {
        return genre;
    }

    public int getYear() {
        return year;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public List<RemotelyModifiedNoteSheetModel> getNote_sheets() {
        return note_sheets;
    }
}
