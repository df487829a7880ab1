/*
 * Looks up the gallery screen's four sync rows, each a progress bar and a button, once from an
 * inflated fragment_gallery, so a fragment can reach them as fields. inflate is the only way in,
 * and the fields are final, so a binding never re-binds.
 */
package com.jaltavan.notevault.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jaltavan.notevault.R;

/**
 * View binding of fragment_gallery, written by hand: no Gradle build generates it here.
 */
public final class FragmentGalleryBinding {
    private final View rootView;
    public final ProgressBar progressSyncCreatedSongs;
    public final Button syncCreatedBtn;
    public final ProgressBar progressSyncModifiedSongs;
    public final Button syncModifiedBtn;
    public final ProgressBar progressSyncDeletedSongs;
    public final Button syncDeletedBtn;
    public final ProgressBar progressFetchSongs;
    public final Button fetchSongsBtn;

    private FragmentGalleryBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id it does not find under the root, and such a field
        // then stays null.
        progressSyncCreatedSongs = rootView.findViewById(R.id.progress_sync_created_songs);
        syncCreatedBtn = rootView.findViewById(R.id.sync_created_btn);
        progressSyncModifiedSongs = rootView.findViewById(R.id.progress_sync_modified_songs);
        syncModifiedBtn = rootView.findViewById(R.id.sync_modified_btn);
        progressSyncDeletedSongs = rootView.findViewById(R.id.progress_sync_deleted_songs);
        syncDeletedBtn = rootView.findViewById(R.id.sync_deleted_btn);
        progressFetchSongs = rootView.findViewById(R.id.progress_fetch_songs);
        fetchSongsBtn = rootView.findViewById(R.id.fetch_songs_btn);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentGalleryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns the parent rather than the layout's root. The
        // lookups then search the parent.
        return new FragmentGalleryBinding(inflater.inflate(R.layout.fragment_gallery, parent, attachToParent));
    }
}
