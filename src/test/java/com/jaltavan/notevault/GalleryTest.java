/*
 * Drives the gallery screen's four sync buttons under Robolectric against the stub server, then
 * checks the database, the files and the server. Helpers build the starting state. localSong
 * stores a song with one sheet through HomeViewModel, syncedSong also runs the created-songs sync,
 * and remoteSong creates a song directly through the API. Each test clicks through runSync, which
 * returns once the button is enabled again. It then polls the database with waitFor until the
 * expected rows appear.
 */
package com.jaltavan.notevault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jaltavan.notevault.data.entities.NoteSheet;
import com.jaltavan.notevault.data.entities.Song;
import com.jaltavan.notevault.data.repositories.SongRepository;
import com.jaltavan.notevault.data.repositories.SongSyncRepository;
import com.jaltavan.notevault.data.sync.SyncStatus;
import com.jaltavan.notevault.network.NetworkModule;
import com.jaltavan.notevault.network.sync.models.SongBatchDeleteRequest;
import com.jaltavan.notevault.network.sync.models.SongCreateBatchRequest;
import com.jaltavan.notevault.network.sync.models.SongCreateRequest;
import com.jaltavan.notevault.network.sync.models.SongModel;
import com.jaltavan.notevault.ui.home.HomeViewModel;
import com.jaltavan.notevault.utils.NoteSheetsUtil;
import com.jaltavan.notevault.utils.Tupel;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

public class GalleryTest extends AppTest {

    @Test
    public void syncCreatedSongsGivesThemServerIDsAndUploadsTheirSheets() throws Exception {
        // The different colours make the two sheet files differ in their bytes.
        Song first = localSong("First", 0x101010);
        Song second = localSong("Second", 0x202020);
        MainActivity activity = openGallery();

        runSync(activity, R.id.sync_created_btn, R.id.progress_sync_created_songs);

        // Nothing is checked until both sheets are marked SYNCED.
        waitFor(() -> query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.SYNCED)).size() == 2);
        for (Song local : List.of(first, second)) {
            Song song = query(() -> dao().getSongsByLocalIDs(List.of(local.getLocalID()))).get(0);
            assertEquals(SyncStatus.SYNCED, song.getSyncStatus());
            assertNotNull(song.getSyncTime());
            NoteSheet sheet = query(() -> dao().getNoteSheetsBySong(song.getLocalID())).get(0);
            // The assertion requires the server file name to end, after its first 36 characters,
            // with the local file's name.
            assertEquals(new File(sheet.getLocalFileName()).getName(), sheet.getServerFileName().substring(36));
            // execute() calls the stub server synchronously, so the test reads what the server
            // holds at this moment.
            SongModel remote = api().fetchRemotelyModifiedSongData(song.getServerID()).execute().body();
            assertEquals(local.getTitle(), remote.getTitle());
            // The server must hold the same file name and hash that the client stored for the
            // sheet.
            assertEquals(sheet.getServerFileName(), remote.getNote_sheets().get(0).getServer_filename());
            assertEquals(sheet.getHash(), remote.getNote_sheets().get(0).getHash());
        }
    }

    @Test
    public void syncModifiedSongsSendsTheFieldsAndUploadsTheSheetsTheServerNamesOutdated() throws Exception {
        MainActivity activity = openGallery();
        // Syncing once gives the song a server ID and its sheet a server file name.
        Song stored = syncedSong(activity, "Draft", 0x303030);
        stored.setTitle("Final");
        stored.setSyncStatus(SyncStatus.MODIFIED);
        NoteSheet sheet = query(() -> dao().getNoteSheetsBySong(stored.getLocalID())).get(0);
        // The file on disk gets new bytes, and the stored hash no longer matches the server's, so
        // the sheet should be named outdated.
        byte[] newPage = Files.readAllBytes(writeImage("new.jpg", 0xfedcba).toPath());
        Files.write(new File(sheet.getLocalFileName()).toPath(), newPage);
        sheet.setHash("changed-locally");
        query(() -> {
            dao().update(stored);
            dao().updateNoteSheet(sheet);
            return null;
        });

        runSync(activity, R.id.sync_modified_btn, R.id.progress_sync_modified_songs);

        // The sync is finished when the song is SYNCED again and no sheet is left MODIFIED.
        waitFor(() -> query(() -> dao().getSongsBySyncStatus(SyncStatus.SYNCED)).size() == 1
                && query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.MODIFIED)).isEmpty());
        SongModel remote = api().fetchRemotelyModifiedSongData(stored.getServerID()).execute().body();
        assertEquals("Final", remote.getTitle());
        // The server's copy must equal the new page byte for byte.
        assertArrayEquals(newPage, api().downloadNotesheet(sheet.getServerFileName()).execute().body().bytes());
    }

    @Test
    public void syncDeletedSongsDeletesThemOnTheServerAndLocallyAlsoWhenNeverSynced() throws Exception {
        MainActivity activity = openGallery();
        // One song known to the server and one with no server ID, so that both kinds of deletion
        // are covered.
        String serverID = syncedSong(activity, "Synced", 0x404040).getServerID();
        localSong("Never synced", 0x505050);

        HomeViewModel homeViewModel = homeViewModel();
        for (Song song : query(() -> dao().getAllSongs())) {
            // deleteSong only marks rows DELETED, as the wait below checks for both songs. It does
            // not remove them.
            homeViewModel.deleteSong(song);
        }
        waitFor(() -> query(() -> dao().getSongsBySyncStatus(SyncStatus.DELETED)).size() == 2);

        runSync(activity, R.id.sync_deleted_btn, R.id.progress_sync_deleted_songs);

        // Both rows go, including the one that was never synced.
        waitFor(() -> query(() -> dao().getAllSongs()).isEmpty());
        // The server keeps the song and flags it as deleted.
        assertTrue(api().fetchRemotelyModifiedSongData(serverID).execute().body().isDeleted());
    }

    @Test
    public void fetchBringsInSongsCreatedOnTheServerWithTheirSheets() throws Exception {
        File page = writeImage("remote.jpg", 0x606060);
        // Created directly through the API, so this device has no row for it.
        String serverID = remoteSong("From elsewhere", page);
        MainActivity activity = openGallery();

        runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);

        // Waits for a sheet with a hash, not just the song row, so the file comparison below sees
        // the downloaded file.
        waitFor(() -> {
            List<Song> songs = query(() -> dao().getSongsByServerIDs(List.of(serverID)));
            return songs.size() == 1 && query(() -> dao().getNoteSheetsBySong(songs.get(0).getLocalID())).stream()
                    .anyMatch(sheet -> sheet.getHash() != null);
        });
        Song song = query(() -> dao().getSongsByServerIDs(List.of(serverID))).get(0);
        assertEquals("From elsewhere", song.getTitle());
        assertEquals(SyncStatus.SYNCED, song.getSyncStatus());
        NoteSheet sheet = query(() -> dao().getNoteSheetsBySong(song.getLocalID())).get(0);
        File local = new File(sheet.getLocalFileName());
        // The download lands directly in the app's files directory.
        assertEquals(context.getFilesDir(), local.getParentFile());
        assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(api().fetchRemotelyModifiedSongData(serverID).execute().body().getNote_sheets().get(0).getHash(), sheet.getHash());
    }

    @Test
    public void fetchRemovesSongsDeletedOnTheServer() throws Exception {
        MainActivity activity = openGallery();
        Song song = syncedSong(activity, "Deleted elsewhere", 0x707070);
        File local = new File(query(() -> dao().getNoteSheetsBySong(song.getLocalID())).get(0).getLocalFileName());
        // Deleted on the server only; the local rows stay SYNCED until the fetch.
        api().syncDeletedSongs(new SongBatchDeleteRequest(List.of(song.getServerID()))).execute();

        runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);

        waitFor(() -> query(() -> dao().getSongsByLocalIDs(List.of(song.getLocalID()))).isEmpty());
        // The fetch removes the local image file as well as the rows.
        assertFalse(local.exists());
        assertTrue(query(() -> dao().getNoteSheetsBySong(song.getLocalID())).isEmpty());
    }

    @Test
    public void fetchDownloadsASheetThatChangedOnTheServer() throws Exception {
        MainActivity activity = openGallery();
        Song song = syncedSong(activity, "Changed elsewhere", 0x808080);
        String serverFileName = query(() -> dao().getNoteSheetsBySong(song.getLocalID())).get(0).getServerFileName();
        File newPage = writeImage("changed.jpg", 0x909090);
        // Replaces the sheet's image on the server under the same server file name.
        api().updateNoteSheet(RequestBody.create(MediaType.parse("text/plain"), serverFileName),
                MultipartBody.Part.createFormData("image", newPage.getName(), RequestBody.create(MediaType.parse("image/jpeg"), newPage))).execute();
        // The server's hash after the replacement, which the local sheet must reach.
        String newHash = api().fetchRemotelyModifiedSongData(song.getServerID()).execute().body().getNote_sheets().get(0).getHash();

        runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);

        waitFor(() -> newHash.equals(query(() -> dao().getNoteSheetByServerFileName(serverFileName)).getHash()));
        NoteSheet sheet = query(() -> dao().getNoteSheetByServerFileName(serverFileName));
        assertArrayEquals(Files.readAllBytes(newPage.toPath()), Files.readAllBytes(new File(sheet.getLocalFileName()).toPath()));
        // Still exactly one sheet, so the download updated the sheet rather than adding a second
        // one.
        assertEquals(1, query(() -> dao().getNoteSheetsBySong(song.getLocalID())).size());
    }

    @Test
    public void theCreatedSongsSyncEndsWhenASheetIsNotUploaded() throws Exception {
        // An earlier sync sent this song but not its sheet.
        Song sentBefore = localSong("Sent before", 0x141414);
        // A server ID and SYNCED status make this song look already sent, while its sheet stays
        // unsent.
        sentBefore.setServerID("sent-before");
        sentBefore.setSyncStatus(SyncStatus.SYNCED);
        query(() -> {
            dao().update(sentBefore);
            return null;
        });
        Song lost = localSong("Lost page", 0x151515);
        // Deleting the image file leaves a sheet row whose upload cannot succeed.
        new File(query(() -> dao().getNoteSheetsBySong(lost.getLocalID())).get(0).getLocalFileName()).delete();
        Song kept = localSong("Kept", 0x161616);
        MainActivity activity = openGallery();

        runSync(activity, R.id.sync_created_btn, R.id.progress_sync_created_songs);

        // Exactly one sheet ends SYNCED, and the next line requires it to be kept's, not
        // sentBefore's or lost's.
        waitFor(() -> query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.SYNCED)).size() == 1);
        assertEquals(kept.getLocalID(), query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.SYNCED)).get(0).getSongID());
    }

    @Test
    public void everySyncEndsWhenTheServerCannotBeReached() throws Exception {
        localSong("Not sent", 0x181818);
        // A song and sheet whose changes are not sent yet, and a song an earlier fetch did not end.
        Song changed = localSong("Changed", 0x191919);
        NoteSheet sheet = query(() -> dao().getNoteSheetsBySong(changed.getLocalID())).get(0);
        changed.setServerID("changed");
        changed.setSyncStatus(SyncStatus.MODIFIED);
        sheet.setServerFileName("changed-sheet");
        sheet.setSyncStatus(SyncStatus.MODIFIED);
        query(() -> {
            dao().update(changed);
            dao().updateNoteSheet(sheet);
            // The server-ID constructor stores this song as REMOTE_MODIFIED.
            return dao().insert(new Song("half-fetched"));
        });
        Retrofit reachable = NetworkModule.getRetrofitInstance(context);
        int port;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // every call fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A copy of the live Retrofit with only the base URL changed, installed where
        // NetworkModule hands it out.
        setRetrofit(reachable.newBuilder().baseUrl("http://localhost:" + port + "/").build());
        try {
            MainActivity activity = openGallery();
            // runSync returns only after the button is enabled again, so each job must also end
            // when its calls fail.
            runSync(activity, R.id.sync_created_btn, R.id.progress_sync_created_songs);
            runSync(activity, R.id.sync_modified_btn, R.id.progress_sync_modified_songs);
            runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);
        } finally {
            setRetrofit(reachable);
        }
        // Nothing moved: the new song is still CREATED and the changed sheet is still MODIFIED.
        assertEquals(1, query(() -> dao().getSongsBySyncStatus(SyncStatus.CREATED)).size());
        assertEquals(SyncStatus.MODIFIED, query(() -> dao().getNoteSheetsBySong(changed.getLocalID())).get(0).getSyncStatus());
    }

    @Test
    public void fetchKeepsALocalChangeThatIsNotSyncedYet() throws Exception {
        MainActivity activity = openGallery();
        Song song = syncedSong(activity, "Server title", 0x171717);
        song.setTitle("Local title");
        song.setSyncStatus(SyncStatus.MODIFIED);
        query(() -> {
            dao().update(song);
            return null;
        });

        runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);

        // No waitFor is needed, because runSync already waited for the fetch to end.
        Song stored = query(() -> dao().getSongsByLocalIDs(List.of(song.getLocalID()))).get(0);
        assertEquals("Local title", stored.getTitle());
        assertEquals(SyncStatus.MODIFIED, stored.getSyncStatus());
    }

    @Test
    public void fetchRemovesASongDeletedOnTheServerAlsoWhenItsFileIsGone() throws Exception {
        MainActivity activity = openGallery();
        Song song = syncedSong(activity, "File gone", 0x727272);
        // The sheet row stays while its file is gone, so removing the song must not depend on
        // deleting the file.
        new File(query(() -> dao().getNoteSheetsBySong(song.getLocalID())).get(0).getLocalFileName()).delete();
        api().syncDeletedSongs(new SongBatchDeleteRequest(List.of(song.getServerID()))).execute();

        runSync(activity, R.id.fetch_songs_btn, R.id.progress_fetch_songs);

        waitFor(() -> query(() -> dao().getSongsByLocalIDs(List.of(song.getLocalID()))).isEmpty());
        assertTrue(query(() -> dao().getNoteSheetsBySong(song.getLocalID())).isEmpty());
    }

    @Test
    public void savingASongThatHasNoLocalRowStoresItsSheetsForDownload() throws Exception {
        String serverID = remoteSong("No local row", writeImage("unknown.jpg", 0x626262));
        SongModel model = api().fetchRemotelyModifiedSongData(serverID).execute().body();
        List<List<NoteSheet>> toDownload = new ArrayList<>();

        // Calls the repository directly, with no screen involved. The callback receives the list
        // of sheets still to download.
        new SongSyncRepository(context).saveRemoteSongs(List.of(model), toDownload::add);

        waitFor(() -> !toDownload.isEmpty());
        assertEquals(model.getNote_sheets().get(0).getServer_filename(), toDownload.get(0).get(0).getServerFileName());
        Song song = query(() -> dao().getSongsByServerIDs(List.of(serverID))).get(0);
        // The sheet to download already points at the new local song row.
        assertEquals(song.getLocalID(), toDownload.get(0).get(0).getSongID());
        assertEquals(1, query(() -> dao().getNoteSheetsBySong(song.getLocalID())).size());
    }

    /** Clicks a sync button: its progress bar spins and the button is disabled until the job ends. */
    private static void runSync(MainActivity activity, int buttonId, int progressId) {
        Button button = activity.findViewById(buttonId);
        ProgressBar progress = activity.findViewById(progressId);
        button.performClick();
        // Checked right after the click with no looper idle in between, so the click handler
        // itself must switch the UI.
        assertTrue(progress.isIndeterminate());
        assertFalse(button.isEnabled());
        // waitFor fails the test after its 400 rounds if the button stays disabled.
        waitFor(button::isEnabled);
        assertFalse(progress.isIndeterminate());
    }

    private MainActivity openGallery() {
        MainActivity activity = startApp();
        openScreen(activity, R.id.nav_gallery);
        return activity;
    }

    private HomeViewModel homeViewModel() {
        // A view model made outside any activity, given its repository by hand.
        HomeViewModel homeViewModel = new HomeViewModel();
        homeViewModel.setSongRepository(new SongRepository(context));
        return homeViewModel;
    }

    /** A song imported on this device with one sheet, as the song editor stores it. */
    private Song localSong(String title, int rgb) throws IOException {
        // The returned pair goes unchanged into the NoteSheet constructor below.
        Tupel<String, String> saved = NoteSheetsUtil.saveImageInternally(context.getContentResolver(),
                Uri.fromFile(writeImage(title + ".jpg", rgb)), context.getFilesDir());
        Song song = new Song(title, "Bach", "Baroque", 1720);
        homeViewModel().addSong(song, List.of(new NoteSheet(saved.getValue00(), saved.getValue01())));
        // Waits for both the generated local ID and the sheet row, since the insert does not
        // finish before addSong returns.
        waitFor(() -> song.getLocalID() != 0 && query(() -> dao().getNoteSheetsBySong(song.getLocalID())).size() == 1);
        return song;
    }

    /** A song imported here that the created-songs sync has sent to the server. */
    private Song syncedSong(MainActivity activity, String title, int rgb) throws IOException {
        Song song = localSong(title, rgb);
        runSync(activity, R.id.sync_created_btn, R.id.progress_sync_created_songs);
        // A count of one means this song's sheet only if no other sheet is SYNCED yet, as in a new
        // database.
        waitFor(() -> query(() -> dao().getNoteSheetsBySyncStatus(SyncStatus.SYNCED)).size() == 1);
        return query(() -> dao().getSongsByLocalIDs(List.of(song.getLocalID()))).get(0);
    }

    /** A song that another device created on the server, with one sheet. */
    private String remoteSong(String title, File page) throws IOException {
        SongCreateRequest request = new SongCreateRequest(new Song(title, "Bach", "Baroque", 1720));
        // The single create response carries the server ID of the one song sent.
        String serverID = api().syncCreatedSongs(new SongCreateBatchRequest(List.of(request))).execute().body()
                .getCreateResponses().get(0).getServerID();
        MediaType text = MediaType.parse("text/plain");
        // The upload takes the server ID and the file name as text parts, plus the image part.
        api().uploadNoteSheet(RequestBody.create(text, serverID), RequestBody.create(text, page.getName()),
                MultipartBody.Part.createFormData("image", page.getName(), RequestBody.create(MediaType.parse("image/jpeg"), page))).execute();
        return serverID;
    }
}
