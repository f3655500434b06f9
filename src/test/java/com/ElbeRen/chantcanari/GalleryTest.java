/*
 * Drives the Gallery118035 screen under Robolectric, with AsyncTask work run inline. It covers the
 * thumbnail grid, opening a photo, setting a photo as wallpaper with and without the storage
 * permission, and sharing it through FileAssetProvider. Cells are reached by laying out the
 * recycler at a fixed 320 by 470 size, and context menu items come from a cell's own menu. Started
 * activities and the last requested permission are read from Robolectric shadows. The provider
 * tests also query and open asset URIs directly, as another app would.
 */
package com.ElbeRen.chantcanari;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.ImageView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The asset folder that holds photo_1.jpg to photo_3.jpg.
     */
    static final String DIR = "Gallery118035/gallery_717355_584538_118035/";
    static final String CONTENT = "content://com.ElbeRen.chantcanari.provider.FileAssetProvider/";
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    Gallery118035 gallery;

    @Before
    public void open() {
        // Loads run inline, so once the looper is idled their results are already on screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(FileAssetProvider.class, CONTENT.substring(10, 60));
        gallery = Robolectric.buildActivity(Gallery118035.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View cell(int position) {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        // The fixed 320 px width gives the span count checked below, and idling lets the inline
        // image loads post their results.
        recycler.layout(0, 0, 320, 470);
        idle();
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    // The cell's own context menu: 0 is "Set as wallpaper", 1 "Share".
    MenuItem menuItem(int position, int index) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        cell(position).createContextMenu(menu);
        return menu.getItem(index);
    }

    Intent chosen() {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Counts the bytes one by one and closes the stream, so that sizes can be compared.
     */
    static int length(InputStream in) throws Exception {
        int n = 0;
        while (in.read() != -1) n++;
        in.close();
        return n;
    }

    @Test
    public void gridShowsThumbnailsInColumnsAndUpGoesToDashboard() {
        assertEquals("Gallery", gallery.getTitle().toString());
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        // 320 px wide: 106 px thumbnails fit 3.02 times, so 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        ImageView thumb = cell(2).findViewById(R.id.thumbnail);
        // 80 px is the 320 px width split over 4 columns.
        assertEquals(80, thumb.getLayoutParams().width);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(Dashboard_000.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensFullPhoto() {
        cell(1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery118035_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index_position", -1));
        ImageView photo = Robolectric.buildActivity(Gallery118035_Content.class, open).setup().get()
                .findViewById(R.id.photo);
        idle();
        // Position 1 is the second photo, so the opened screen tags its view with photo_2.jpg.
        assertEquals(DIR + "photo_2.jpg", photo.getTag());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void wallpaperCopiesUnderUniqueNamesAndConfirmsOncePerRequest() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A wallpaper change with no pending request shows no confirmation toast.
        gallery.sendBroadcast(changed);
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Copies go to a canari folder under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "canari");
        int size = length(app.getAssets().open(DIR + "photo_3.jpg"));
        // Each request copies cell 2's photo_3.jpg to a new name, first wallpaper.jpg and then
        // wallpaper1.jpg. It offers the copy through an ATTACH_DATA chooser whose URI reads the
        // same number of bytes.
        for (String name : new String[] {"wallpaper.jpg", "wallpaper1.jpg"}) {
            assertTrue(gallery.onContextItemSelected(menuItem(2, 0)));
            assertEquals(size, new File(dir, name).length());
            Intent attach = chosen();
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals(size, length(resolver.openInputStream(attach.getData())));
        }
        // With no chooser to start, the photo is set directly and the change is confirmed once.
        shadowOf(app).checkActivities(true);
        gallery.onContextItemSelected(menuItem(2, 0));
        // Two change broadcasts after one request still give a single toast.
        gallery.sendBroadcast(changed);
        gallery.sendBroadcast(changed);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperWithoutPermissionRequestsCode2AndSetsOnlyWhenGranted() {
        // An item with id -1 in group 1 is refused and requests no permission.
        RoboMenuItem unbound = new RoboMenuItem(-1);
        unbound.setGroupId(1);
        assertFalse(gallery.onContextItemSelected(unbound));
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        gallery.onContextItemSelected(menuItem(0, 0));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // Discards whatever the request started, so the later null check sees only what the
        // results start.
        shadowOf(gallery).getNextStartedActivity();
        String[] asked = {WRITE_EXTERNAL_STORAGE};
        // An empty grant array and a denial (-1) both start nothing; only a granted result (0),
        // once the permission is held, opens the chooser.
        gallery.onRequestPermissionsResult(2, asked, new int[0]);
        gallery.onRequestPermissionsResult(2, asked, new int[] {-1});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, asked, new int[] {0});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen().getAction());
    }

    AlertDialog rationale() {
        gallery.onContextItemSelected(menuItem(0, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rationaleDialogHasTwoWordedButtonsAndAsksOnlyOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        AlertDialog dialog = rationale();
        // -1 and -2 are the dialog's positive and negative buttons.
        assertEquals("OK", dialog.getButton(-1).getText().toString());
        assertEquals("Cancel", dialog.getButton(-2).getText().toString());
        // Cancel closes the dialog without requesting the permission.
        dialog.getButton(-2).performClick();
        idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        rationale().getButton(-1).performClick();
        idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareSendsProviderUriThatAnswersForOtherApps() throws Exception {
        gallery.onContextItemSelected(menuItem(0, 1));
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider authority followed by the asset path of cell 0's
        // photo_1.jpg.
        assertEquals(CONTENT + DIR + "photo_1.jpg", uri.toString());
        int size = length(app.getAssets().open(DIR + "photo_1.jpg"));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // The provider answers with one row of these four columns, giving the file name, the
            // byte size, the JPEG type and the name again.
            assertArrayEquals(new String[] {"_display_name", "_size", "mime_type", "_data"}, c.getColumnNames());
            assertTrue(c.moveToFirst());
            assertEquals("photo_1.jpg|" + size + "|image/jpeg|photo_1.jpg",
                    c.getString(0) + "|" + c.getLong(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        // Both the plain open and the typed open stream the full asset.
        assertEquals(size, length(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
        assertEquals(size, length(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
    }

    @Test
    public void missingAssetHasNoSizeAndThrowsFileNotFound() throws Exception {
        Uri missing = Uri.parse(CONTENT + DIR + "none.jpg");
        try (Cursor c = resolver.query(missing, null, null, null, null)) {
            // The row for a missing asset omits the size column.
            assertEquals(-1, c.getColumnIndex("_size"));
        }
        String message = app.getString(R.string.unable_to_open_file, missing);
        // Both open calls must throw FileNotFoundException, with the unable_to_open_file string
        // formatted with the URI as the message.
        for (int typed = 0; typed < 2; typed++) {
            try {
                if (typed == 0) resolver.openAssetFileDescriptor(missing, "r");
                else resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
                fail();
            } catch (FileNotFoundException e) {
                assertEquals(message, e.getMessage());
            }
        }
    }
}
