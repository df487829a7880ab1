/*
 * Screen with four button and progress bar pairs that start the created, modified and deleted song
 * syncs and the remote fetch. A click calls the matching start method on GalleryViewModel, which
 * raises a Boolean LiveData flag; observers registered in onCreateView turn a true flag into an
 * animated indeterminate bar and a disabled button, and restore both when the flag goes false. The
 * SongSyncModule is built here with the view model and handed to it, so the view model must be
 * obtained first and the module must be set before any click.
 */
package com.jaltavan.notevault.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltavan.notevault.databinding.FragmentGalleryBinding;
import com.jaltavan.notevault.network.sync.SongSyncModule;

public class GalleryFragment extends Fragment {

    private FragmentGalleryBinding binding;
    /**
     * Package-private and assigned in onCreateView; the private click handlers below use it, so it
     * must be set before any button can be clicked.
     */
    GalleryViewModel galleryViewModel;
    private ProgressBar progress_sync_created_songs;
    private ProgressBar progress_sync_deleted_songs;
    private ProgressBar progress_sync_modified_songs;
    private ProgressBar progress_fetching_songs;
    private Button sync_created_songs_btn;
    private Button sync_modified_songs_btn;
    private Button sync_deleted_songs_btn;
    private Button sync_fetching_songs_btn;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment through ViewModelProvider(this), so the same instance and its
        // flags outlive view recreation such as a rotation; setSongSyncModule then runs again on
        // each view creation and replaces the earlier module.
        galleryViewModel =
                new ViewModelProvider(this).get(GalleryViewModel.class);

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentGalleryBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // initialize progress bars and buttons
        progress_sync_created_songs = binding.progressSyncCreatedSongs;
        sync_created_songs_btn = binding.syncCreatedBtn;
        sync_created_songs_btn.setOnClickListener(v -> onSyncCreatedSongs());
        progress_sync_modified_songs = binding.progressSyncModifiedSongs;
        sync_modified_songs_btn = binding.syncModifiedBtn;
        sync_modified_songs_btn.setOnClickListener(v -> onSyncModifiedSongs());
        progress_sync_deleted_songs = binding.progressSyncDeletedSongs;
        sync_deleted_songs_btn = binding.syncDeletedBtn;
        sync_deleted_songs_btn.setOnClickListener(v -> onSyncDeletedSongs());
        progress_fetching_songs = binding.progressFetchSongs;
        sync_fetching_songs_btn = binding.fetchSongsBtn;
        sync_fetching_songs_btn.setOnClickListener(v -> onFetchRemoteModifiedSongs());

        // initialize model
        galleryViewModel.setSongSyncModule(new SongSyncModule(getContext(), galleryViewModel));

        // observe for sync signals
        galleryViewModel.getIsCreatedSongSyncing().observe(
                getViewLifecycleOwner(), isCreatedSyncing -> {
                    // The value is unboxed, so a null flag would throw; the view model seeds each
                    // flag with false, so the first delivery at registration leaves the bar still
                    // and the button enabled.
                    if (isCreatedSyncing) {
                        // Indeterminate mode animates without a count, since no progress amount is
                        // tracked for a sync run.
                        progress_sync_created_songs.setIndeterminate(true);
                        // Disabling the button blocks a second start of the same sync while its
                        // flag is still true.
                        sync_created_songs_btn.setEnabled(false);
                    } else {
                        progress_sync_created_songs.setIndeterminate(false);
                        sync_created_songs_btn.setEnabled(true);
                    }
                });

        // The button stays disabled until finishModifiedSongSyncing clears the flag.
        galleryViewModel.getIsModifiedSongSyncing().observe(
                getViewLifecycleOwner(), isModifiedSyncing -> {
                    // Observers are tied to getViewLifecycleOwner rather than the fragment, so
                    // they stop with the view and are registered afresh against the new binding on
                    // the next onCreateView.
                    if (isModifiedSyncing) {
                        progress_sync_modified_songs.setIndeterminate(true);
                        sync_modified_songs_btn.setEnabled(false);
                    } else {
                        progress_sync_modified_songs.setIndeterminate(false);
                        sync_modified_songs_btn.setEnabled(true);
                    }
                });

        // The button stays disabled until finishDeleteSongSyncing clears the flag.
        galleryViewModel.getIsDeletedSongSyncing().observe(
                getViewLifecycleOwner(), isDeletedSyncing -> {
                    if (isDeletedSyncing) {
                        progress_sync_deleted_songs.setIndeterminate(true);
                        sync_deleted_songs_btn.setEnabled(false);
                    } else {
                        progress_sync_deleted_songs.setIndeterminate(false);
                        sync_deleted_songs_btn.setEnabled(true);
                    }
                });

        // Same pattern for the remote fetch; its flag is lowered by finishFetching in
        // GalleryViewModel.
        galleryViewModel.getIsFetchingActive().observe(
                getViewLifecycleOwner(), isFetchingActive -> {
                    if (isFetchingActive) {
                        progress_fetching_songs.setIndeterminate(true);
                        sync_fetching_songs_btn.setEnabled(false);
                    } else {
                        progress_fetching_songs.setIndeterminate(false);
                        sync_fetching_songs_btn.setEnabled(true);
                    }
                });

        return root;
    }

    /**
     * Holds no state; it only asks the view model to raise the fetch flag and start the fetch call
     * on SongSyncModule.
     */
    private void onFetchRemoteModifiedSongs() {
        galleryViewModel.startFetchingActive();
    }

    /**
     * Forwards to startDeletedSongSyncing, which throws if no SongSyncModule has been set.
     */
    private void onSyncDeletedSongs() {
        galleryViewModel.startDeletedSongSyncing();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the binding so the destroyed view hierarchy is not held through it while the
        // fragment instance lives on.
        binding = null;
    }

    /**
     * Forwards to startCreateSongSyncing; the button is re-enabled only once
     * finishCreateSongSyncing lowers the flag.
     */
    private void onSyncCreatedSongs() {

        galleryViewModel.startCreateSongSyncing();
    }

    /**
     * Forwards to startModifiedSongSyncing, which marks the run busy and then starts it.
     */
    private void onSyncModifiedSongs() {
        galleryViewModel.startModifiedSongSyncing();

    }
}
