package com.ElbeRen.chantcanari;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery118035 extends AndromoActivity {

    /**
     * The recycler view used to display the list of items.
     * This class is similar to {@code ListView} and {@code GridView}.
     * refer to layout in R.layout.photo_index_main for more details.
     */
    protected RecyclerView recyclerView;

    /**
     * The type of layout we'll be using to display the items.
     * {@linkplain RecyclerView.LayoutManager} defines the behavior of the layout
     * (for example: List or Grid, the span size, the scroll direction, when and how to recycle views)
     */
    protected RecyclerView.LayoutManager layoutManager;

    /** The adapter that can be used to display the images in the RecyclerView. */
    GalleryAdapter adapter;

    int themeColor = -1;
    private int savedIndex = -1;

    /** A flag variable to decide whether or not to allow changing the device wallpaper. */
    private boolean canSetWallpaper = !FeatureCheck.isWallpaperDisabled();
    private boolean canShare = true;

    /** A flag variable to remember whether we're in the middle of setting the device wallpaper. */
    private boolean wallpaperPending = false;

    /** The photo position waiting for the storage permission before it is set as wallpaper. */
    private int pendingItemId;

    /** Keep track of the permission to request for runtime permissions */
    int permissionRequestCode;

    /** A class that is signaled when the device wallpaper was changed. */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only wallpaper changes started here show the toast. Clearing the flag limits it to
            // one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /** A broadcast receiver to receive final confirmation from the device, of the wallpaper changed. */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /** The size of thumbnail in pixels that will be displayed on the screen. */
    private int thumbnailSize = 0;

    /** The number of columns to display in the layout. */
    private int columnCount = 0;

    /**
     * in order to switch between list or grid layouts between RecyclerView.LayoutManager
     * we use flags to determine which type of layout we're using (
     * grid layout or a linear layout ) defined by integers
     */
    private int layoutType = 1;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery118035_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** Copy an asset to the Pictures folder under a unique name and return the target file URI. */
    private Uri copyAssetToPictures(final int position, final boolean forWallpaper) {
        Uri intentUri = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {

            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();

                // The extension keeps its leading dot, so the asset file name is expected to
                // contain one.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String baseName = "image";
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        baseName = "wallpaper";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseName = fileName;
                    } else {
                        extension = ".jpg";
                        baseName = "image";
                    }
                }

                File targetFolder;
                // From API 8 the public Pictures directory is used; earlier versions build the
                // same path by hand. Images go into a "canari" subfolder in both cases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolder = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "canari");
                } else {
                    targetFolder =
                            new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "canari");
                }

                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }

                String targetFullPath = targetFolder.getAbsolutePath();
                if (targetFullPath != null) {
                    targetFullPath = uniqueFileUrl(targetFullPath, baseName, extension);
                }

                Uri targetUri = null;
                File targetFile = null;
                if (targetFullPath != null) {
                    targetUri = Uri.parse(targetFullPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }
                // The target URI is returned even if the copy below fails.
                intentUri = targetUri;

                if (targetFile != null) {
                    try {
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().
                                openFd(assetPath);

                        copyStream(assetFileDescriptor, targetFile);
                        // Asks the media scanner to index the new file, so it can appear in
                        // MediaStore under its path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                intentUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return intentUri;
    }

    /** Returns the asset path of the photo at the given position, or an empty string. */
    private String getAssetPath(final int position) {
        String assetPath = "";
        String[] assetNamesArray = getResources().getStringArray(
                R.array.Gallery118035_photo_files);
        if (assetNamesArray[position] != "") {
            // Paths are relative to the assets root and use the same folder as the thumbnails in
            // onBindViewHolder. The position indexes both photo arrays, so they must stay the same
            // length and order.
            assetPath = "Gallery118035/gallery_717355_584538_118035/" + assetNamesArray[position];
        }
        return assetPath;
    }

    /** Find a unique filename for the given basename and extension. */
    private static String uniqueFileUrl(String baseUrl, String baseFilename, String extension) {
        int number = 0;
        String filename = baseFilename + extension;
        File file = new File(baseUrl, filename);

        while (file.exists()) {
            number++;
            filename = baseFilename + number + extension;
            file = new File(baseUrl, filename);
        }
        return "file://" + baseUrl + File.separator + filename;
    }

    /** Copy from a file source to a destination. */
    private static void copyStream(AssetFileDescriptor assets, File target)
            throws IOException {

            InputStream input = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                // Copies in 8 KB chunks until read() returns -1.
                byte[] buffer = new byte[8192];
                input = new BufferedInputStream(assets.createInputStream());
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
                int read;
                while ((read = input.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
    }

    /** Set the device wallpaper to the given asset. */
    private void setAsWallpaper(final int position) {
        if (canSetWallpaper) {
            // Before Gingerbread, unless DeviceCompat forces the chooser, the asset stream is
            // written straight to the wallpaper. Otherwise the image is copied out and offered
            // through ACTION_ATTACH_DATA.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceCompat.forceChooser()) {

                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is set before setStream so the receiver shows its toast when
                        // ACTION_WALLPAPER_CHANGED arrives. It is cleared again if opening or
                        // setting the stream fails.
                        wallpaperPending = true;
                        try (InputStream targetStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(targetStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // canSetWallpaper is true on this branch, so the copy is named with the
                        // "wallpaper" base.
                        Uri imageUri =  copyAssetToPictures(position, canSetWallpaper);
                        Uri uri = null;

                        File file = new File(imageUri.getPath());
                        String filePath = file.getAbsolutePath();

                        // Looks up an existing MediaStore row by file path first. Only if none is
                        // found and the file exists is the photo offered through FileAssetProvider,
                        // since MediaStore refuses an insert by file path from API 29. The content
                        // URI of either is what the chooser receives.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            uri = Uri.parse("content://com.ElbeRen.chantcanari.provider.FileAssetProvider/" + assetPath);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            String chooserTitle = getString(R.string.set_as_chooser_title);
                            Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                            // The chooser is started as a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                this.startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {

                                // This is reached when no activity handles the chooser intent.
                                // Either a device-specific dialog is shown, or the asset is set
                                // directly as on old platforms.
                                if (DeviceCompat.needsFallbackDialog()) {
                                    DeviceCompat.showFallbackDialog(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // The flag is set here for the same reason as on the
                                                // direct path, so the change broadcast can confirm
                                                // success.
                                                wallpaperPending = true;
                                                try (InputStream targetStream = getResources().getAssets().
                                                        open(assetPath)) {
                                                    WallpaperManager.getInstance(this).
                                                            setStream(targetStream);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The item id carries the adapter position. NO_POSITION means the holder had no position
        // when the menu was built.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        boolean result = true;
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is accepted and ignored.
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // Request code 2 matches the case handled in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    // The position is kept so the wallpaper can be set once the permission result
                    // comes back.
                    pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingItemId);
                    } else {
                        // An explanation dialog is shown first when the platform says a rationale
                        // is due. Only its positive button goes on to request the permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRequestExplanation = getString(
                                    R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(final DialogInterface dialog, final int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery118035.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(permissionRequestExplanation)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                }
                break;
            case 3:
                if (canShare) {
                    Intent shareIntent = null;
                    if (canShare) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        String assetPath = getAssetPath(itemId);
                        if (assetPath != "") {
                            // Shares through the app's content provider, with the asset path
                            // appended, so no file is copied and no storage permission is needed.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.ElbeRen.chantcanari.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            case 2:
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks the theme colour as not yet resolved.
        if (themeColor == -1) {
            themeColor = ThemeHelper.getThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery118035_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Thumbnails start at a third of the shorter screen side. For example, a 1000×1920
            // display gives min(333, 640) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Integer division here truncates. In the example above, 1000 / 333 = 3 columns before
            // the check below.
            columnCount = display.getWidth() / thumbnailSize;

            // Adds a column when the width doesn't divide evenly. For example, 1000 / 333.0 =
            // 3.003 is greater than 3, so 4 columns are used. A 1080-wide screen gives exactly 3,
            // so no column is added.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount = columnCount + 1;
            }

            // The size is recomputed so the columns fill the width. For example, 1000 / 4 = 250
            // px. It must be set before the adapter creates holders, which read thumbnailSize.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                        layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
             /* Set the adapter of this grid view, to this dedicated ad hoc adapter class. */
            adapter = new GalleryAdapter(this);

            // Spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                /**
                 * we add the space between items in the grid
                 * using item decoration in the following code snippet
                 */
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout bannerLayout = findViewById(R.id.contentAdLayout);
        AdHelper.setupAdLayout(this, bannerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request is cancelled, so its length is checked
                // before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    // The Adapter.
    public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter
            .PhotoViewHolder> {

        private final LayoutInflater inflater;
        private Context context;

        private BitmapCache imageCache = null;
        int photoIndexArrayId = R.array.Gallery118035_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoIndexArrayId);

        /** Constructor */
        public GalleryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = BitmapCache.getInstance(context);
        }

        /**
         * Replaces the content of a view (invoked by the layout manager)
         * We called it when the RecyclerView.LayoutManager want to set thumbnail values
         * with the given image for a specific position.
         */
        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int position) {

            if (holder != null) {
                if (holder.thumbnail != null) {
                    String thumbnailUri = "Gallery118035/gallery_717355_584538_118035/" +
                            photoNames[position];
                    ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail,
                            thumbnailUri);
                    // The tag records which image this view is waiting for. It is cleared when the
                    // cache already has the bitmap and sets it immediately.
                    holder.thumbnail.setTag(thumbnailUri);
                    BitmapDrawable loadedDrawable = imageCache.loadBitmap(
                            thumbnailUri, imageLoadTask);
                    if (loadedDrawable != null) {
                        holder.thumbnail.setImageDrawable(loadedDrawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Invoked by the layout manager when it needs to create a new view,
         * we called it when the RecyclerView.LayoutManager need to create a new holder,
         * which will hold the view to display a thumbnail.
         */
        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            /** Inflate our custom ViewHolder, which holds Android View object. */
            View itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView);
        }

        /**
         * @return The number of photo names to work with, for the RecyclerView.LayoutManager.
         */

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        /** Making the photos respond to clicks and context menu click,
         * Open the content (detail) view screen when a photo thumbnail is clicked.
         * This class holds the thumbnail, listens for clicks, open the detail screen upon click.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View
                .OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View v) {
                super(v);

                /** When clicking on the photo in the RecyclerView  */
                v.setOnClickListener(this);

                // The context menu listener is attached only when at least one of its entries
                // would be shown.
                if (canSetWallpaper || canShare) {

                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {

                    // Thumbnails are square, sized from the value computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Opens the detail screen for the clicked photo.
             */
            @Override
            public final void onClick(final View v) {
                // getAdapterPosition() can be -1 if the holder is no longer bound. That value is
                // then passed on as the index.
                int photoIndex = getAdapterPosition();

                try {
                    Intent openPhotoDetail = new Intent(Gallery118035.this, Class.forName("com.ElbeRen.chantcanari.Gallery118035_Content"));
                    // CLEAR_TOP reuses an existing detail screen in the task instead of stacking
                    // another one.
                    openPhotoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openPhotoDetail.putExtra("index_position", photoIndex);

                    ActivityLauncher.start(Gallery118035.this, openPhotoDetail);
                } catch (ClassNotFoundException e) {
                }
            }

            /**
             * Context menu for the photo thumbnails, with the wallpaper and share entries.
             */

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the menu item id, which onContextItemSelected uses to find
                // the photo.
                int menuItemId = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, menuItemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, menuItemId, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
