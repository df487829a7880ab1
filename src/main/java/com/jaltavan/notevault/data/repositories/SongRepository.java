package com.jaltavan.notevault.data.repositories;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaltavan.notevault.data.MusicDatabase;
import com.jaltavan.notevault.data.dao.SongDao;
import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.sync.SyncStatus;
import com.jaltavan.notevault.utils.NoteSheetsUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SongRepository is responsible for managing Room database operations related to Song and NoteSheet entities.
 * It provides a thin abstraction layer over the DAO (Data Access Object), offloading database operations to a background thread
 * to avoid blocking the UI thread. It also handles the interaction with the file system for managing note sheet files.
 */
public class SongRepository {
    // One background thread runs the database work of all SongRepository objects, in call order.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SongDao songDao;

    /**
     * Initializes the SongRepository with the given context. It sets up the Room database and retrieves the DAO for
     * interacting with the Song and NoteSheet tables.
     *
     * @param context The application context used to initialize the Room database.
     */
    public SongRepository(Context context) {
        MusicDatabase db = MusicDatabase.getDatabase(context);
        songDao = db.getSongTable();
    }
    /**
     * Callback interface for receiving the result of an asynchronous database operation.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Inserts a song into the database asynchronously and notifies the caller via a callback.
     * This allows the UI thread to avoid blocking during database operations.
     *
     * @param song     The Song object to be inserted.
     * @param callback The callback to notify once the insertion is complete.
     */
    public void insert(Song song, Callback<Long> callback) {
        executor.execute(() -> {
            // The result is the new row ID returned by Room.
            long result = songDao.insert(song);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The callback is posted to the main thread, so it may update views.
            mainHandler.post(() -> callback.onResult(result));
        });
    }

    /**
     * Callback interface for receiving the songs loaded by {@link #getAllSongs}.
     */
    public interface LoadHomeViewModelCallback<T> {
        void onResult(T result);
    }

    /**
     * Retrieves all songs but those marked DELETED from the database asynchronously and notifies
     * the caller via a callback.
     *
     * @param callback The callback to notify once the songs are retrieved.
     */
    public void getAllSongs(LoadHomeViewModelCallback<List<Song>> callback) {
        executor.execute(() -> {
            List<Song> result = songDao.getAllSongs();
            // Rows kept for the deleted-songs sync are not shown.
            result.removeIf(song -> song.getSyncStatus() == SyncStatus.DELETED);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> callback.onResult(result));
        });
    }

    /**
     * Runs off the main thread, and the caller gets no signal when the update finishes.
     */
    public void updateSong(Song song) {
        executor.execute(() -> {
            // Update the song entity in the database
            songDao.update(song);
        });
    }

    /**
     * Sheets need a valid songID before this call, as the foreign key requires.
     */
    public void insertNoteSheets(List<NoteSheet> noteSheets) {
        executor.execute(() -> {
            songDao.insert(noteSheets);
        });

    }

    /**
     * The song row is kept and marked DELETED instead of removed; only its note sheets and their
     * files go.
     */
    public void deleteSong(Song song) {
        executor.execute(() -> {
            song.setSyncStatus(SyncStatus.DELETED);
            songDao.update(song);

            List<NoteSheet> noteSheets = songDao.getNoteSheetsBySong(song.getLocalID());
            for (NoteSheet noteSheet : noteSheets) {
                try {
                    // A file that cannot be deleted is logged; the note sheet rows go all the same.
                    NoteSheetsUtil.deleteNoteSheet(noteSheet.getLocalFileName());
                } catch (IOException e) {
                    Log.e("SongRepository", "Note sheet file not deleted: " + e.getMessage(), e);
                }
            }
            songDao.deleteNoteSheets(noteSheets);
        });
    }

    public void getNoteSheetFilesBySongID(int songID, Callback<List<String>> callback) {
        executor.execute(() -> {
            List<String> noteSheetFiles = songDao.getNoteSheetFilesBySongID(songID);
            // Unlike the other callbacks, this one runs on the background thread, not the main
            // thread.
            callback.onResult(noteSheetFiles);
        });
    }


}
