package com.jaltavan.notevault;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.jaltavan.notevault.data.MusicDatabase;
import com.jaltavan.notevault.data.dao.SongDao;
import com.jaltavan.notevault.data.repositories.SongSyncRepository;
import com.jaltavan.notevault.network.NetworkModule;
import com.jaltavan.notevault.network.sync.SongSyncAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import stubserver.NoteVaultServer;

/**
 * Runs the app under Robolectric against the stub server at R.string.server_url, with a new
 * database for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    protected Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        NoteVaultServer.startOnce(URI.create(context.getString(R.string.server_url)).getPort());
    }

    @After
    public void dropDatabase() throws Exception {
        // A fetch ends before its downloads: they and the rows they write end here, before the
        // database goes, so none of them runs on into the next test.
        Dispatcher calls = ((OkHttpClient) NetworkModule.getRetrofitInstance(context).callFactory()).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        boolean[] written = {false};
        new SongSyncRepository(context).loadCreatedSongs(songs -> written[0] = true);
        waitFor(() -> written[0]);
        Field instance = MusicDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        MusicDatabase database = (MusicDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
    }

    protected MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens a screen through the drawer, as a user does. */
    protected static void openScreen(MainActivity activity, int menuId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
        idle();
    }

    /** Sets the Retrofit that NetworkModule hands out (null, as in a new process) and returns the old one. */
    protected static Retrofit setRetrofit(Retrofit retrofit) throws Exception {
        Field field = NetworkModule.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit old = (Retrofit) field.get(null);
        field.set(null, retrofit);
        return old;
    }

    protected SongSyncAPI api() {
        return NetworkModule.getRetrofitInstance(context).create(SongSyncAPI.class);
    }

    protected SongDao dao() {
        return MusicDatabase.getDatabase(context).getSongTable();
    }

    /** Room refuses queries on the main thread, which is the test's. */
    protected static <T> T query(Callable<T> query) {
        try {
            return BACKGROUND.submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the main looper run what background threads and the server hand back. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Writes a small JPEG into the cache dir; the colour makes its bytes differ. */
    protected File writeImage(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
