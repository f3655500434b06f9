/*
 * Exercises AudioCacheService end to end under Robolectric: intents start it, the helper intent
 * services it launches are run by hand, and the resulting broadcasts, statuses and files are
 * checked. A local HTTP server supplies the downloads. It answers with the request path as the
 * body, with HTML for paths containing page, and with 404 for paths containing gone. Helpers build
 * action intents, run the next started helper and read the broadcast history by action name.
 */
package com.ElbeRen.chantcanari;

import static com.ElbeRen.chantcanari.CacheItem.CacheItemStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefixes the service uses for extra names and for action and broadcast names.
     */
    static final String EXTRA = "com.ElbeRen.chantcanari.extra.", AUDIO_CACHE = "com.ElbeRen.chantcanari.AudioCache.";
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    String base;
    ServiceController<AudioCacheService> controller;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Echoing the path lets a test check the downloaded bytes; for example, song.mp3 is
            // saved as the text /song.mp3.
            byte[] body = path.contains("page") ? "<html></html>".getBytes() : path.getBytes();
            ex.getResponseHeaders().set("Content-Type", path.contains("page") ? "text/html; charset=utf-8" : "audio/mpeg");
            ex.sendResponseHeaders(path.contains("gone") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A null value, or any value that is neither a String nor a Boolean, adds no extra, as the
     * SAVE_CACHE test relies on.
     */
    void start(String action, String extra, Object value) {
        Intent i = new Intent(AUDIO_CACHE + "action." + action);
        if (value instanceof String) i.putExtra(EXTRA + extra, (String) value);
        if (value instanceof Boolean) i.putExtra(EXTRA + extra, (Boolean) value);
        controller.withIntent(i).startCommand(0, 1);
    }

    /**
     * Asserts that the service started the expected helper and runs that helper's handler
     * synchronously. It then idles the main looper so that replies it posts are delivered, and
     * returns the started intent for extra checks.
     */
    Intent run(Class<? extends IntentService> helper) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(helper.getName(), i.getComponent().getClassName());
        Robolectric.buildIntentService(helper, i).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return i;
    }

    List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Strips the prefix and the ten characters of broadcast., so
            // com.ElbeRen.chantcanari.AudioCache.broadcast.DOWNLOADED becomes DOWNLOADED.
            if (i.getAction().startsWith(AUDIO_CACHE)) out.add(i.getAction().substring(AUDIO_CACHE.length() + 10));
        }
        return out;
    }

    Intent last() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    /**
     * Queues a download, runs the downloader, and checks that it was told to write to the item's
     * path inside the cache directory; it returns the URI.
     */
    String download(String name) {
        String uri = base + name;
        start("DOWNLOAD", "FROM_URI", uri);
        assertEquals(QUEUED, service.getStatus(uri));
        Intent d = run(FileDownloader.class);
        assertEquals(service.getFilePath(uri), d.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(service.getFilePath(uri).startsWith(service.getCacheDirectory() + "/"));
        return uri;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void downloadFetchesRelaysAndCachesThenAnswersAlreadyInCacheUnlessOverwrite() throws Exception {
        String uri = download("song.mp3");
        assertEquals("/song.mp3", read(service.getFilePath(uri)));
        assertTrue(service.isCached(uri));
        assertEquals(DOWNLOADED, service.getStatus(uri));
        // sent() keeps every AudioCache broadcast in order, so this fixes the full sequence for
        // one successful download.
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE, DOWNLOADING, STATUS_CHANGE, DOWNLOADED]", sent().toString());
        assertEquals(service.getFilePath(uri), last().getStringExtra(EXTRA + "TO_PATH"));

        // A second request for a cached URI starts no helper and answers ALREADY_IN_CACHE with the
        // same path, leaving the status READY.
        start("DOWNLOAD", "FROM_URI", uri);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AUDIO_CACHE + "broadcast.ALREADY_IN_CACHE", last().getAction());
        assertEquals(service.getFilePath(uri), last().getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(READY, service.getStatus(uri));

        // OVERWRITE set to true skips the cached answer and starts the downloader again.
        Intent again = new Intent(AUDIO_CACHE + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "OVERWRITE", true);
        controller.withIntent(again).startCommand(0, 2);
        assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void httpErrorAndHtmlAnswerEndInErrorWithNoFile() {
        // A 404 and an HTML answer to an .mp3 request must both end in ERROR and leave no file
        // behind.
        for (String name : new String[] {"gone.mp3", "page.mp3"}) {
            String uri = download(name);
            assertEquals(AUDIO_CACHE + "broadcast.ERROR", last().getAction());
            assertEquals(ERROR, service.getStatus(uri));
            assertFalse(service.isCached(uri));
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void deleteRemovesFileThroughTaskAndBroadcastsDeleted() {
        String uri = download("song.mp3");
        File file = new File(service.getFilePath(uri));
        // Runs AsyncTask work inline, so the delete completes before the looper is idled for its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start("DELETE", "FROM_URI", uri);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(READY, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertEquals(AUDIO_CACHE + "broadcast.DELETED", last().getAction());
        assertEquals(uri, last().getStringExtra(EXTRA + "FROM_URI"));
    }

    @Test
    public void saveThenLoadRestoresCacheAndMissingFileErrors() {
        String uri = download("song.mp3");
        String path = service.getFilePath(uri);
        // No FILENAME extra is sent, so the saver is given the default name checked below.
        start("SAVE_CACHE", "FILENAME", null);
        assertEquals("com.ElbeRen.chantcanari_cache.dat", run(AudioCacheSaver.class).getStringExtra(EXTRA + "FILENAME"));
        assertEquals(AUDIO_CACHE + "broadcast.SAVED", last().getAction());
        assertTrue(app.getFileStreamPath("com.ElbeRen.chantcanari_cache.dat").exists());

        // Spoils the in-memory entry so the load has to restore the downloaded flag, status and
        // path from the saved file.
        service.setDownloaded(uri, false);
        service.setStatus(uri, ERROR);
        start("LOAD_CACHE", "FILENAME", "");
        run(AudioCacheLoader.class);
        assertEquals(AUDIO_CACHE + "broadcast.LOADED", last().getAction());
        assertTrue(service.isCached(uri));
        assertEquals(DOWNLOADED, service.getStatus(uri));
        assertEquals(path, service.getFilePath(uri));
        // After a load, status changes are still broadcast.
        service.setStatus(uri, READY);
        assertEquals(AUDIO_CACHE + "broadcast.STATUS_CHANGE", last().getAction());

        // A file that was never saved makes the loader broadcast ERROR.
        start("LOAD_CACHE", "FILENAME", "missing.dat");
        run(AudioCacheLoader.class);
        assertEquals(AUDIO_CACHE + "broadcast.ERROR", last().getAction());
    }

    @Test
    public void loadAskedForDuringASaveWaitsForIt() {
        start("SAVE_CACHE", "FILENAME", "a.dat");
        Intent save = shadowOf(app).getNextStartedService();
        // The load is held back while the save is pending, so no second helper starts yet.
        start("LOAD_CACHE", "FILENAME", "a.dat");
        assertNull(shadowOf(app).getNextStartedService());
        // Handling the save lets the held load start, so run finds the loader as the next started
        // service.
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        run(AudioCacheLoader.class);
        assertEquals(AUDIO_CACHE + "broadcast.LOADED", last().getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundClientDownloadsAndListenerHearsEachStatus() throws Exception {
        // Binding returns a LocalBinder whose service is this same instance, used here through the
        // AudioCache interface.
        AudioCache client = ((LocalBinder<AudioCacheService>) service.onBind(new Intent(app, AudioCacheService.class))).getService();
        List<CacheItem.CacheItemStatus> heard = new ArrayList<>();
        client.setListener((u, s) -> heard.add(s));
        String uri = base + "song.mp3";
        assertTrue(((AudioCacheService) client).download(uri, false, true));
        run(FileDownloader.class);
        assertEquals(List.of(QUEUED, DOWNLOADING, DOWNLOADED), heard);
        assertTrue(client.getItem(uri).downloaded);
        assertTrue(last().getBooleanExtra(EXTRA + "AUTOPLAY", false));
    }
}
