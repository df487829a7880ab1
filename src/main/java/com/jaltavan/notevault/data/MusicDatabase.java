/*
 * Declares the Room database of Song and NoteSheet rows and hands out one shared instance through
 * double-checked locking on a volatile field. LocalDateTime columns are stored as text by the
 * nested converters.
 */
package com.jaltavan.notevault.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.jaltavan.notevault.data.dao.SongDao;
import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;

import java.time.LocalDateTime;

/**
 * The app's Room database of songs and their note sheets, one instance per process.
 */
@Database(entities = {Song.class, NoteSheet.class}, version = 1, exportSchema = false)
@TypeConverters(MusicDatabase.Converters.class)
public abstract class MusicDatabase extends RoomDatabase {
    // The field is volatile so that a thread reading it outside the lock sees a fully built
    // database.
    private static volatile MusicDatabase INSTANCE;

    public abstract SongDao getSongTable();

    public static MusicDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (MusicDatabase.class) {
                if (INSTANCE == null) {
                    // Building from the application context keeps the process-wide database from
                    // holding on to an activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MusicDatabase.class, "music_database").build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Stores a LocalDateTime as its ISO text.
     */
    public static class Converters {
        @TypeConverter
        public static LocalDateTime toLocalDateTime(String value) {
            // Null passes through both ways, so a song with no sync time stores a null column and
            // reads back null.
            return value == null ? null : LocalDateTime.parse(value);
        }

        @TypeConverter
        public static String fromLocalDateTime(LocalDateTime value) {
            return value == null ? null : value.toString();
        }
    }
}
