/*
 * Keeps the home screen's song list in LiveData and mirrors each repository write into it, so the
 * UI updates without waiting for a fresh reload. The repository is supplied after construction
 * through setSongRepository, which also starts an asynchronous load that replaces the list. The
 * add, delete and update methods all dereference songRepository, so setSongRepository has to be
 * called first.
 */
package com.jaltavan.notevault.ui.home;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongRepository;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends ViewModel {
    private SongRepository songRepository;
    private MutableLiveData<List<Song>> allSongs;


    public HomeViewModel() {
        List<Song> currentSongs = new ArrayList<>();

        // Starting from an empty list means observers receive a non-null value before the load
        // completes.
        allSongs = new MutableLiveData<>(currentSongs);
    }
    public void addSong(Song song, List<NoteSheet> noteSheetList) {

        // The insert callback receives the generated row ID. It is stored on the song and on every
        // note sheet before the sheets are inserted, so the sheets are saved already linked to
        // that song. Math.toIntExact throws ArithmeticException for IDs outside the int range.
        songRepository.insert(song, (internalSongID) -> {
            song.setLocalID(Math.toIntExact(internalSongID));
            // Link the note sheets to the newly stored song before saving them
            for (NoteSheet noteSheet: noteSheetList) {
                noteSheet.setSongID(Math.toIntExact(internalSongID));
            }
            songRepository.insertNoteSheets(noteSheetList);
        });

        // Get the current list of songs

        List<Song> currentSongs = allSongs.getValue();
        if (currentSongs == null) {
            currentSongs = new ArrayList<>();
        }

        // Create a new list that contains the existing songs and the new song
        List<Song> updatedSongs = new ArrayList<>(currentSongs);
        updatedSongs.add(song);

        // Set the new list as the value of allSongs
        allSongs.setValue(updatedSongs);

        // Log for debugging purposes
        Log.d("HomeViewModel", "Song added. Total songs: " + updatedSongs.size());


    }



    public LiveData<List<Song>> getAllSongsLive() {
        return allSongs;
    }

    public void setSongRepository(SongRepository songRepository) {
        this.songRepository = songRepository;
        loadAllSongs();
    }

    public void loadAllSongs(){
        // The loaded list replaces the current value entirely. setValue may only be called on the
        // main thread.
        songRepository.getAllSongs(result -> {
            // The result here is List<Song>
            allSongs.setValue(result);
        });
    }

    public void deleteSong(Song song){
        songRepository.deleteSong(song);

        List<Song> currentSongs = allSongs.getValue();
        if (currentSongs != null) {
            // remove matches by equals and changes the held list in place, then the same instance
            // is set again. The adapter copies the list in updateData, so the removal still shows.
            currentSongs.remove(song); // Remove the song from the list
            allSongs.setValue(currentSongs);
        }

    }

    public void updateSong(Song editedSong){
        List<Song> currentSongs = allSongs.getValue();
        if(currentSongs != null){
            for (int i = 0; i < currentSongs.size(); i++) {
                // Songs are matched by local ID, and only the first match is replaced. If none
                // matches, the list stays unchanged, but the repository update still runs.
                if(currentSongs.get(i).getLocalID() == editedSong.getLocalID()){
                    currentSongs.set(i, editedSong);
                    break;
                }
            }
            songRepository.updateSong(editedSong);
            allSongs.setValue(currentSongs);
        }
    }
    public SongRepository getSongRepository(){
        return songRepository;
    }
}
