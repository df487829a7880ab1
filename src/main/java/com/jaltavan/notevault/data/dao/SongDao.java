/*
 * Declares the Room data-access methods for the songs and note_sheets tables. Room generates the
 * implementation, and each call runs its SQL on the calling thread, which is why SongRepository
 * wraps these calls in its executor. Entity-based insert, update and delete match rows by primary
 * key. The query methods select or delete by localID, serverID, songID, file name or sync status,
 * and each note sheet's songID holds its song's localID.
 */
package com.jaltavan.notevault.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.sync.SyncStatus;

import java.util.List;

@Dao
public interface SongDao {

    //***********************************************
    //               Insert Operations
    //***********************************************
    @Insert
    long insert(Song song);

    @Insert
    void insertSongs(List<Song> songs);

    /**
     * This overload of insert takes note sheets, so Room writes to note_sheets; each sheet's
     * songID must already name an existing song localID, or the foreign key rejects the insert.
     */
    @Insert
    void insert(List<NoteSheet> noteSheets);

    //***********************************************
    //               Update Operations
    //***********************************************
    @Update
    void update(Song song);

    @Update
    void updateSongs(List<Song> songs);

    @Update
    void updateNoteSheets(List<NoteSheet> noteSheets);

    @Update
    void updateNoteSheet(NoteSheet noteSheet);

    //***********************************************
    //               Select Operations
    //***********************************************
    @Query("SELECT * FROM songs")
    List<Song> getAllSongs();

    /**
     * Room expands the list into one bound placeholder per element, so three IDs become IN (?, ?,
     * ?).
     */
    @Query("SELECT * FROM songs WHERE localID IN (:localIDs)")
    List<Song> getSongsByLocalIDs(List<Integer> localIDs);

    @Query("SELECT * FROM songs WHERE serverID IN (:serverIDs)")
    List<Song> getSongsByServerIDs(List<String> serverIDs);

    @Query("SELECT * FROM note_sheets WHERE songID = :songID")
    List<NoteSheet> getNoteSheetsBySong(int songID);

    @Query("SELECT localFileName FROM note_sheets WHERE songID = :songID")
    List<String> getNoteSheetFilesBySongID(int songID);

    /**
     * Despite its name, this returns whole NoteSheet rows, the same rows as
     * getNoteSheetsBySongIDs.
     */
    @Query("SELECT * FROM note_sheets WHERE songID IN (:songIDs)")
    List<NoteSheet> getNoteSheetFilesBySongIDs(List<Integer> songIDs);

    /**
     * Returns null when no row has that server file name; LIMIT 1 keeps the first match if several
     * do.
     */
    @Query("SELECT * FROM note_sheets WHERE serverFileName = :serverFileName LIMIT 1")
    NoteSheet getNoteSheetByServerFileName(String serverFileName);

    @Query("SELECT * FROM note_sheets WHERE serverFileName IN (:serverFileNames)")
    List<NoteSheet> getNoteSheetsByServerFileNames(List<String> serverFileNames);

    @Query("SELECT * FROM note_sheets WHERE songID IN (:song_ID)")
    List<NoteSheet> getNoteSheetsBySongIDs(List<Integer> song_ID);

    @Query("SELECT * FROM songs WHERE syncStatus = :syncStatus")
    List<Song> getSongsBySyncStatus(SyncStatus syncStatus);

    /**
     * SQLite table names are case-insensitive, so NOTE_SHEETS reads the same note_sheets table.
     */
    @Query("SELECT * FROM NOTE_SHEETS WHERE syncStatus = :syncStatus")
    List<NoteSheet> getNoteSheetsBySyncStatus(SyncStatus syncStatus);

    @Query("SELECT * FROM note_sheets WHERE localFileName IN (:localFiles)")
    List<NoteSheet> getNoteSheetsByLocalFiles(List<String> localFiles);

    @Query("SELECT localID FROM songs WHERE serverID IN (:serverIDs)")
    List<Integer> getLocalSongIDsByServerIDs(List<String> serverIDs);

    //***********************************************
    //             Delete Operations
    //***********************************************
    @Delete
    void deleteSong(Song song);

    @Delete
    void deleteNoteSheets(List<NoteSheet> noteSheets);

    /**
     * Deleting by query skips the entity objects, but the cascade declared on NoteSheet.songID
     * still removes the deleted songs' note sheets.
     */
    @Query("DELETE FROM songs WHERE localID IN (:localIDs)")
    void deleteSongsByLocalIDs(List<Integer> localIDs);

    @Query("DELETE FROM songs WHERE serverID IN (:serverIDs)")
    void deleteSongsByServerIDs(List<String> serverIDs);

    @Query("DELETE FROM note_sheets WHERE songID = :localSongID")
    void deleteNoteSheetsByLocalSongID(int localSongID);


}
