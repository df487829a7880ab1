/*
 * Robolectric tests that drive the home screen of MainActivity through its song list,
 * document-picker import, song editor dialog, auto-detect, edit, delete, sync and the sheet
 * display screen. Most tests build state through the UI helpers at the bottom: pick answers the
 * picker request and returns the editor fragment, importSong fills that editor and saves it, and
 * row and text read the bound list items. Repository writes finish through callbacks, so tests
 * wait on database contents or bound rows before they assert anything. Each import helper expects
 * the database to hold no songs when it starts.
 */
package com.jaltavan.notevault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongRepository;
import com.jaltavan.notevault.data.sync.SyncStatus;
import com.jaltavan.notevault.ui.sheetdisplay.NoteSheetDisplayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;

public class HomeTest extends AppTest {

    @Test
    public void theListShowsEveryStoredSong() {
        // The insert callback does nothing, so the next line waits on the song count to know the
        // write has landed.
        new SongRepository(context).insert(new Song("Clair de lune", "Debussy", "Piano", 1905), id -> { });
        waitFor(() -> query(() -> dao().getAllSongs()).size() == 1);

        MainActivity activity = startApp();
        // row returns null until the RecyclerView has bound position 0, so reading the texts
        // earlier would fail.
        waitFor(() -> row(activity, 0) != null);
        // The year is shown as text, and the composer appears in the text_composition view.
        assertEquals("1905", text(row(activity, 0), R.id.text_year));
        assertEquals("Debussy", text(row(activity, 0), R.id.text_composition));
        assertEquals("Clair de lune", text(row(activity, 0), R.id.text_title));
    }

    @Test
    public void importCopiesThePickedFilesAndStoresTheSong() throws Exception {
        MainActivity activity = startApp();
        // The two colours give the files different contents, so each stored copy can be matched to
        // its source byte for byte.
        File first = writeImage("first.jpg", 0xff0000);
        File second = writeImage("second.jpg", 0x00ff00);
        Song song = importSong(activity, "Gymnopédie", "", first, second);

        assertEquals(SyncStatus.CREATED, song.getSyncStatus());
        assertEquals(0, song.getYear());
        List<NoteSheet> sheets = query(() -> dao().getNoteSheetsBySong(song.getLocalID()));
        assertEquals(2, sheets.size());
        // Putting both file names into a set and expecting size 2 proves that each sheet got its
        // own file.
        assertEquals(2, new HashSet<>(List.of(sheets.get(0).getLocalFileName(), sheets.get(1).getLocalFileName())).size());
        for (int i = 0; i < 2; i++) {
            File stored = new File(sheets.get(i).getLocalFileName());
            // Each copy must sit directly in the app's files directory, match its source in pick
            // order, and carry the lowercase hex SHA-256 of its bytes.
            assertEquals(context.getFilesDir(), stored.getParentFile());
            assertArrayEquals(Files.readAllBytes((i == 0 ? first : second).toPath()), Files.readAllBytes(stored.toPath()));
            assertEquals(sha256(stored), sheets.get(i).getHash());
            assertEquals(SyncStatus.CREATED, sheets.get(i).getSyncStatus());
        }
        waitFor(() -> row(activity, 0) != null);
        assertEquals("Gymnopédie", text(row(activity, 0), R.id.text_title));
    }

    @Test
    public void aCancelledPickOrCancelInTheEditorSavesNothing() throws Exception {
        MainActivity activity = startApp();
        activity.findViewById(R.id.addSongBtn).performClick();
        // The picker returns RESULT_CANCELED with no data, and no editor may open.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(editor(activity));

        // In the second half the pick succeeds, but Cancel must throw away the typed title.
        Dialog dialog = pick(activity, writeImage("page.jpg", 0x0000ff)).getDialog();
        ((EditText) dialog.findViewById(R.id.etTitle)).setText("Not kept");
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // An absence cannot be waited for, so a fixed sleep gives any stray background write time
        // to land before the empty check.
        Thread.sleep(200);
        assertTrue(query(() -> dao().getAllSongs()).isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_songs)).getAdapter().getItemCount());
    }

    @Test
    public void theEditorComesBackInANewProcess() throws Exception {
        // The editor is opened, the state is saved into a Bundle, and the activity is destroyed. A
        // fresh activity restored from that Bundle must show the dialog again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), writeImage("page.jpg", 0x444444));
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        setRetrofit(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();

        assertTrue(editor(activity).getDialog().isShowing());
    }

    @Test
    public void autoDetectFillsTheFieldsFromTheServersRecognition() throws Exception {
        MainActivity activity = startApp();
        File page = writeImage("page.jpg", 0x123456);
        Dialog dialog = pick(activity, page, writeImage("page2.jpg", 0x654321)).getDialog();
        View spinner = dialog.findViewById(R.id.spinnerAutoDetect);
        dialog.findViewById(R.id.btnAutoDetect).performClick();
        // The spinner must show right after the click, before any result arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // The spinner returning to GONE marks the end of recognition, and only then are the fields
        // checked.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals("Unrecognised title", ((EditText) dialog.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Unknown composer", ((EditText) dialog.findViewById(R.id.etComposer)).getText().toString());
        assertEquals("0", ((EditText) dialog.findViewById(R.id.etYear)).getText().toString());
        // For example, a 700-byte first page would give the genre "Note sheet of 700 bytes".
        assertEquals("Note sheet of " + page.length() + " bytes", ((EditText) dialog.findViewById(R.id.etGenre)).getText().toString());
    }

    @Test
    public void editUpdatesASyncedSongAndMarksItModified() {
        Song song = new Song("Old title", "Satie", "", 1890);
        // The song is SYNCED before insertion, so the edit must move it to MODIFIED rather than
        // leave it as it was.
        song.setSyncStatus(SyncStatus.SYNCED);
        new SongRepository(context).insert(song, id -> { });
        waitFor(() -> query(() -> dao().getAllSongs()).size() == 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> row(activity, 0) != null);

        Dialog dialog = openEditor(activity);
        assertEquals("Old title", ((EditText) dialog.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("1890", ((EditText) dialog.findViewById(R.id.etYear)).getText().toString());
        // Auto-detect is disabled when editing an existing song.
        assertFalse(dialog.findViewById(R.id.btnAutoDetect).isEnabled());
        // The user types, leaves the app and comes back before saving.
        ((EditText) dialog.findViewById(R.id.etTitle)).setText("New title");
        // A full pause-to-resume cycle runs on the same activity. The unsaved text must survive in
        // the same dialog object.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("New title", ((EditText) dialog.findViewById(R.id.etTitle)).getText().toString());
        saveTitle(dialog, "New title");

        Song stored = query(() -> dao().getAllSongs()).get(0);
        assertEquals(SyncStatus.MODIFIED, stored.getSyncStatus());
        // Saving only a new title must leave the stored year at 1890.
        assertEquals(1890, stored.getYear());
        assertEquals("New title", text(row(activity, 0), R.id.text_title));
    }

    @Test
    public void aSongEditedBeforeItsFirstSyncIsSentWithItsNewFieldsByTheCreatedSongsSync() throws Exception {
        MainActivity activity = startApp();
        // The song is still CREATED when it is edited, so the created-songs sync has to send the
        // edited title.
        importSong(activity, "Old title", "", writeImage("page.jpg", 0xabcdef));
        saveTitle(openEditor(activity), "New title");

        openScreen(activity, R.id.nav_gallery);
        activity.findViewById(R.id.sync_created_btn).performClick();

        // One sheet becoming SYNCED marks the end of the sync.
        waitFor(() -> query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.SYNCED)).size() == 1);
        Song song = query(() -> dao().getAllSongs()).get(0);
        assertEquals(SyncStatus.SYNCED, song.getSyncStatus());
        // The song is read back through api() by its server ID, which the sync must have assigned.
        assertEquals("New title", api().fetchRemotelyModifiedSongData(song.getServerID()).execute().body().getTitle());
    }

    @Test
    public void deleteRightAfterImportMarksTheSongDeletedAndRemovesItsSheets() throws Exception {
        MainActivity activity = startApp();
        Song imported = importSong(activity, "Gone", "", writeImage("page.jpg", 0x111111));
        // The file path is captured before the delete, because the sheet rows holding it are
        // removed.
        File stored = new File(query(() -> dao().getNoteSheetsBySong(imported.getLocalID())).get(0).getLocalFileName());

        row(activity, 0).findViewById(R.id.delete_song_button).performClick();

        // The sheet rows disappear, but the song row stays with status DELETED. Its file is
        // removed and the list shows nothing.
        waitFor(() -> query(() -> dao().getNoteSheetsBySong(imported.getLocalID())).isEmpty());
        assertEquals(SyncStatus.DELETED, query(() -> dao().getAllSongs()).get(0).getSyncStatus());
        assertFalse(stored.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view_songs)).getAdapter().getItemCount());

        // Home opened again lists the songs stored since, but not the deleted one.
        new SongRepository(context).insert(new Song("Kept", "Satie", "", 1888), id -> { });
        waitFor(() -> query(() -> dao().getAllSongs()).size() == 2);
        // Navigating away and back rebuilds the home list. A count of 1 shows the DELETED row is
        // filtered out while the newly stored song appears.
        openScreen(activity, R.id.nav_slideshow);
        openScreen(activity, R.id.nav_home);
        waitFor(() -> row(activity, 0) != null);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_songs)).getAdapter().getItemCount());
        assertEquals("Kept", text(row(activity, 0), R.id.text_title));
    }

    @Test
    public void deleteRemovesTheSheetRowsAlsoWhenTheirFileIsGone() throws Exception {
        MainActivity activity = startApp();
        Song imported = importSong(activity, "Lost page", "", writeImage("page.jpg", 0x555555));
        // The stored file is removed first, and the delete must still clear the sheet rows.
        new File(query(() -> dao().getNoteSheetsBySong(imported.getLocalID())).get(0).getLocalFileName()).delete();

        row(activity, 0).findViewById(R.id.delete_song_button).performClick();

        waitFor(() -> query(() -> dao().getNoteSheetsBySong(imported.getLocalID())).isEmpty());
        assertEquals(SyncStatus.DELETED, query(() -> dao().getAllSongs()).get(0).getSyncStatus());
    }

    @Test
    public void tappingATitleOpensOnePagePerSheet() throws Exception {
        MainActivity activity = startApp();
        importSong(activity, "Two pages", "", writeImage("one.jpg", 0x222222), writeImage("two.jpg", 0x333333));

        row(activity, 0).findViewById(R.id.text_title).performClick();
        // The display activity is started after the click, so the test waits for the intent to
        // appear.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteSheetDisplayActivity.class.getName(), intent.getComponent().getClassName());
        // The "imageUris" extra holds one entry per sheet.
        assertEquals(2, intent.getStringArrayExtra("imageUris").length);

        // The display activity is built from the captured intent. It must give one tab per sheet,
        // labelled from 1, and a loaded image on the first page.
        NoteSheetDisplayActivity display = Robolectric.buildActivity(NoteSheetDisplayActivity.class, intent).setup().get();
        idle();
        TabLayout tabs = display.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sheet 1", tabs.getTabAt(0).getText().toString());
        assertEquals("Sheet 2", tabs.getTabAt(1).getText().toString());
        // ViewPager2's first child is its internal RecyclerView, which gives access to the page
        // view holders.
        RecyclerView pages = (RecyclerView) ((ViewPager2) display.findViewById(R.id.viewPager)).getChildAt(0);
        assertNotNull(((ImageView) pages.findViewHolderForAdapterPosition(0).itemView).getDrawable());
    }

    /** Picks the files through the + button, as the document picker hands them back. */
    private DialogFragment pick(MainActivity activity, File... files) {
        // The + button must request ACTION_OPEN_DOCUMENT with multiple selection allowed.
        activity.findViewById(R.id.addSongBtn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // One file goes back as the intent data and several go back as ClipData, as the picker
        // does. Callers must pass at least one file, because files[0] is always read.
        if (files.length == 1) {
            result.setData(Uri.fromFile(files[0]));
        } else {
            // The ClipData gets an empty label and starts with the first file; the rest are
            // appended in order.
            ClipData clipData = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clipData.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clipData);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        // The result is null when no editor opened.
        return editor(activity);
    }

    private Song importSong(MainActivity activity, String title, String year, File... files) {
        Dialog dialog = pick(activity, files).getDialog();
        ((EditText) dialog.findViewById(R.id.etTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.etComposer)).setText("Satie");
        ((EditText) dialog.findViewById(R.id.etYear)).setText(year);
        dialog.findViewById(R.id.btnSave).performClick();
        // The helper waits for both a CREATED sheet in the database and a bound first row, so
        // callers can use either at once.
        waitFor(() -> !query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.CREATED)).isEmpty() && row(activity, 0) != null);
        List<Song> songs = query(() -> dao().getAllSongs());
        // Exactly one song must exist, with a local ID assigned and no server ID yet.
        assertEquals(1, songs.size());
        assertNotEquals(0, songs.get(0).getLocalID());
        assertNull(songs.get(0).getServerID());
        return songs.get(0);
    }

    private static Dialog openEditor(MainActivity activity) {
        // The edit button on the first row opens the editor.
        row(activity, 0).findViewById(R.id.edit_song_button).performClick();
        idle();
        return editor(activity).getDialog();
    }

    /** Sets the title in the editor, saves, and waits until the song is stored. */
    private void saveTitle(Dialog dialog, String title) {
        ((EditText) dialog.findViewById(R.id.etTitle)).setText(title);
        dialog.findViewById(R.id.btnSave).performClick();
        // The helper waits on the first song's title, so it assumes only one song is stored.
        waitFor(() -> title.equals(query(() -> dao().getAllSongs()).get(0).getTitle()));
    }

    private static DialogFragment editor(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag("songEditorDialog");
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.recycler_view_songs)).findViewHolderForAdapterPosition(position);
        // The result is null when the position is not laid out yet.
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String sha256(File file) throws Exception {
        StringBuilder hash = new StringBuilder();
        // The whole file is hashed, and each byte becomes two lowercase hex digits. For example,
        // 0x0a becomes "0a", so the 32-byte digest gives 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
            hash.append(String.format("%02x", b));
        }
        return hash.toString();
    }
}
