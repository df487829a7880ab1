/*
 * Builds a dialog in which the user enters title, composer, year and genre for a song, either a
 * new one made from picked sheet images or an existing one being edited. The setters must be
 * called before the dialog is created, because onCreateDialog reads the sheet files and onSave
 * uses the view model. onStart copies an edited song's fields in, and the auto-detect button
 * copies the first sheet to a cache file and fills the fields from the recognition callback. Save
 * either updates the edited song and its sync status, or stores every sheet in app storage and
 * adds a new song with them.
 */
package com.jaltavan.notevault.ui.songeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.jaltavan.notevault.R;
import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.sync.SyncStatus;
import com.jaltavan.notevault.network.sync.SongSyncService;
import com.jaltavan.notevault.network.sync.models.AIRecognizedSong;
import com.jaltavan.notevault.ui.home.HomeViewModel;
import com.jaltavan.notevault.utils.NoteSheetsUtil;
import com.jaltavan.notevault.utils.Tupel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SongEditorDialog extends DialogFragment {

    /**
     * Kept so that onStart, the recognition callback and onSave can look up the input fields after
     * the dialog is built.
     */
    Dialog dialog;
    /**
     * Null means a new song is being created, and non-null switches onStart and onSave to editing
     * this object.
     */
    private Song editedSong;
    private HomeViewModel homeViewModel;
    private View progressbar;
    private Uri[] noteSheetFiles;
    private SongSyncService songSyncService;
    private boolean fieldsFilled;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Made here, where the dialog has its context.
        songSyncService = new SongSyncService(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.fragment_song_editor_dialog, null);

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> onCancel());
        dialogView.findViewById(R.id.btnSave).setOnClickListener(v -> onSave());

        // Without sheet files the auto-detect button is disabled and the spinner is never looked
        // up; a disabled button gets no clicks, so the listener below only runs when progressbar
        // is set.
        if(noteSheetFiles == null || noteSheetFiles.length == 0)
            dialogView.findViewById(R.id.btnAutoDetect).setEnabled(false);
        else
            progressbar = dialogView.findViewById(R.id.spinnerAutoDetect);

        dialogView.findViewById(R.id.btnAutoDetect).setOnClickListener(v -> {
            progressbar.setVisibility(View.VISIBLE);
            extractTitleFromFirstPage();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setView(dialogView);

        dialog = builder.create();
        // Touches outside the dialog don't close it, so Cancel and Save are the ways out.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Copies the URI's content in 8 KB chunks into a uniquely named .jpg file in the cache
     * directory, so recognition gets a file path. Returns null when the resolver gives no stream
     * or any step throws, and the error is logged.
     */
    private File createTemporaryFileForRecognition(Uri noteSheetUri){
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(noteSheetUri)) {
            if (inputStream != null) {
                File tempFile = File.createTempFile("temp_note_sheet", ".jpg", getContext().getCacheDir());
                try (OutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                return tempFile;
            }
        } catch (Exception e) {
            Log.e("SongEditorDialog", "Fehler beim Erstellen der temporären Datei: " + e.getMessage());
        }
        return null;
    }

    /**
     * Only the first page is sent for recognition. The spinner is hidden in the callback, or at
     * once when no temp file could be made; the temp file is deleted when the answer comes.
     */
    private void extractTitleFromFirstPage() {
        if (noteSheetFiles != null && noteSheetFiles.length > 0) {
            Uri firstPageUri = noteSheetFiles[0];
            File tempFile = createTemporaryFileForRecognition(firstPageUri);
            if (tempFile != null) {
                songSyncService.recognizeTitle(tempFile.getAbsolutePath(), new SongSyncService.RecognizedSongCallback() {
                    @Override
                    public void onRecognizedSong(AIRecognizedSong recognizedSong) {
                        tempFile.delete();
                        progressbar.setVisibility(View.GONE);
                        // Nothing was recognised: the fields stay as they are.
                        if (recognizedSong == null)
                            return;
                        ((EditText) dialog.findViewById(R.id.etTitle)).setText(recognizedSong.getTitle());
                        ((EditText) dialog.findViewById(R.id.etComposer)).setText(recognizedSong.getComposer());
                        ((EditText) dialog.findViewById(R.id.etYear)).setText(String.valueOf(recognizedSong.getYear()));
                        ((EditText) dialog.findViewById(R.id.etGenre)).setText(recognizedSong.getDescription());
                    }
                });
            } else {
                progressbar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fields are filled here because the dialog's views exist by now. Only the first start fills
     * them, so a later start keeps what the user has typed.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(editedSong != null && !fieldsFilled) {
            fieldsFilled = true;
            ((EditText) dialog.findViewById(R.id.etTitle)).setText(editedSong.getTitle());
            ((EditText) dialog.findViewById(R.id.etComposer)).setText(editedSong.getComposer());
            ((EditText) dialog.findViewById(R.id.etGenre)).setText(editedSong.getGenre());
            ((EditText) dialog.findViewById(R.id.etYear)).setText(String.valueOf(editedSong.getYear()));
        }
    }

    private void onCancel() {
        dialog.dismiss();
    }

    private void onSave() {
        String title = ((EditText) dialog.findViewById(R.id.etTitle)).getText().toString();
        String composer = ((EditText) dialog.findViewById(R.id.etComposer)).getText().toString();

        String year_string= ((EditText) dialog.findViewById(R.id.etYear)).getText().toString();
        // A blank or whitespace-only year is stored as 0, while "1820" parses to 1820.
        int year = year_string.isBlank() ? 0 : Integer.parseInt(year_string);

        String genre = ((EditText) dialog.findViewById(R.id.etGenre)).getText().toString();

        if(editedSong != null){
            //Update existing Song
            editedSong.setTitle(title);
            editedSong.setComposer(composer);
            editedSong.setYear(year);
            editedSong.setGenre(genre);
            // An edited song that is not on the server yet stays CREATED, so the created-songs
            // sync sends it with its new fields; any other is marked MODIFIED before it is handed
            // to updateSong.
            if(editedSong.getSyncStatus() != SyncStatus.CREATED)
                editedSong.setSyncStatus(SyncStatus.MODIFIED);

            // The view model receives the same object whose fields were just set.
            homeViewModel.updateSong(editedSong);

        }else{
            //Create new Song
            Song song = new Song(title, composer, genre, year);

            Context context = getContext();
            List<NoteSheet> noteSheetList = new ArrayList<>();

            // Each picked image is copied into app storage and recorded with its stored path and
            // SHA-256 hash, in the order of noteSheetFiles, so the first picked page stays first.
            for (Uri uri : noteSheetFiles) {
                Tupel<String, String> result = NoteSheetsUtil.saveImageInternally(
                        context.getContentResolver(),
                        uri, context.getFilesDir());
                noteSheetList.add(new NoteSheet(result.getValue00(), result.getValue01()));
            }

            homeViewModel.addSong(song, noteSheetList);
        }

        // Both branches end by closing the dialog.
        dialog.dismiss();

    }

    /**
     * Must be set before the dialog is created, since onCreateDialog decides from it whether
     * auto-detect is enabled; the new-song branch of onSave also iterates it.
     */
    public void setNoteSheetFiles(Uri[] noteSheetFiles) {
        this.noteSheetFiles = noteSheetFiles;
    }

    /**
     * Used by onSave in both branches.
     */
    public void setHomeViewModel(HomeViewModel homeViewModel) {
        this.homeViewModel = homeViewModel;
    }

    /**
     * Leave unset to create a new song instead of editing one.
     */
    public void setEditedSong(Song editedSong) {
        this.editedSong = editedSong;
    }
}
