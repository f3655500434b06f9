/*
 * Full-screen view of one gallery photo. It takes the file name at the intent's position from a
 * string array and builds the photo's asset path. It then shows the decoded image from
 * BitmapCache, or leaves an ImageLoadTask to decode the image and show it later.
 */
package com.ElbeRen.chantcanari;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen of the gallery: the full photo at the "index_position" extra.
 */
public class Gallery118035_Content extends AndromoActivity {

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery118035_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{Gallery118035.class.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Back leads to the gallery; the dashboard does not list this screen.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery118035_activity_title);
        // Without the extra, the first photo is shown; a position past the end of the array
        // throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery118035/gallery_717355_584538_118035/"
                + getResources().getStringArray(R.array.Gallery118035_photo_files)[position];
        ImageView photoView = findViewById(R.id.photo);
        // The tag must be set before loading, because ImageLoadTask only shows its result in a
        // view whose tag still equals this path.
        photoView.setTag(photoPath);
        BitmapDrawable loadedDrawable = BitmapCache.getInstance(this).loadBitmap(photoPath,
                new ImageLoadTask(photoView, photoPath));
        // Null means the image is not cached yet, and the task that loadBitmap started will set
        // it.
        if (loadedDrawable != null) {
            photoView.setImageDrawable(loadedDrawable);
        }
    }
}
