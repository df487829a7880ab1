package com.jaltavan.notevault.network.sync;

import com.jaltavan.notevault.network.sync.models.AIRecognizedSong;
import com.jaltavan.notevault.network.sync.models.BatchCreateResponse;
import com.jaltavan.notevault.network.sync.models.BatchModifyResponse;
import com.jaltavan.notevault.network.sync.models.FetchResponse;
import com.jaltavan.notevault.network.sync.models.SongBatchDeleteRequest;
import com.jaltavan.notevault.network.sync.models.SongCreateBatchRequest;
import com.jaltavan.notevault.network.sync.models.SongModel;
import com.jaltavan.notevault.network.sync.models.SongModifyBatchRequest;
import com.jaltavan.notevault.network.sync.models.SongModifyBatchResponse;
import com.jaltavan.notevault.network.sync.models.UploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit interface for synchronizing songs and note sheets with the remote server.
 * Includes endpoints for creating, modifying, deleting, uploading, fetching, and AI title recognition.
 */
public interface SongSyncAPI {

    // -------------------- Batch Song Actions --------------------

    /**
     * Synchronizes newly created songs in batch.
     *
     * @param request batch of song creation requests
     * @return the batch creation response
     */
    @POST("/sync/songs/create")
    Call<BatchCreateResponse> syncCreatedSongs(@Body SongCreateBatchRequest request);

    /**
     * Synchronizes modified songs in batch.
     *
     * @param request batch of song modification requests
     * @return the batch modification response
     */
    @POST("/sync/songs/modify")
    Call<SongModifyBatchResponse> syncModifiedSongs(@Body SongModifyBatchRequest request);

    /**
     * Synchronizes deleted songs in batch.
     *
     * @param request batch of song deletion requests
     * @return the batch deletion response
     */
    @POST("/sync/songs/delete")
    Call<BatchModifyResponse> syncDeletedSongs(@Body SongBatchDeleteRequest request);

    // -------------------- NoteSheet Upload --------------------

    /**
     * Uploads a new note sheet image linked to a server ID.
     *
     * @param serverID  the server ID of the associated song
     * @param filename  the original file name
     * @param imageFile the note sheet image file
     * @return the upload response
     */
    @Multipart
    @POST("/sync/songs/note_sheet/upload")
    Call<UploadResponse> uploadNoteSheet(
            @Part("serverID") RequestBody serverID,
            @Part("fileName") RequestBody filename,
            @Part MultipartBody.Part imageFile
    );

    /**
     * Updates an existing note sheet on the server.
     *
     * @param serverFilename the name of the existing file on the server
     * @param imageFile      the updated image file
     * @return the upload response
     */
    @Multipart
    @POST("/sync/songs/note_sheet/update")
    Call<UploadResponse> updateNoteSheet(
            @Part("server_filename") RequestBody serverFilename,
            @Part MultipartBody.Part imageFile
    );

    // -------------------- Downloads --------------------

    /**
     * Downloads a note sheet image from the server.
     *
     * @param fileName the server-side file name
     * @return the binary image data
     */
    @GET("/sync/songs/get/notesheet/")
    Call<ResponseBody> downloadNotesheet(@Query("server_filename") String fileName);

    // -------------------- Fetch Updates --------------------

    /**
     * Fetches songs that were modified remotely after the given timestamp.
     *
     * @param timeStamp the last sync time (ISO local date-time format)
     * @return response containing the server IDs of updated songs
     */
    @GET("/sync/songs/fetch")
    Call<FetchResponse> fetchRemoteModifiedSongs(@Query("last_client_sync") String timeStamp);

    /**
     * Fetches the data of a specific song using its server ID.
     *
     * @param songID the server ID of the song
     * @return the song data from the server
     */
    @GET("/sync/songs/get/")
    Call<SongModel> fetchRemotelyModifiedSongData(@Query("songID") String songID);

    // -------------------- AI-Based Title Recognition --------------------

    /**
     * Sends a note sheet image to the server to recognize the song title using AI.
     *
     * @param image the image file of a note sheet
     * @return the recognized song data
     */
    @Multipart
    @POST("/ai/regognize/title")
    Call<AIRecognizedSong> recognizeTitle(@Part MultipartBody.Part image);
}
