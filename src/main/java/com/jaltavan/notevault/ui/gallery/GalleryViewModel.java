/*
 * Keeps four Boolean LiveData flags, one each for the created, modified and deleted song syncs and
 * the remote fetch, and forwards start requests to a SongSyncModule. Each start method raises its
 * flag and then calls the module; the matching finish method lowers it. setSongSyncModule must run
 * before any start method, or that start throws a RuntimeException.
 */
package com.jaltavan.notevault.ui.gallery;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jaltavan.notevault.network.sync.SongSyncModule;

public class GalleryViewModel extends ViewModel {

    /**
     * All four flags are set to false in the constructor, so the first value observers receive is
     * false rather than null.
     */
    private final MutableLiveData<Boolean> isCreatedSongSyncing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isModifiedSongSyncing;
    private final MutableLiveData<Boolean> isDeletedSongSyncing;
    private final MutableLiveData<Boolean> isFetchingActive;
    /**
     * Null until setSongSyncModule; GalleryFragment sets it on every view creation.
     */
    private SongSyncModule songSyncModule;

    public GalleryViewModel() {
        // init created songs mutable livedata
        isCreatedSongSyncing.setValue(false);
        // init modified songs mutable livedata
        isModifiedSongSyncing = new MutableLiveData<>();
        isModifiedSongSyncing.setValue(false);
        // init deleted songs mutable livedata
        isDeletedSongSyncing = new MutableLiveData<>();
        isDeletedSongSyncing.setValue(false);
        // init fetching mutable livedata
        isFetchingActive = new MutableLiveData<>();
        isFetchingActive.setValue(false);

    }

    public MutableLiveData<Boolean> getIsCreatedSongSyncing() {
        return isCreatedSongSyncing;
    }

    public void startCreateSongSyncing() {
        if (songSyncModule == null) {
            throw new RuntimeException("SongSyncModule is not initialized");
        }
        // The flag goes up before the module call, so the busy state is already shown when the
        // sync work begins.
        isCreatedSongSyncing.setValue(true);
        songSyncModule.syncCreatedSongs();
    }

    /**
     * setValue is only allowed on the main thread, so this and the other finish methods must be
     * called from it.
     */
    public void finishCreateSongSyncing() {
        isCreatedSongSyncing.setValue(false);
    }

    /**
     * Replacing the module resets no flag, so a flag still true stays true across the swap.
     */
    public void setSongSyncModule(SongSyncModule songSyncModule) {
        this.songSyncModule = songSyncModule;
    }

    public void startModifiedSongSyncing() {
        if (songSyncModule == null) {
            throw new RuntimeException("SongSyncModule is not initialized");
        }
        isModifiedSongSyncing.setValue(true);
        songSyncModule.syncModifiedSongs();
    }

    public MutableLiveData<Boolean> getIsModifiedSongSyncing() {
        return isModifiedSongSyncing;
    }

    public void finishModifiedSongSyncing() {
        this.isModifiedSongSyncing.setValue(false);
    }

    public MutableLiveData<Boolean> getIsDeletedSongSyncing() {
        return isDeletedSongSyncing;
    }

    public void startDeletedSongSyncing() {
        if (songSyncModule == null) {
            throw new RuntimeException("SongSyncModule is not initialized");
        }
        isDeletedSongSyncing.setValue(true);
        songSyncModule.syncDeletedSongs();
    }

    public void finishDeleteSongSyncing() {
        this.isDeletedSongSyncing.setValue(false);
    }

    /**
     * Same guard and ordering as the other start methods, applied to the remote fetch.
     */
    public void startFetchingActive() {
        if (songSyncModule == null) {
            throw new RuntimeException("SongSyncModule is not initialized");
        }
        isFetchingActive.setValue(true);
        songSyncModule.fetchRemoteModifiedSongs();
    }

    public void finishFetching() {
        isFetchingActive.setValue(false);
    }

    public MutableLiveData<Boolean> getIsFetchingActive() {
        return isFetchingActive;
    }
}
