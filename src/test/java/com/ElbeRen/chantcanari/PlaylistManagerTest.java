/*
 * Robolectric tests that drive the Audio234545_PlaylistManager intent service through its SAVE,
 * LOAD, EXPAND and CANCEL actions, then check the status it stores and the broadcasts it sends.
 * Helpers build each intent from the action and extra prefixes, run one service instance, and
 * compare the stored status with the ordered list of broadcast names. The service's current
 * playlist is static and shared across runs, so setUp clears it and tests set it before saving or
 * expanding.
 */
package com.ElbeRen.chantcanari;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action and broadcast names are built on this prefix, while extra keys use EXTRA, which lacks
     * the Audio234545 segment; the tests depend on the service reading exactly these keys.
     */
    private static final String PLAYLIST_MANAGER = "com.ElbeRen.chantcanari.Audio234545.PlaylistManager.";
    private static final String EXTRA = "com.ElbeRen.chantcanari.PlaylistManager.extra.";
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;
    /**
     * Two tracks with non-ASCII text and one empty description; saving this fixture gives the
     * 80-byte file checked below.
     */
    private final Playlist pl = new Playlist.PlaylistBuilder("pl-7", "Chants é").build(new String[] {"a.mp3", "b.mp3"},
            new String[] {"Été", "Hiver"}, new String[] {"", "d"}, new String[] {"audio", "video"}).create();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static current playlist would otherwise leak from one test into the next.
        Audio234545_PlaylistManager.setCurrentPlaylist(null);
    }

    private Intent intent(String action, String filename) {
        Intent i = new Intent(app, Audio234545_PlaylistManager.class).setAction(PLAYLIST_MANAGER + "action." + action);
        // A null filename leaves the extra absent, which the tests treat as a separate case from
        // an empty string.
        return filename == null ? i : i.putExtra(EXTRA + "FILENAME", filename);
    }

    private Intent load(String filename, long maxAge) {
        return intent("LOAD", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private Intent expand(String filename) {
        return intent("EXPAND", filename).putExtra(EXTRA + "FILES_RES_ID", R.array.Gallery118035_photo_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Gallery118035_photo_index_files)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.activity_000_titles)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.activity_000_classes);
    }

    private IntentServiceController<Audio234545_PlaylistManager> create(Intent i) {
        // Clearing here means expect sees only the broadcasts from this one service instance.
        shadowOf(app).clearBroadcastIntents();
        return Robolectric.buildIntentService(Audio234545_PlaylistManager.class, i).create();
    }

    private void run(Intent i) {
        create(i).handleIntent();
    }

    /**
     * Broadcast names are compared in order with the prefix removed, so "...broadcast.ERROR" is
     * listed as "ERROR".
     */
    private void expect(PlaylistStatus status, String... broadcasts) {
        assertEquals(status, Audio234545_PlaylistManager.readStatus(app));
        List<String> got = new ArrayList<>();
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            got.add(b.getAction().replace(PLAYLIST_MANAGER + "broadcast.", ""));
        }
        assertEquals(Arrays.asList(broadcasts), got);
    }

    /**
     * The current playlist is cleared after saving, so a later LOAD can only succeed by reading
     * the file back.
     */
    private File saved(String name, long age) {
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        run(intent("SAVE", name));
        Audio234545_PlaylistManager.setCurrentPlaylist(null);
        File f = app.getFileStreamPath(name);
        // Backdating the modification time sets the age that LOAD checks against
        // MAX_AGE_MILLISECS.
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    private static void assertPlaylist(Playlist want, String[][] arrays, Playlist got) {
        assertEquals(want.id, got.id);
        assertEquals(want.name, got.name);
        assertArrayEquals(arrays, new String[][] {got.files, got.titles, got.descriptions, got.trackTypes});
    }

    @Test
    public void saveWritesPrivateFile() {
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        run(intent("SAVE", "pl.dat"));
        expect(PlaylistStatus.SAVED, "PLAYLIST_SAVED");
        assertEquals("pl.dat", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(EXTRA + "FILENAME"));
        // The exact length pins the file format, so any change to how a playlist is written breaks
        // this check.
        assertEquals(80, app.getFileStreamPath("pl.dat").length());
    }

    @Test
    public void saveWithoutPlaylistOrFilenameIsAnError() {
        run(intent("SAVE", "none.dat"));
        expect(PlaylistStatus.ERROR_SAVING, "ERROR");
        assertFalse(app.getFileStreamPath("none.dat").exists());
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        // null omits the extra and "" sends it empty; both count as no filename.
        for (String name : new String[] {null, ""}) {
            run(intent("SAVE", name));
            expect(PlaylistStatus.ERROR_SAVING, "ERROR");
        }
    }

    @Test
    public void loadOfFreshFileReadsPlaylistBackWhole() {
        saved("pl.dat", 1000);
        run(load("pl.dat", HOUR));
        expect(PlaylistStatus.FRESH, "PLAYLIST_LOADED");
        assertPlaylist(pl, new String[][] {pl.files, pl.titles, pl.descriptions, pl.trackTypes},
                Audio234545_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expiredOrFutureFileIsStaleUnlessMaxAgeIsZero() {
        // The file is two hours old, so a one-hour limit gives STALE and nothing is loaded, while
        // a limit of 0 turns the age check off and gives FRESH.
        File f = saved("pl.dat", 2 * HOUR);
        run(load("pl.dat", HOUR));
        expect(PlaylistStatus.STALE, "PLAYLIST_NOT_LOADED");
        assertNull(Audio234545_PlaylistManager.getCurrentPlaylist());
        run(load("pl.dat", 0));
        expect(PlaylistStatus.FRESH, "PLAYLIST_LOADED");
        f.setLastModified(System.currentTimeMillis() - 25 * HOUR);
        // With no MAX_AGE extra, a 25-hour-old file is still stale, so the service applies a
        // default limit that is shorter than that.
        run(intent("LOAD", "pl.dat"));
        expect(PlaylistStatus.STALE, "PLAYLIST_NOT_LOADED");
        // A time one hour in the future is stale even with a three-hour limit, so a negative age
        // is not accepted as fresh.
        f.setLastModified(System.currentTimeMillis() + HOUR);
        run(load("pl.dat", 3 * HOUR));
        expect(PlaylistStatus.STALE, "PLAYLIST_NOT_LOADED");
    }

    @Test
    public void loadOfMissingEmptyOrCorruptFileFails() throws Exception {
        run(load("missing.dat", HOUR));
        expect(PlaylistStatus.NOT_FOUND, "PLAYLIST_NOT_LOADED");
        // An empty name gives ERROR_LOADING with an ERROR broadcast, while a missing file gives
        // NOT_FOUND with PLAYLIST_NOT_LOADED.
        run(load("", HOUR));
        expect(PlaylistStatus.ERROR_LOADING, "ERROR");
        try (FileOutputStream out = app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            // These bytes cannot be parsed as a playlist; the failure is reported as
            // ERROR_LOADING, yet the broadcast is PLAYLIST_NOT_LOADED rather than ERROR.
            out.write(new byte[] {0, 5, 'a'});
        }
        run(load("bad.dat", 0));
        expect(PlaylistStatus.ERROR_LOADING, "PLAYLIST_NOT_LOADED");
        assertNull(Audio234545_PlaylistManager.getCurrentPlaylist());
    }

    /**
     * Each of the playlist's four arrays is followed by its resource array, paired in the same
     * order as the extras set in expand.
     */
    private String[][] expanded() {
        String[][] want = {pl.files, pl.titles, pl.descriptions, pl.trackTypes};
        int[] ids = {R.array.Gallery118035_photo_files, R.array.Gallery118035_photo_index_files,
                R.array.activity_000_titles, R.array.activity_000_classes};
        for (int k = 0; k < 4; k++) {
            List<String> all = new ArrayList<>(Arrays.asList(want[k]));
            all.addAll(Arrays.asList(app.getResources().getStringArray(ids[k])));
            want[k] = all.toArray(new String[0]);
        }
        return want;
    }

    @Test
    public void expandAppendsResourceArrays() {
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        run(expand(null));
        expect(PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
        assertEquals("pl-7", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertPlaylist(pl, expanded(), Audio234545_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void saveAfterExpandingNeedsAFilename() {
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        // Expanding and then saving sends two broadcasts in that order and leaves SAVED; loading
        // x.dat afterwards shows that the expanded list was written.
        run(expand("x.dat").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        expect(PlaylistStatus.SAVED, "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
        Audio234545_PlaylistManager.setCurrentPlaylist(null);
        run(load("x.dat", 0));
        assertPlaylist(pl, expanded(), Audio234545_PlaylistManager.getCurrentPlaylist());
        // An empty filename skips the save without an error, so the status stays EXPANDED and only
        // one broadcast is sent.
        run(expand("").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        expect(PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
        assertFalse(app.getFileStreamPath("").isFile());
    }

    @Test
    public void expandWithoutPlaylistIsAnError() {
        run(expand(null));
        expect(PlaylistStatus.ERROR_EXPANDING, "ERROR");
        assertNull(Audio234545_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelStopsLoadAndExpansion() {
        saved("pl.dat", 1000);
        PlaylistStatus[] statuses = {PlaylistStatus.CANCELLED_LOADING, PlaylistStatus.CANCELLED_EXPANDING};
        Audio234545_PlaylistManager.setCurrentPlaylist(pl);
        for (int k = 0; k < 2; k++) {
            // Pass 0 cancels a load and pass 1 cancels an expansion.
            Intent job = k == 0 ? load("pl.dat", HOUR) : expand(null);
            IntentServiceController<Audio234545_PlaylistManager> c = create(job);
            // CANCEL is delivered through onStartCommand after create but before handleIntent, so
            // the flag is already set when the job runs.
            c.get().onStartCommand(intent("CANCEL", null), 0, 1);
            c.handleIntent();
            expect(statuses[k], "ERROR");
            // The ERROR broadcast carries the status name, so a receiver can tell which job was
            // cancelled.
            assertEquals(statuses[k].name(), shadowOf(app).getBroadcastIntents().get(0).getStringExtra(EXTRA + "STATUS"));
            // Cancelling leaves the same playlist object in place; neither job replaces it.
            assertSame(pl, Audio234545_PlaylistManager.getCurrentPlaylist());
        }
    }
}
