package com.jaltavan.notevault.data.entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jaltavan.notevault.data.sync.SyncStatus;
import com.jaltavan.notevault.network.sync.models.SongModel;

import java.time.LocalDateTime;

@Entity(tableName = "songs")
public class Song {
    /**
     * Stays 0 on a new object until an insert generates the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int localID;
    /**
     * Null for a song built by the four-field constructor.
     */
    private String serverID;
    private String title;
    private String composer;
    private String genre;
    private int year;
    private SyncStatus syncStatus;
    /**
     * Only the SongModel constructor or setSyncTime sets it; otherwise it stays null.
     * MusicDatabase's converters store it as text.
     */
    private LocalDateTime syncTime;

    // For Room.
    public Song() {
    }

    // For a new local song. It is marked CREATED and has no server ID yet.
    @Ignore
    public Song(String title, String composer, String genre, int year) {
        this.title = title;
        this.composer = composer;
        this.genre = genre;
        this.year = year;
        this.syncStatus = SyncStatus.CREATED;
    }

    // For a song known only by its server ID. It is marked REMOTE_MODIFIED, so the fetch loads
    // its data next.
    @Ignore
    public Song(String serverID) {
        this.serverID = serverID;
        this.syncStatus = SyncStatus.REMOTE_MODIFIED;
    }

    // For a song received from the server. It is marked SYNCED.
    @Ignore
    public Song(SongModel songModel) {
        this.serverID = songModel.getServerID();
        this.title = songModel.getTitle();
        this.composer = songModel.getComposer();
        this.genre = songModel.getGenre();
        this.year = songModel.getYear();
        this.syncStatus = SyncStatus.SYNCED;
        // This is the moment the server's data was read on this device, not a time sent by the
        // server.
        this.syncTime = LocalDateTime.now();
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public LocalDateTime getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(LocalDateTime syncTime) {
        this.syncTime = syncTime;
    }
}
