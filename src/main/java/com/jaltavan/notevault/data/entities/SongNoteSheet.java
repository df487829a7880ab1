/*
 * Pairs one song with its note sheets, which Room loads by matching NoteSheet.songID to the song's
 * localID.
 */
package com.jaltavan.notevault.data.entities;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class SongNoteSheet {
    @Embedded public Song song;

    @Relation(
            parentColumn = "localID",
            entityColumn = "songID"
    )

    public List<NoteSheet> noteSheets;


}
