/*
 * Builds the home screen, which lists songs from HomeViewModel and lets the user import PDF, PNG
 * or JPEG files through the system document picker. Each import, single or multiple, opens one
 * SongEditorDialog holding the chosen file URIs. The edit, delete and open actions come from
 * SongAdapter callbacks: edit reuses the same dialog with an existing song, delete goes through
 * the view model, and open looks up the song's note sheet paths and starts
 * NoteSheetDisplayActivity with them. Each onCreateView hands the view model a fresh
 * SongRepository, which also triggers a reload of the song list.
 */
package com.jaltavan.notevault.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaltavan.notevault.R;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongRepository;
import com.jaltavan.notevault.databinding.FragmentHomeBinding;
import com.jaltavan.notevault.ui.sheetdisplay.NoteSheetDisplayActivity;
import com.jaltavan.notevault.ui.songeditor.SongEditorDialog;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private FragmentHomeBinding binding;
    private static final int PICK_FILE_REQUEST_CODE = 1;
    private SongAdapter songAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        // setSongRepository also calls loadAllSongs, so every new view starts an asynchronous
        // reload. It must run before any adapter callback can reach the view model's
        // repository-backed methods.
        homeViewModel.setSongRepository(new SongRepository(getContext()));
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        recyclerView = root.findViewById(R.id.recycler_view_songs);

        // The launcher is registered during onCreateView, before the fragment reaches STARTED, as
        // registerForActivityResult requires.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    if(activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null){
                        // With multiple selection allowed, the picker returns the chosen files as
                        // ClipData. Picking three files, for example, fills a three-element array
                        // and opens one dialog with all three.
                        if(activityResult.getData().getClipData() != null){
                            int fileNumber = activityResult.getData().getClipData().getItemCount();
                            Uri[] files = new Uri[fileNumber];
                            for(int i = 0; i < fileNumber; i++){
                                files[i] =  activityResult.getData().getClipData().getItemAt(i).getUri();
                                Toast.makeText(requireContext(), "Uri: " + files[i].toString(), Toast.LENGTH_SHORT).show();
                            }
                            handleSelectedNoteSheets(files);
                        } else {
                            // When there is no ClipData, the single chosen document arrives as the
                            // intent's data URI.
                            Uri uri = activityResult.getData().getData();
                            Toast.makeText(requireContext(), "Uri: " + uri.toString(), Toast.LENGTH_SHORT).show();
                            handleSelectedNoteSheets(uri);
                        }
                    }
                }
        );
        FloatingActionButton importBtn = root.findViewById(R.id.addSongBtn);
        importBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            String[] mimeTypes = {"application/pdf", "image/png", "image/jpeg"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launcher.launch(intent);
        });

        // The adapter starts empty and is filled by the LiveData observer below. The method
        // references route row actions back into this fragment.
        songAdapter = new SongAdapter(new ArrayList<>(), this::onEditSong, this::onDeleteSong, this::onOpenSong);
        recyclerView.setAdapter(songAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.addItemDecoration(dividerItemDecoration);

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed and
        // is added again for each new view. Each emission replaces the adapter's whole list.
        homeViewModel.getAllSongsLive().observe(getViewLifecycleOwner(), songs -> {
            songAdapter.updateData(songs);
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released because its view hierarchy no longer exists after this point.
        binding = null;
    }

    /**
     * Varargs let both the single-URI path and the ClipData array path use this one method.
     */
    private void handleSelectedNoteSheets(Uri ... files) {

        SongEditorDialog songEditorDialog = new SongEditorDialog();
        songEditorDialog.setNoteSheetFiles(files);
        songEditorDialog.setHomeViewModel(homeViewModel);

        // Show the dialog
        songEditorDialog.show(getParentFragmentManager(), "songEditorDialog");
    }
    /**
     * Edit uses the same dialog as import but passes the existing song instead of files.
     */
    public void onEditSong(Song song){


        SongEditorDialog songEditorDialog = new SongEditorDialog();
        songEditorDialog.setEditedSong(song);
        songEditorDialog.setHomeViewModel(homeViewModel);

        // Show the dialog
        songEditorDialog.show(getParentFragmentManager(), "songEditorDialog");

    }
    public void onDeleteSong(Song song){
        homeViewModel.deleteSong(song);
    }

    public void onOpenSong(Song song){
        // The lookup by the song's local ID is asynchronous, so the intent is built and started
        // inside the callback. The list is copied into a String array because the "imageUris"
        // extra is passed as an array.
        homeViewModel.getSongRepository().getNoteSheetFilesBySongID(song.getLocalID(), result -> {
            String[] noteSheetFiles = new String[result.size()];
            // Convert the List to an array
            for (int i = 0; i < result.size(); i++) {
                noteSheetFiles[i] = result.get(i);
            }
            Intent intent = new Intent(getContext(), NoteSheetDisplayActivity.class);
            intent.putExtra("imageUris", noteSheetFiles);

            getContext().startActivity(intent);
        });

    }
}
