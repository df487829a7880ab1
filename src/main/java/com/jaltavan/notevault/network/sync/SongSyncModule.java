package com.jaltavan.notevault.network.sync;

import android.content.Context;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongRepository;
import com.jaltavan.notevault.data.repositories.SongSyncRepository;
import com.jaltavan.notevault.network.sync.models.BatchCreateResponse;
import com.jaltavan.notevault.network.sync.models.FetchResponse;
import com.jaltavan.notevault.network.sync.models.UploadResponse;
import com.jaltavan.notevault.ui.gallery.GalleryViewModel;
import com.jaltavan.notevault.utils.NoteSheetsUtil;
import com.jaltavan.notevault.utils.Tupel;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Coordinates all song synchronization tasks between local and remote data sources.
 * Manages batch creation, modification, deletion, remote fetching, and note sheet handling.
 */
public class SongSyncModule {

    private GalleryViewModel syncViewModel;

    private SongRepository songRepository;
    private SongSyncRepository songSyncRepository;
    private SongSyncService songSyncService;
    private Context context;

    /**
     * Constructs the sync module with the necessary repositories and services.
     *
     * @param context       the context
     * @param syncViewModel the view model to report completion events to
     */
    public SongSyncModule(Context context, GalleryViewModel syncViewModel) {
        this.songRepository = new SongRepository(context);
        this.songSyncRepository = new SongSyncRepository(context);
        this.songSyncService = new SongSyncService(context);
        this.syncViewModel = syncViewModel;
        this.context = context;
    }

    /**
     * Synchronizes newly created songs with the server.
     * Loads new songs from local DB and sends them via the sync service.
     */
    public void syncCreatedSongs() {
        songSyncRepository.loadCreatedSongs(result -> {
            songSyncService.syncCreatedSongs(result, response -> {
                // Songs are marked synced from the server response before their sheets upload,
                // because each upload is tied to the server ID taken from that response.
                songSyncRepository.markCreatedSongsAsSynced(response);

                // If the response lists no created songs, no sheet upload would start, and that
                // path reports completion only from its callback. So completion is reported
                // directly here.
                if (response.getCreateResponses().isEmpty()) {
                    syncViewModel.finishCreateSongSyncing();
                } else {
                    uploadCreatedNoteSheets(result, response);
                }
            });
        });
    }

    /**
     * Loads and uploads associated note sheets for successfully created songs.
     *
     * @param result   the local songs that were created
     * @param response the server response with server-assigned IDs
     */
    public void uploadCreatedNoteSheets(List<Song> result, BatchCreateResponse response) {
        songSyncRepository.loadCreatedNoteSheets(noteSheets -> {
            // The service pairs sheets with created songs by local ID. Completion is reported only
            // from this upload callback.
            songSyncService.uploadNoteSheetsOfCreatedSongs(noteSheets, response, uploadResponses -> {
                songSyncRepository.markCreatedNoteSheetsAsSynced(uploadResponses);
                syncViewModel.finishCreateSongSyncing();
            });
        });
    }

    /**
     * Synchronizes modified songs with the server and then uploads modified note sheets.
     */
    public void syncModifiedSongs() {
        songSyncRepository.loadModifiedSongs(result -> {
            songSyncService.syncModifiedSongs(result, response -> {
                // Sheet uploads start only after the song batch has been marked synced, so song
                // changes always reach the server before sheet changes.
                songSyncRepository.markModifiedSongsAsSynced(response, songs -> uploadModifiedNoteSheets());
            });
        });
    }

    /**
     * Uploads locally modified note sheets to the server.
     */
    public void uploadModifiedNoteSheets() {
        songSyncRepository.loadModifiedNoteSheets(modifiedNoteSheets -> {
            // An empty list has to finish here. The service loops over the sheets, so it would
            // make no call and its callback would never run.
            if (modifiedNoteSheets.isEmpty()) {
                syncViewModel.finishModifiedSongSyncing();
            } else {
                songSyncService.uploadModifiedNoteSheets(modifiedNoteSheets, new SongSyncService.UploadNoteSheetCallback() {
                    @Override
                    public void finishUploadNoteSheets(List<UploadResponse> uploadResponses) {
                        songSyncRepository.markModifiedNoteSheetsAsSynced(uploadResponses);

                        syncViewModel.finishModifiedSongSyncing();

                    }
                });
            }
        });
    }

    /**
     * Synchronizes deleted songs by informing the server about the deletions.
     */
    public void syncDeletedSongs() {
        songSyncRepository.loadDeletedSongs(result -> {
            songSyncService.syncDeletedSong(result, (remoteDeletedSongs, localDeletedSongs) -> {
                songSyncRepository.markDeletedSongsAsSynced(remoteDeletedSongs, localDeletedSongs);

                syncViewModel.finishDeleteSongSyncing();
            });
        });
    }

    /**
     * Fetches songs that have been modified remotely within the last 35 days.
     */
    public void fetchRemoteModifiedSongs() {
        // The window always starts 35 days before now rather than at a stored sync time, so each
        // run asks again for changes that earlier runs already pulled.
        LocalDateTime lastSync = LocalDateTime.now().minusDays(35);
        songSyncService.fetchRemoteModifiedSongs(lastSync, new SongSyncRepository.LoadDataCallback<FetchResponse>() {
            @Override
            public void onResult(FetchResponse result) {
                songSyncRepository.markSongsAsRemotelyModified(result.getServerIDs(), createdSongs -> {
                    getRemotelyModifiedSongData(createdSongs);
                });
            }
        });
    }

    /**
     * Fetches detailed data for remotely created or modified songs and saves them locally.
     *
     * @param freshlyCreatedSongs the songs that were created or marked as modified
     */
    public void getRemotelyModifiedSongData(List<Song> freshlyCreatedSongs) {
        songSyncRepository.loadRemotelyModifiedSongs(songs -> {
            // Merges the songs handed back by the repository into the loaded list, matched by
            // server ID, so each server ID is requested only once. Every loaded song needs a
            // non-null server ID for the equals call, and the loaded list must accept additions.
            for (Song song : freshlyCreatedSongs) {
                boolean freshlyCreatedSongFound = false;
                for (Song songFound : songs) {

                    if (songFound.getServerID().equals(song.getServerID())) {
                        freshlyCreatedSongFound = true;
                        break;
                    }
                }
                if (!freshlyCreatedSongFound) {
                    songs.add(song);
                }
            }

            // An empty list has to finish here. The service sends one request per song and calls
            // back only after responses arrive, so with no songs it would never call back and
            // fetching would never end.
            if (songs.isEmpty()) {
                syncViewModel.finishFetching();
            } else {
                songSyncService.getRemotelyModifiedSongData(songs, songModels -> {
                    if (songModels.isEmpty()) {
                        syncViewModel.finishFetching();
                    } else {
                        songSyncRepository.saveRemoteSongs(songModels, noteSheets -> {
                            downloadNoteSheets(noteSheets);
                        });
                    }
                });
            }
        });
    }

    /**
     * Downloads the given note sheets from the server and stores them locally.
     *
     * @param noteSheets the list of note sheets to download
     */
    public void downloadNoteSheets(List<NoteSheet> noteSheets) {
        for (NoteSheet noteSheet : noteSheets) {
            songSyncService.downloadNoteSheet(noteSheet, responseBody -> {
                // The image is saved under the app's files directory, and the stored row is looked
                // up by the sheet's server file name.
                Tupel<String, String> fileInformation = NoteSheetsUtil.saveImageFromServer(responseBody, context.getFilesDir());

                songSyncRepository.saveUpdatedNoteSheet(noteSheet.getServerFileName(), fileInformation.getValue00(), fileInformation.getValue01());
            });
        }

        // This runs as soon as every download has been enqueued, before any image has been saved.
        // The per-sheet callbacks complete later on their own.
        syncViewModel.finishFetching();
    }

    /**
     * Callback interface for song creation sync results.
     */
    public interface FinishSongCreateSyncingCallback {
        void finishSongSyncing(BatchCreateResponse response);
    }

    /**
     * Callback interface for generic song sync results.
     *
     * @param <T> the response type returned from the sync operation
     */
    public interface FinishSongSyncingCallback<T> {
        void finishSongSyncing(T response);
    }
}
