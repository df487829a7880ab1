package com.jaltavan.notevault.network.sync.models;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A modified song with its sheets' server file names and hashes, so that the server can name the
 * sheets it holds outdated.
 */
public class SongModifyRequest {
    private final String serverID;
    private final String title;
    private final String composer;
    private final String genre;
    private final int year;
    private final List<NoteSheetModifyRequest> note_sheets = new ArrayList<>();

    public SongModifyRequest(Song song, List<NoteSheet> noteSheets) {
        this.serverID = song.getServerID();
        this.title = song.getTitle();
        this.composer = song.getComposer();
        this.genre = song.getGenre();
        this.year = song.getYear();
        for (NoteSheet noteSheet : noteSheets) {
            note_sheets.add(new NoteSheetModifyRequest(noteSheet.getServerFileName(), noteSheet.getHash()));
        }
    }
}
