package com.jaltavan.notevault.network.sync;

import android.content.Context;
import android.util.Log;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongSyncRepository;
import com.jaltavan.notevault.network.NetworkModule;
import com.jaltavan.notevault.network.sync.models.AIRecognizedSong;
import com.jaltavan.notevault.network.sync.models.BatchCreateResponse;
import com.jaltavan.notevault.network.sync.models.BatchModifyResponse;
import com.jaltavan.notevault.network.sync.models.CreateResponse;
import com.jaltavan.notevault.network.sync.models.FetchResponse;
import com.jaltavan.notevault.network.sync.models.SongBatchDeleteRequest;
import com.jaltavan.notevault.network.sync.models.SongCreateBatchRequest;
import com.jaltavan.notevault.network.sync.models.SongCreateRequest;
import com.jaltavan.notevault.network.sync.models.SongModel;
import com.jaltavan.notevault.network.sync.models.SongModifyBatchRequest;
import com.jaltavan.notevault.network.sync.models.SongModifyBatchResponse;
import com.jaltavan.notevault.network.sync.models.SongModifyRequest;
import com.jaltavan.notevault.network.sync.models.UploadResponse;
import com.jaltavan.notevault.ui.gallery.GalleryViewModel;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Service class for handling song-related synchronization tasks with the remote server.
 * Supports creating, modifying, deleting, fetching, and uploading song data and note sheets.
 */
public class SongSyncService {

    private final SongSyncAPI songSyncAPI;

    private GalleryViewModel syncStatusViewModel;

    /**
     * Initializes the service and sets up the Retrofit instance.
     *
     * @param context context for initializing network components
     */
    public SongSyncService(Context context) {
        // The API proxy is created per service instance from the Retrofit instance that
        // NetworkModule provides for this context.
        Retrofit retrofit = NetworkModule.getRetrofitInstance(context);
        songSyncAPI = retrofit.create(SongSyncAPI.class);
    }

    /**
     * Sends a batch of created songs to the server.
     *
     * @param songs    the list of songs to be created
     * @param callback callback invoked with the server batch response
     */
    public void syncCreatedSongs(List<Song> songs, SongSyncModule.FinishSongCreateSyncingCallback callback) {
        // Each song becomes one entry of a single batch, so all created songs are sent in one
        // call.
        List<SongCreateRequest> songCreateRequests = new ArrayList<>();

        for (Song song : songs) {
            SongCreateRequest songCreateRequest = new SongCreateRequest(song);
            songCreateRequests.add(songCreateRequest);
        }

        SongCreateBatchRequest request = new SongCreateBatchRequest(songCreateRequests);

        songSyncAPI.syncCreatedSongs(request).enqueue(new Callback<BatchCreateResponse>() {
            @Override
            public void onResponse(Call<BatchCreateResponse> call, Response<BatchCreateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.finishSongSyncing(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<BatchCreateResponse> call, Throwable t) {
                // Nothing was created on the server: an empty response marks no song and ends the
                // sync.
                Log.e("SongSyncService", "Create failed: " + t.getMessage(), t);
                BatchCreateResponse nothingCreated = new BatchCreateResponse();
                nothingCreated.setCreateResponses(new ArrayList<>());
                callback.finishSongSyncing(nothingCreated);
            }
        });
    }

    /**
     * Uploads note sheet images of songs that were just created on the server.
     *
     * @param noteSheets    list of local note sheet files
     * @param songResponses response from the server containing server IDs of created songs
     * @param callback      callback invoked with upload results
     */
    public void uploadNoteSheetsOfCreatedSongs(List<NoteSheet> noteSheets, BatchCreateResponse songResponses, UploadNoteSheetCallback callback) {
        List<UploadResponse> uploadResponses = new ArrayList<>();
        // Only the sheets of songs in the response are uploaded. The callback runs once each of
        // them has answered, with the uploads that succeeded, and at once when there is none.
        long uploads = noteSheets.stream().filter(noteSheet -> songResponses.getCreateResponses().stream()
                .anyMatch(songResponse -> songResponse.getLocalID() == noteSheet.getSongID())).count();
        int[] answered = {0};
        if (uploads == 0) {
            callback.finishUploadNoteSheets(uploadResponses);
        }

        for (CreateResponse songResponse : songResponses.getCreateResponses()) {
            for (NoteSheet noteSheet : noteSheets) {
                // Each sheet is paired with a created song through its local ID. The server ID
                // from that response entry links the upload to the song on the server.
                if (noteSheet.getSongID() == songResponse.getLocalID()) {
                    File file = new File(noteSheet.getLocalFileName());

                    // The fileName part carries only the file's own name, while the form-data
                    // filename of the image part is the full local path.
                    RequestBody serverID = RequestBody.create(MediaType.parse("text/plain"), songResponse.getServerID());
                    RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/**"), new File(noteSheet.getLocalFileName()));
                    MultipartBody.Part body = MultipartBody.Part.createFormData("image", noteSheet.getLocalFileName(), requestFile);

                    songSyncAPI.uploadNoteSheet(serverID, filename, body).enqueue(new Callback<UploadResponse>() {
                        @Override
                        public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                uploadResponses.add(response.body());
                            }
                            if (++answered[0] == uploads) {
                                callback.finishUploadNoteSheets(uploadResponses);
                            }
                        }

                        @Override
                        public void onFailure(Call<UploadResponse> call, Throwable throwable) {
                            Log.e("SongSyncService", "Upload failed: " + throwable.getMessage(), throwable);
                            if (++answered[0] == uploads) {
                                callback.finishUploadNoteSheets(uploadResponses);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends modified songs and associated note sheets to the server.
     *
     * @param songs    map of modified songs and their corresponding note sheets
     * @param callback callback invoked with the batch modification result
     */
    public void syncModifiedSongs(Map<Song, List<NoteSheet>> songs, SongSyncModule.FinishSongSyncingCallback<SongModifyBatchResponse> callback) {
        List<SongModifyRequest> songModifyRequests = new ArrayList<>();

        // Each modified song travels in one request entry together with its note sheet list.
        for (Map.Entry<Song, List<NoteSheet>> entry : songs.entrySet()) {
            SongModifyRequest songModifyRequest = new SongModifyRequest(entry.getKey(), entry.getValue());
            songModifyRequests.add(songModifyRequest);
        }

        SongModifyBatchRequest request = new SongModifyBatchRequest(songModifyRequests);

        songSyncAPI.syncModifiedSongs(request).enqueue(new Callback<SongModifyBatchResponse>() {
            @Override
            public void onResponse(Call<SongModifyBatchResponse> call, Response<SongModifyBatchResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.finishSongSyncing(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SongModifyBatchResponse> call, Throwable throwable) {
                // No song was modified on the server: an empty response marks none as synced.
                Log.e("SongSyncService", "Modify failed: " + throwable.getMessage(), throwable);
                SongModifyBatchResponse nothingModified = new SongModifyBatchResponse();
                nothingModified.setModifiedServerObjects(new ArrayList<>());
                callback.finishSongSyncing(nothingModified);
            }
        });
    }

    /**
     * Deletes songs from the server that were deleted locally.
     * Songs without a server ID are collected separately as deleted but never synced.
     *
     * @param songs    list of songs flagged as deleted
     * @param callback callback invoked with the deleted server IDs and the unsynced local IDs
     */
    public void syncDeletedSong(List<Song> songs, SyncDeletedSongsCallback callback) {
        List<String> serverIDList = new ArrayList<>();
        List<Integer> deletedNotSyncedSongs = new ArrayList<>();

        for (Song song : songs) {
            // A song without a server ID never reached the server, so it is reported back by local
            // ID instead of being sent for deletion.
            if (song.getServerID() == null) {
                deletedNotSyncedSongs.add(song.getLocalID());
            } else {
                serverIDList.add(song.getServerID());
            }
        }

        // The request is sent even when every song was local-only. The local IDs are handed back
        // also when that call fails or returns an error status, then with no server ID.
        SongBatchDeleteRequest request = new SongBatchDeleteRequest(serverIDList);

        songSyncAPI.syncDeletedSongs(request).enqueue(new Callback<BatchModifyResponse>() {
            @Override
            public void onResponse(Call<BatchModifyResponse> call, Response<BatchModifyResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.finishSongSyncing(response.body().getModifiedServerObjects(), deletedNotSyncedSongs);
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<BatchModifyResponse> call, Throwable throwable) {
                Log.e("SongSyncService", "Delete failed: " + throwable.getMessage(), throwable);
                callback.finishSongSyncing(new ArrayList<>(), deletedNotSyncedSongs);
            }
        });
    }

    /**
     * Uploads modified note sheet images to the server.
     *
     * @param modifiedNoteSheets list of modified note sheets
     * @param callback           callback invoked with the result of the uploads
     */
    public void uploadModifiedNoteSheets(List<NoteSheet> modifiedNoteSheets, UploadNoteSheetCallback callback) {
        List<UploadResponse> uploadResponses = new ArrayList<>();
        int[] answered = {0};

        for (NoteSheet noteSheet : modifiedNoteSheets) {
            // The server file name tells the server which existing image the new upload replaces.
            RequestBody server_file_name = RequestBody.create(MediaType.parse("text/plain"), noteSheet.getServerFileName());

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/**"), new File(noteSheet.getLocalFileName()));
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", noteSheet.getLocalFileName(), requestFile);

            songSyncAPI.updateNoteSheet(server_file_name, body).enqueue(new Callback<UploadResponse>() {
                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        uploadResponses.add(response.body());
                    } else {
                        Log.d("SongSyncService", "Something went wrong");
                    }
                    // This uses the same completion rule as for created sheets. The callback fires
                    // once every modified sheet has answered, with the uploads that succeeded.
                    if (++answered[0] == modifiedNoteSheets.size()) {
                        callback.finishUploadNoteSheets(uploadResponses);
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable throwable) {
                    Log.e("SongSyncService", "Upload failed: " + throwable.getMessage(), throwable);
                    if (++answered[0] == modifiedNoteSheets.size()) {
                        callback.finishUploadNoteSheets(uploadResponses);
                    }
                }
            });
        }
    }

    /**
     * Fetches songs that have been modified remotely since the given time.
     *
     * @param lastClientSync timestamp of the last client-side sync
     * @param callback       callback invoked with the fetch response
     */
    public void fetchRemoteModifiedSongs(LocalDateTime lastClientSync, SongSyncRepository.LoadDataCallback<FetchResponse> callback) {
        // ISO_LOCAL_DATE_TIME joins date and time with 'T' and writes no zone offset. It adds
        // fractional seconds only when they are nonzero, so the server receives the device's local
        // time with no zone attached.
        String formattedTime = lastClientSync.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

        songSyncAPI.fetchRemoteModifiedSongs(formattedTime).enqueue(new Callback<FetchResponse>() {
            @Override
            public void onResponse(Call<FetchResponse> call, Response<FetchResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                } else {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<FetchResponse> call, Throwable throwable) {
                // No change is known: an empty response lets the fetch end.
                Log.d("SongSyncService", "Fetch failed: " + throwable.getMessage(), throwable);
                FetchResponse nothingChanged = new FetchResponse();
                nothingChanged.setServerIDs(new ArrayList<>());
                callback.onResult(nothingChanged);
            }
        });
    }

    /**
     * Fetches detailed song data from the server for the specified remotely modified songs.
     *
     * @param remotelyModifiedSongs songs flagged as remotely modified
     * @param callback              callback invoked with fetched song models
     */
    public void getRemotelyModifiedSongData(List<Song> remotelyModifiedSongs, SongSyncRepository.LoadDataCallback<List<SongModel>> callback) {
        List<SongModel> songModels = new ArrayList<>();
        int[] answered = {0};

        for (Song songOnClient : remotelyModifiedSongs) {
            songSyncAPI.fetchRemotelyModifiedSongData(songOnClient.getServerID()).enqueue(new Callback<SongModel>() {
                @Override
                public void onResponse(Call<SongModel> call, Response<SongModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        songModels.add(response.body());
                    }
                    // One request per song runs in parallel, so models are collected in arrival
                    // order, not input order. The callback fires once every song has answered,
                    // with the models that came. An empty input list makes no request and never
                    // calls back.
                    if (++answered[0] == remotelyModifiedSongs.size()) {
                        callback.onResult(songModels);
                    }
                }

                @Override
                public void onFailure(Call<SongModel> call, Throwable throwable) {
                    Log.d("SongSyncService", "Fetch failed: " + throwable.getMessage(), throwable);
                    if (++answered[0] == remotelyModifiedSongs.size()) {
                        callback.onResult(songModels);
                    }
                }
            });
        }
    }

    /**
     * Downloads the binary content of a specific note sheet from the server.
     *
     * @param noteSheet the note sheet to download
     * @param callback  callback invoked with the file response body
     */
    public void downloadNoteSheet(NoteSheet noteSheet, SongSyncRepository.LoadDataCallback<ResponseBody> callback) {
        // The server file name travels as a query parameter, which Retrofit URL-encodes.
        songSyncAPI.downloadNotesheet(noteSheet.getServerFileName()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResult(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Log.d("SongSyncService", "Download failed: " + throwable.getMessage(), throwable);
            }
        });
    }

    /**
     * Uploads an image to the server for AI-based title recognition.
     *
     * @param firstNoteSheet the local file path of the note sheet
     * @param callback       callback invoked with the recognized song data
     */
    public void recognizeTitle(String firstNoteSheet, RecognizedSongCallback callback) {
        // The image is always labelled image/jpeg, whatever the file's actual format. The local
        // path also serves as the upload's filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), new File(firstNoteSheet));
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", firstNoteSheet, requestFile);

        songSyncAPI.recognizeTitle(body).enqueue(new Callback<AIRecognizedSong>() {
            @Override
            public void onResponse(Call<AIRecognizedSong> call, Response<AIRecognizedSong> response) {
                callback.onRecognizedSong(response.body());
            }

            @Override
            public void onFailure(Call<AIRecognizedSong> call, Throwable throwable) {
                Log.d("SongSyncService", "Recognition failed: " + throwable.getMessage(), throwable);
                callback.onRecognizedSong(null);
            }
        });
    }

    /**
     * Callback for AI title recognition completion; it gets null when nothing was recognised.
     */
    public interface RecognizedSongCallback {
        void onRecognizedSong(AIRecognizedSong aiRecognizedSong);
    }

    /**
     * Callback for song deletion sync completion.
     */
    public interface SyncDeletedSongsCallback {
        void finishSongSyncing(List<String> deletedStringIDList, List<Integer> deletedNotSyncedSongs);
    }

    /**
     * Callback for note sheet upload completion.
     */
    public interface UploadNoteSheetCallback {
        void finishUploadNoteSheets(List<UploadResponse> result);
    }
}
