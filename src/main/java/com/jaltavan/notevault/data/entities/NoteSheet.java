/*
 * Room entity for one note sheet file of a song, holding its local and server file names, a hash
 * and a sync status. Deleting the parent song row cascades to its sheets, and songID is indexed
 * for the lookups by song.
 */
package com.jaltavan.notevault.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.jaltavan.notevault.data.sync.SyncStatus;

import java.util.Objects;

@Entity(tableName = "note_sheets",
        foreignKeys = {@ForeignKey(entity = Song.class, parentColumns = "localID", childColumns = "songID", onDelete = ForeignKey.CASCADE)},
        indices = {@Index(value = "songID")})
public class NoteSheet {
    // Every constructor leaves this at 0, which autoGenerate treats as unset, so Room assigns the
    // next rowid on insert.
    @PrimaryKey(autoGenerate = true)
    private int localID;
    private int songID;
    private String localFileName;
    private String serverFileName;
    private String hash;
    @ColumnInfo(name = "syncStatus")
    private SyncStatus syncStatus;

    // Builds a sheet created on the device: its status starts as CREATED, serverFileName stays
    // null, and songID stays 0 until setSongID is called before insert.
    public NoteSheet(String localFileName, String hash){
        this.localFileName = localFileName;
        this.hash = hash;
        this.syncStatus = SyncStatus.CREATED;
    }

    // Builds a sheet that already has a server file name and starts as REMOTE_MODIFIED.
    public NoteSheet(int songID, String localFileName, String serverFileName, String hash) {
        this.songID = songID;
        this.localFileName = localFileName;
        this.serverFileName = serverFileName;
        this.hash = hash;
        this.syncStatus = SyncStatus.REMOTE_MODIFIED;
    }

    public NoteSheet() {

    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    // Equality covers only localID, localFileName and hash, so two sheets that differ only in
    // songID, serverFileName or syncStatus compare equal; the getClass check makes a subclass
    // instance unequal.
    @Override
    public boolean equals(Object o) {
        if(o == null || getClass() != o.getClass())
            return false;

        NoteSheet that = (NoteSheet) o;
        return this.localID == that.localID &&
                Objects.equals(this.localFileName, that.localFileName) &&
                Objects.equals(this.hash, that.hash);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal sheets always give equal hash codes.
        return Objects.hash(this.localID, this.localFileName, this.hash);
    }

    public int getSongID() {
        return songID;
    }

    public void setSongID(int songID) {
        this.songID = songID;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

}
