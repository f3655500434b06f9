/*
 * Background service that fetches one URL per intent over HttpURLConnection and streams the body
 * into a file. It reports through broadcasts that share one action prefix: DOWNLOADING before a
 * transfer, then DOWNLOADED or ERROR. Each broadcast carries FROM_URI, so receivers can match it
 * to its request. Extras set the Accept header, whether an existing file is replaced, and which
 * content types are refused.
 */
package com.ElbeRen.chantcanari;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI into TO_PATH, broadcasting DOWNLOADING, then DOWNLOADED or ERROR.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA_FROM_URI = "com.ElbeRen.chantcanari.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.ElbeRen.chantcanari.extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = "com.ElbeRen.chantcanari.extra.AUTOPLAY";

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra("com.ElbeRen.chantcanari.extra.ACCEPT_HEADER");
        boolean overwrite = intent.getBooleanExtra("com.ElbeRen.chantcanari.extra.OVERWRITE", false);
        ArrayList<String> unacceptable =
                intent.getStringArrayListExtra("com.ElbeRen.chantcanari.extra.UNACCEPTABLE_MIME_TYPES");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // This base intent holds only the source URI; it is copied for the progress broadcast and
        // then reused for the final one.
        result.putExtra(EXTRA_FROM_URI, fromUri);
        File target = new File(toPath);
        try {
            // An existing file is kept unless OVERWRITE is set. In that case nothing is fetched,
            // but DOWNLOADED is still sent, so receivers treat the file as ready.
            if (overwrite || !target.exists()) {
                broadcast(new Intent(result).putExtra(EXTRA_TO_PATH, toPath), "DOWNLOADING");
                download(fromUri, acceptHeader, unacceptable, target);
            }
            result.putExtra(EXTRA_TO_PATH, toPath);
            result.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
            broadcast(result, "DOWNLOADED");
        } catch (IOException e) {
            // The error broadcast has no TO_PATH or AUTOPLAY; it carries the exception message,
            // which may be null.
            result.putExtra("com.ElbeRen.chantcanari.extra.ERROR_MESSAGE", e.getMessage());
            broadcast(result, "ERROR");
        }
    }

    private void download(String fromUri, String acceptHeader, ArrayList<String> unacceptable, File target)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Any status of 400 or above fails the download before the target file is opened.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String contentType = connection.getContentType();
            // Parameters are cut off, so "audio/mpeg; charset=x" is compared as audio/mpeg, and a
            // missing header is compared as the empty string.
            String mimeType = contentType != null ? contentType.split(";")[0].trim() : "";
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(target)) {
                // The body is copied in 8 KB chunks until read returns -1 at end of stream; a
                // failure partway through leaves a partial file at the target.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
        } finally {
            // The connection is closed whether the copy succeeds or throws.
            connection.disconnect();
        }
    }

    private void broadcast(Intent intent, String event) {
        intent.setAction("com.ElbeRen.chantcanari.FileDownloader.broadcast." + event);
        sendBroadcast(intent);
    }
}
