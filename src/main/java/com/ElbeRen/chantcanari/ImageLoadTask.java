/*
 * Loads one asset image. doInBackground opens and decodes it on a worker thread. Then
 * onPostExecute, on the main thread, stores it in BitmapCache and sets it on the view, but only if
 * the view still exists and its tag still names the same asset path.
 */
package com.ElbeRen.chantcanari;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset image off the main thread into the BitmapCache, then shows it in the view if
 * the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    /**
     * Held weakly, so a pending task does not keep the view alive.
     */
    private final WeakReference<ImageView> viewReference;
    private final Resources resources;
    private final BitmapCache cache;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.viewReference = new WeakReference<>(view);
        // Resources and the cache are taken here on the caller's thread, so the background step
        // never touches the view.
        this.resources = view.getResources();
        this.cache = BitmapCache.getInstance(view.getContext());
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream input = resources.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            cache.put(assetPath, drawable);
            ImageView view = viewReference.get();
            // If the view was retagged for another path in the meantime, it keeps its current
            // image, though the result is still cached.
            if (view != null && assetPath.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        }
    }
}
