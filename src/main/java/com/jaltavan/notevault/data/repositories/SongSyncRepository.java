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
import com.jaltavan.notevault.network.sync.models.BatchCreateResponse;
import com.jaltavan.notevault.network.sync.models.CreateResponse;
import com.jaltavan.notevault.network.sync.models.RemotelyModifiedNoteSheetModel;
import com.jaltavan.notevault.network.sync.models.SongModel;
import com.jaltavan.notevault.network.sync.models.SongModifyBatchResponse;
import com.jaltavan.notevault.network.sync.models.SongModifyResponse;
import com.jaltavan.notevault.network.sync.models.UploadResponse;
import com.jaltavan.notevault.utils.NoteSheetsUtil;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Keeps the local song and note-sheet tables in step with the server through SyncStatus. Every
 * public method runs its work on one background thread, in the order of the calls.
 */
public class SongSyncRepository {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SongDao songDao;
    /**
     * Load methods deliver results on the main thread. markSongsAsRemotelyModified calls it on its
     * background thread instead.
     */
    public interface LoadDataCallback<T> {
        void onResult(T data);
    }

    public SongSyncRepository(Context context) {
        MusicDatabase database = MusicDatabase.getDatabase(context);
        songDao = database.getSongTable();
    }

    public void loadCreatedSongs(LoadDataCallback<List<Song>> callback) {
        executor.execute(() -> {
            // Retrieve songs by created sync status
            List<Song> createdSongs = songDao.getSongsBySyncStatus(SyncStatus.CREATED);

            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(createdSongs));
        });
    }

    /**
     * Each modified song maps to all of its note sheets, whatever their own sync status.
     */
    public void loadModifiedSongs(LoadDataCallback<Map<Song, List<NoteSheet>>> callback) {
        executor.execute(() -> {
            Map<Song, List<NoteSheet>> result = new HashMap<>();
            List<Song> modifiedSongs = songDao.getSongsBySyncStatus(SyncStatus.MODIFIED);
            for (Song song: modifiedSongs) {
                List<NoteSheet> noteSheets = songDao.getNoteSheetsBySong(song.getLocalID());
                result.put(song, noteSheets);
            }

            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(result));
        });
    }

    public void loadDeletedSongs(LoadDataCallback<List<Song>> callback){
        executor.execute(() ->{
            List<Song> deletedSongs = songDao.getSongsBySyncStatus(SyncStatus.DELETED);

            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(deletedSongs));
        });
    }


    /**
     * Each created song is matched to its response by local ID, which gives it its server ID and
     * marks it synced.
     */
    public void markCreatedSongsAsSynced(BatchCreateResponse createdSongs){

        executor.execute(() ->{
            List<Integer> localIDs = createdSongs.getCreateResponses().stream()
                    .map(CreateResponse::getLocalID)
                    .collect(Collectors.toList());

            List<Song> requestedSongs = songDao.getSongsByLocalIDs(localIDs);

            for (Song song: requestedSongs) {
                song.setSyncTime(LocalDateTime.now());
                song.setSyncStatus(SyncStatus.SYNCED);
                // Loop through createdSongs and set the serverID
                for (CreateResponse createResponse : createdSongs.getCreateResponses()) {
                    if (createResponse.getLocalID() == song.getLocalID()) {
                        song.setServerID(createResponse.getServerID());
                        break; // Exit loop once the match is found
                    }
                }
            }

            songDao.updateSongs(requestedSongs);
        });
    }

    /**
     * Changes only the given objects. Nothing is written to the database here.
     */
    public void markSongsAsSynced(List<Song> songs){
        for (Song song: songs) {
            song.setSyncStatus(SyncStatus.SYNCED);
        }
    }

    /**
     * Besides marking songs synced, flags the note sheets the server lists as outdated as
     * MODIFIED, so loadModifiedNoteSheets picks them up once the callback runs on the main thread.
     */
    public void markModifiedSongsAsSynced(SongModifyBatchResponse modifyBatchResponse, LoadDataCallback<List<Song>> callback){
        executor.execute(()-> {
            List<String> serverIDs = modifyBatchResponse.getModifiedServerObjects().stream()
                    .map(SongModifyResponse::getServerID)
                    .collect(Collectors.toList());

            List<Song> requestedSongs = songDao.getSongsByServerIDs(serverIDs);

            for (Song song : requestedSongs) {
                song.setSyncStatus(SyncStatus.SYNCED);
                song.setSyncTime(LocalDateTime.now());
                for (SongModifyResponse modifyResponse : modifyBatchResponse.getModifiedServerObjects()) {
                    if (modifyResponse.getServerID().equals(song.getServerID())) {
                        List<NoteSheet> outdatedNoteSheets = songDao.getNoteSheetsByServerFileNames(modifyResponse.getOutdated_note_sheets());
                        for (NoteSheet noteSheet: outdatedNoteSheets) {
                            noteSheet.setSyncStatus(SyncStatus.MODIFIED);
                        }
                        songDao.updateNoteSheets(outdatedNoteSheets);
                    }
                }
            }
            songDao.updateSongs(requestedSongs);
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(requestedSongs));
        });
    }

    /**
     * Remote deletions are matched by server ID and local ones by local ID. The two deletes run in
     * this order on one thread.
     */
    public void markDeletedSongsAsSynced(List<String> remoteDeletedSongs, List<Integer> localDeletedSongs){
        executor.execute(() ->{
            songDao.deleteSongsByServerIDs(remoteDeletedSongs);
            songDao.deleteSongsByLocalIDs(localDeletedSongs);
        });
    }

    /**
     * Returns every note sheet with CREATED status, with no filter by song.
     */
    public void loadCreatedNoteSheets(LoadDataCallback<List<NoteSheet>> callback){
        executor.execute(()-> {
            List<NoteSheet> noteSheets = songDao.getNoteSheetsBySyncStatus(SyncStatus.CREATED);

            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(noteSheets));
        });
    }

    /**
     * Upload responses carry the server song ID, so note sheets are found through the songs' local
     * IDs.
     */
    public void markCreatedNoteSheetsAsSynced(List<UploadResponse> uploadResponses) {
        executor.execute(() -> {

            List<String> serverSongIDs = uploadResponses.stream().map(UploadResponse::getServerID).collect(Collectors.toList());

            // Retrieve Local Song IDs
            List<Integer> localSongIDs = songDao.getLocalSongIDsByServerIDs(serverSongIDs);

            // Retrieve Note Sheets based on Local Song IDs
            List<NoteSheet> uploadedNoteSheets = songDao.getNoteSheetsBySongIDs(localSongIDs);

            // Update each NoteSheet with the matching server file name and set as synced
            for (UploadResponse uploadResponse : uploadResponses) {
                // Matching uses only the file-name part of the local path, e.g. "/x/y/a.pdf"
                // matches "a.pdf". The first sheet with that name wins. Sheets that match no
                // response are still written back with their status unchanged.
                for(NoteSheet noteSheet : uploadedNoteSheets) {
                    // Check if the local filenames match
                    if (new File(noteSheet.getLocalFileName()).getName().equals(uploadResponse.getLocalFile())) {
                        // Update the noteSheet with the server file name and set as synced
                        noteSheet.setServerFileName(uploadResponse.getServerFile());
                        noteSheet.setSyncStatus(SyncStatus.SYNCED);
                        break; // Break inner loop once the matching note sheet is found
                    }
                }
            }
            // Bulk update the modified NoteSheets
            songDao.updateNoteSheets(uploadedNoteSheets);

        });
    }


    public void loadModifiedNoteSheets(LoadDataCallback<List<NoteSheet>> callback) {
        executor.execute(()-> {
            List<NoteSheet> noteSheets = songDao.getNoteSheetsBySyncStatus(SyncStatus.MODIFIED);

            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(noteSheets));
        });

    }

    /**
     * Note sheets are looked up by the server file name returned for each upload.
     */
    public void markModifiedNoteSheetsAsSynced(List<UploadResponse> uploadResponses) {

        executor.execute(()-> {
            List<String> serverFileNames = uploadResponses.stream().map(UploadResponse::getServerFile).collect(Collectors.toList());
            List<NoteSheet> noteSheets = songDao.getNoteSheetsByServerFileNames(serverFileNames);
            for (NoteSheet noteSheet : noteSheets) {
                noteSheet.setSyncStatus(SyncStatus.SYNCED);
            }
            songDao.updateNoteSheets(noteSheets);
        });
    }

    /**
     * Marks known synced songs REMOTE_MODIFIED and inserts a new Song for each server ID that has
     * no local row. A song with a local change that is not synced yet keeps it. The callback
     * receives only the inserted songs, on the executor thread, after both writes.
     */
    public void markSongsAsRemotelyModified(List<String> serverIDs, LoadDataCallback<List<Song>> callback) {

        executor.execute(()-> {
            List<Song> songs = songDao.getSongsByServerIDs(serverIDs);
            List<Song> createdSongs = new ArrayList<>();

            for(Song song:songs){
                if(song.getSyncStatus() == SyncStatus.SYNCED)
                    song.setSyncStatus(SyncStatus.REMOTE_MODIFIED);
            }

            // Songs not yet known locally are created from their server ID
            for(String serverID:serverIDs){
                boolean foundServerSong = false;
                for(Song song: songs){
                    if(song.getServerID().equals(serverID)){
                        foundServerSong = true;
                        break;
                    }
                }

                // A server ID listed twice and unknown locally yields two new songs.
                if(!foundServerSong){
                    Song song = new Song(serverID);
                    createdSongs.add(song);
                }
            }

            songDao.updateSongs(songs);
            songDao.insertSongs(createdSongs);
            callback.onResult(createdSongs);
        });


    }

    public void loadRemotelyModifiedSongs(LoadDataCallback<List<Song>> callback) {
        executor.execute(()-> {
            List<Song> songs = songDao.getSongsBySyncStatus(SyncStatus.REMOTE_MODIFIED);
            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(songs));

        });
    }

    /**
     * Applies server song data to the local tables. The callback receives, on the main thread, the
     * note sheets whose files still need downloading: sheets whose hash differs from the server's,
     * plus sheets that exist only remotely.
     */
    public void saveRemoteSongs(List<SongModel> remoteSongs, LoadDataCallback<List<NoteSheet>> callback) {
        executor.execute(()-> {
            List<String> serverIDs = remoteSongs.stream().map(SongModel::getServerID).collect(Collectors.toList());
            List<Song> songs = songDao.getSongsByServerIDs(serverIDs);
            List<Integer> localSongIDs = songDao.getLocalSongIDsByServerIDs(serverIDs);
            List<NoteSheet> noteSheets = songDao.getNoteSheetsBySongIDs(localSongIDs);
            List<NoteSheet> outdatedNoteSheets = new ArrayList<>();
            List<NoteSheet> onlyRemoteNoteSheets = new ArrayList<>();
            for (SongModel songModel: remoteSongs){
                boolean found = false;
                for(Song song:songs){
                    // A match with isDeleted removes the song, its note-sheet rows and their files
                    // instead of updating it.
                    if(song.getServerID().equals(songModel.getServerID())){
                        found = true;

                        if (!songModel.isDeleted()) {
                            song.setSyncStatus(SyncStatus.SYNCED);
                            song.setSyncTime(LocalDateTime.now());
                            song.setTitle(songModel.getTitle());
                            song.setComposer(songModel.getComposer());
                            song.setGenre(songModel.getGenre());
                            song.setYear(songModel.getYear());

                            // Now Sync note sheets.
                            for (RemotelyModifiedNoteSheetModel remoteNoteSheet : songModel.getNote_sheets()) {
                                boolean foundNoteSheet = false;
                                // Loop for checking if note sheet exists in db.
                                if (!noteSheets.isEmpty()) {
                                    for (NoteSheet noteSheet : noteSheets) {
                                        if (remoteNoteSheet.getServer_filename().equals(noteSheet.getServerFileName())) {
                                            foundNoteSheet = true;

                                            // A match with an equal hash is left untouched and is
                                            // not reported as outdated.
                                            if (!remoteNoteSheet.getHash().equals(noteSheet.getHash())) {
                                                outdatedNoteSheets.add(noteSheet);
                                                break;
                                            }
                                        }
                                    }
                                    if (!foundNoteSheet) {
                                        NoteSheet noteSheet = new NoteSheet(song.getLocalID(), remoteNoteSheet.getFilename(), remoteNoteSheet.getServer_filename(), null);
                                        onlyRemoteNoteSheets.add(noteSheet);
                                        outdatedNoteSheets.add(noteSheet);
                                    }

                                } else {
                                    NoteSheet noteSheet = new NoteSheet(song.getLocalID(), remoteNoteSheet.getFilename(), remoteNoteSheet.getServer_filename(), null);
                                    onlyRemoteNoteSheets.add(noteSheet);
                                    outdatedNoteSheets.add(noteSheet);
                                }

                            }
                        }
                        else{
                            // remove song and its note sheets
                            removeSong(song);
                        }
                    }
                }
                // A server ID with no local row becomes a new song. Its ID links its note sheets,
                // which are all still to be downloaded.
                if(!found){
                    Song song = new Song(songModel);
                    song.setLocalID(Math.toIntExact(songDao.insert(song)));
                    for (RemotelyModifiedNoteSheetModel remoteNoteSheet : songModel.getNote_sheets()) {
                        NoteSheet noteSheet = new NoteSheet(song.getLocalID(), remoteNoteSheet.getFilename(), remoteNoteSheet.getServer_filename(), null);
                        onlyRemoteNoteSheets.add(noteSheet);
                        outdatedNoteSheets.add(noteSheet);
                    }
                }
            }

            songDao.updateSongs(songs);
            songDao.insert(onlyRemoteNoteSheets);
            // Create a handler for the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Post the result to the main thread
            mainHandler.post(() -> callback.onResult(outdatedNoteSheets));


        });
    }

    /**
     * Runs on the caller's thread and is only called from inside the saveRemoteSongs task. Files
     * are deleted before any rows. A file that cannot be deleted is logged, and the rows go all
     * the same.
     */
    private void removeSong(Song song) {
        List<NoteSheet> noteSheets = songDao.getNoteSheetsBySong(song.getLocalID());
        for(NoteSheet noteSheet: noteSheets){
            try {
                NoteSheetsUtil.deleteNoteSheet(noteSheet.getLocalFileName());
            } catch (IOException e) {
                Log.e("SongSyncRepository", "Note sheet file not deleted: " + e.getMessage(), e);
            }
        }
        songDao.deleteNoteSheets(noteSheets);
        songDao.deleteSong(song);
    }

    /**
     * Expects a row to exist for serverFileName. Without one, noteSheet is null and the task fails
     * before updating.
     */
    public void saveUpdatedNoteSheet(String serverFileName, String localFileName, String hash) {
        executor.execute(()-> {
           // Get the note sheet based on server filename
           NoteSheet noteSheet = songDao.getNoteSheetByServerFileName(serverFileName);
           // Set the hash and local filename
           noteSheet.setHash(hash);
           noteSheet.setLocalFileName(localFileName);
           // Update the note sheet.
           songDao.updateNoteSheet(noteSheet);
        });
    }
}
