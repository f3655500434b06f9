package com.ElbeRen.chantcanari;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread, then tells the listener on the main thread. */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteListener {
        void onDelete(boolean deleted);
    }

    private final DeleteListener listener;

    public DeleteFileTask(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is deleted. The result is false if the file is missing or is a
        // non-empty directory.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // This runs on the main thread, and the listener must not be null.
        listener.onDelete(deleted);
    }
}
