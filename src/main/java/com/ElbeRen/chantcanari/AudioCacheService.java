/*
 * Runs a background Android service that tracks cached audio files in a map keyed by source URI,
 * and coordinates three helper services (FileDownloader, AudioCacheSaver, AudioCacheLoader)
 * through broadcasts. Requests arrive as onStartCommand actions or as direct calls from bound
 * clients. The service starts a helper with an intent, and one of three inner receivers takes the
 * helper's result broadcast, updates the map and re-announces the result under AudioCache action
 * names. The saving and loading flags and filenames guard against duplicates, and a load requested
 * during a save waits in pendingFilename until the save ends. A finished load replaces the map
 * wholesale, so its listener is attached again, and onDestroy saves to the last loaded file before
 * dropping the map.
 */
package com.ElbeRen.chantcanari;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
    /**
     * Name of the file the current map was loaded from, set only by a matching LOADED result;
     * onDestroy saves back to it, and while it is empty that final save does nothing.
     */
    String loadedFilename = "";
    /**
     * Holds at most one load that is waiting for a save to end; a second request during the same
     * save overwrites the first.
     */
    String pendingFilename = "";
    /**
     * Turns FileDownloader result broadcasts into map updates and AudioCache broadcasts; a
     * broadcast with a missing or empty URI, or a URI the current map does not track, is ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.ElbeRen.chantcanari.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0) {
                    // A load can replace the map while a download runs, so only items the current
                    // map knows are updated.
                    if(AudioCacheService.this.cache.isTracked(fileUri)) {
                        String filePath = intent.getStringExtra("com.ElbeRen.chantcanari.extra.TO_PATH");
                        AudioCacheService.this.cache.setDownloaded(fileUri, true);
                        AudioCacheService.this.cache.setStatus(fileUri, CacheItem.CacheItemStatus.DOWNLOADED);
                        // The autoplay flag is read from the downloader's broadcast and forwarded
                        // unchanged, defaulting to false when absent.
                        boolean autoPlay = intent.getBooleanExtra("com.ElbeRen.chantcanari.extra.AUTOPLAY", false);
                        AudioCacheService.this.broadcastFileDownloaded(fileUri, filePath, autoPlay);
                    }
                }
            }
            else if("com.ElbeRen.chantcanari.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0) {
                    if(AudioCacheService.this.cache.isTracked(fileUri)) {
                        String filePath = intent.getStringExtra("com.ElbeRen.chantcanari.extra.TO_PATH");
                        AudioCacheService.this.cache.setStatus(fileUri, CacheItem.CacheItemStatus.DOWNLOADING);
                        AudioCacheService.this.broadcastFileDownloading(fileUri, filePath);
                    }
                }
            }
            else if("com.ElbeRen.chantcanari.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0) {
                    if(AudioCacheService.this.cache.isTracked(fileUri)) {
                        // Cancellation only records the status; unlike the other three outcomes,
                        // no AudioCache broadcast is sent from here.
                        AudioCacheService.this.cache.setStatus(fileUri, CacheItem.CacheItemStatus.CANCELLED);
                    }
                }
            }
            else if("com.ElbeRen.chantcanari.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
                if(fileUri != null && fileUri.length() > 0) {
                    if(AudioCacheService.this.cache.isTracked(fileUri)) {
                        AudioCacheService.this.cache.setStatus(fileUri, CacheItem.CacheItemStatus.ERROR);
                        String message = intent.getStringExtra("com.ElbeRen.chantcanari.extra.ERROR_MESSAGE");
                        // A non-empty message is sent together with the URI; otherwise the generic
                        // error goes out with an empty FILE extra.
                        if(message != null && message.length() > 0) {
                            AudioCacheService.this.broadcastError(fileUri, message);
                        }
                        else
                        {
                            AudioCacheService.this.broadcastError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a save: on SAVED, CANCELLED or ERROR for the file in savingFilename, it clears the save
     * guard and then starts any parked load; results naming another file are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastCacheSaved(filename);
                    // saving must be false before loadCache runs, or loadCache would park the same
                    // name again and the load would never start.
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFilename = "";
                    if(AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0)
                    {
                        // loadCache clears pendingFilename itself when it starts this file; the
                        // clear below also covers its early returns, such as when this name is
                        // already the one loading.
                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
            else if("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFilename = "";
                    if(AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0)
                    {
                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
            else if("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.savingFilename)) {
                    // The error path sends the generic error, without the filename.
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFilename = "";
                    if(AudioCacheService.this.pendingFilename != null && AudioCacheService.this.pendingFilename.length() > 0)
                    {
                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Ends a load: only results naming loadingFilename are handled, and only LOADED changes the
     * map; CANCELLED and ERROR keep the old map and loadedFilename.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.loadedFilename = filename;
                    // The parceled map replaces the current one entirely, so statuses set on the
                    // old map since the load began are dropped.
                    AudioCacheService.this.cache = (AudioCacheMap) intent.getParcelableExtra("com.ElbeRen.chantcanari.extra.AUDIO_CACHE");
                    // If the same file was also parked behind a save, that second load is no
                    // longer needed.
                    if(filename.equals(AudioCacheService.this.pendingFilename))
                    {
                        AudioCacheService.this.pendingFilename = "";
                    }
                    // The listener set in onCreate belonged to the old map; without this, status
                    // changes on the new map would reach neither the STATUS_CHANGE broadcast nor
                    // the client listener.
                    AudioCacheService.this.cache.setListener(new AudioCacheListener() {
                        @Override
                        public void onStatusChanged(String fileUri, CacheItem.CacheItemStatus status) {
                            AudioCacheService.this.broadcastStatusChange(fileUri, status);
                            if(AudioCacheService.this.listener != null)
                            {
                                AudioCacheService.this.listener.onStatusChanged(fileUri, status);
                            }
                        }
                    });
                    AudioCacheService.this.broadcastCacheLoaded(filename);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFilename = "";
                }
            }
            else if("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFilename = "";
                }
            }
            else if("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
                if(filename != null && filename.equals(AudioCacheService.this.loadingFilename)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFilename = "";
                }
            }
        }
    }

    /**
     * Creating the map here lets the delegating getters work even before onCreate runs; onCreate
     * keeps this map unless it is null or the EMPTY placeholder.
     */
    public AudioCacheService() {
        super();
        cache = new AudioCacheMap();
    }

    private final Handler handler = new Handler();
    /**
     * Becomes null in onDestroy, which is why every delegating method below checks it first.
     */
    AudioCache cache;
    private AudioCacheListener listener;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * True from the moment saveCache starts the saver until the saver receiver sees a result for
     * savingFilename; loadCache parks requests while it is set.
     */
    private boolean saving;
    /**
     * Set by loadCache and cleared by the loader receiver, but loadCache itself checks only
     * loadingFilename.
     */
    private boolean loading;
    private String savingFilename;
    private String loadingFilename;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder built with this service, through which clients call the
        // AudioCache methods.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        // The EMPTY placeholder is swapped for a fresh map so that the listener below is not
        // attached to it.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Each status change goes first to a STATUS_CHANGE broadcast and then to the client
        // listener from setListener, which may be null.
        cache.setListener(new AudioCacheListener() {
            @Override
            public void onStatusChanged(String fileUri, CacheItem.CacheItemStatus status) {
                AudioCacheService.this.broadcastStatusChange(fileUri, status);
                if(AudioCacheService.this.listener != null)
                {
                    AudioCacheService.this.listener.onStatusChanged(fileUri, status);
                }
            }
        });
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ElbeRen.chantcanari.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ElbeRen.chantcanari.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ElbeRen.chantcanari.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ElbeRen.chantcanari.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if(saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ElbeRen.chantcanari.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Save and load guards start cleared, so a new instance never waits for a result
                // meant for an earlier one.
                AudioCacheService.this.saving = false;
                AudioCacheService.this.savingFilename = "";
            }
        }
        if(loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ElbeRen.chantcanari.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                AudioCacheService.this.loading = false;
                AudioCacheService.this.loadingFilename = "";
            }
        }
    }

    /**
     * From API 33 the NOT_EXPORTED flag keeps other apps' broadcasts out of these receivers;
     * earlier platforms lack the flag, so the two-argument form is used there.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action string; START and SET_ITEM do nothing beyond starting the
        // service.
        String action = intent.getAction();

        if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.START"))
        {
            // start
        }
        else if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
            if(filename == null || filename.length() == 0)
            {
                // Save and load share this default, so requests sent without a FILENAME extra use
                // the same file.
                filename = "com.ElbeRen.chantcanari_cache.dat";
            }
            saveCache(filename);
        }
        else if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FILENAME");
            if(filename == null || filename.length() == 0)
            {
                filename = "com.ElbeRen.chantcanari_cache.dat";
            }
            loadCache(filename);
        }
        else if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.SET_ITEM"))
        {
            // set item
        }
        else if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.DOWNLOAD"))
        {
            String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
            // With overwrite true, download skips its already-cached shortcut and fetches again.
            boolean overwrite = intent.getBooleanExtra("com.ElbeRen.chantcanari.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ElbeRen.chantcanari.extra.AUTOPLAY", false);
            download(fileUri, overwrite, autoplay);
        }
        else if(action.equals("com.ElbeRen.chantcanari.AudioCache.action.DELETE"))
        {
            String fileUri = intent.getStringExtra("com.ElbeRen.chantcanari.extra.FROM_URI");
            // The boolean result is dropped here; clients learn the outcome only from the
            // broadcasts.
            deleteCachedFile(fileUri);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            // Receivers go first, so the saver result for the final save below never reaches this
            // instance.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // savingFilename is cleared before the final save so the duplicate-save guard cannot
            // skip it, even if the same file was mid-save.
            AudioCacheService.this.saving = false;
            AudioCacheService.this.savingFilename = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            AudioCacheService.this.loading = false;
            AudioCacheService.this.loadingFilename = "";
        }
        // Must run before cache is nulled, because saveCache does nothing without a map; it also
        // does nothing when no load has set loadedFilename.
        saveCache(loadedFilename);
        if(cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public CacheItem getItem(String fileUri) {
        // All delegating methods follow one rule: forward to the map, or return a neutral value
        // (empty item, empty string, false, NONE) once the map is gone.
        return (cache != null)? cache.getItem(fileUri) : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        return (cache != null) ? cache.getCacheDirectory() : "";
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        AudioCacheService.this.listener = listener;
    }

    @Override
    public void setItemProgress(String fileUri, int progressPercent) {
        // Setters silently do nothing after onDestroy has cleared the map.
        if(cache != null) {
            cache.setItemProgress(fileUri, progressPercent);
        }
    }

    @Override
    public void setStatusWithProgress(String fileUri, int progressPercent, CacheItem.CacheItemStatus status) {
        if(cache != null) {
            cache.setStatusWithProgress(fileUri, progressPercent, status);
        }
    }

    @Override
    public void setStatus(String fileUri, CacheItem.CacheItemStatus status) {
        if(cache != null) {
            cache.setStatus(fileUri, status);
        }
    }

    @Override
    public void setFilePath(String fileUri, String filePath) {
        if(cache != null) {
            cache.setFilePath(fileUri, filePath);
        }
    }

    @Override
    public void setDownloaded(String fileUri, boolean downloaded) {
        if(cache != null) {
            cache.setDownloaded(fileUri, downloaded);
        }
    }

    @Override
    public boolean isTracked(String fileUri) {
        return (cache != null)? cache.isTracked(fileUri) : false;
    }

    @Override
    public boolean isCached(String fileUri) {
        return (cache != null)? cache.isCached(fileUri) : false;
    }

    @Override
    public CacheItem.CacheItemStatus getStatus(String fileUri) {
        return (cache != null)? cache.getStatus(fileUri) : CacheItem.CacheItemStatus.NONE;
    }

    @Override
    public String getFilePath(String fileUri) {
        return (cache != null)? cache.getFilePath(fileUri) : "";
    }

    @Override
    public String getFileName(String fileUri) {
        return (cache != null)? cache.getFileName(fileUri) : "";
    }

    @Override
    public String generateFilePath(String fileUri) {
        return (cache != null)? cache.generateFilePath(fileUri) : "";
    }

    /**
     * Returns true when the file is already on disk or the request has gone to FileDownloader, not
     * when the download has finished; returns false for an empty URI, a missing map or no network.
     */
    public boolean download(String fileUri, boolean overwrite, boolean autoPlay)
    {
        if(cache == null || fileUri == null || fileUri.length() <= 0)
        {
            return false;
        }
        if(!overwrite) {
            if (cache.isCached(fileUri)) {
                String filePath = cache.getFilePath(fileUri);
                // An entry marked cached whose file has gone from disk falls through to a fresh
                // download.
                if(new File(filePath).exists()) {
                    cache.setStatus(fileUri, CacheItem.CacheItemStatus.READY);
                    broadcastAlreadyInCache(fileUri, filePath, autoPlay);
                    return true;
                }
            }
        }
        // Without a network the method returns false and leaves the item's status untouched.
        if(NetworkUtil.isNetworkAvailable()) {
            cache.setStatus(fileUri, CacheItem.CacheItemStatus.QUEUED);
            File dir = new File(cache.getCacheDirectory());
            // An already existing directory is fine here; the result of mkdirs is not checked.
            dir.mkdirs();
            String filePath = cache.generateFilePath(fileUri);
            // The generated path is stored first and then read back from the map for the TO_PATH
            // extra.
            cache.setFilePath(fileUri, filePath);
            Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
            intent.putExtra("com.ElbeRen.chantcanari.extra.FROM_URI", fileUri);
            intent.putExtra("com.ElbeRen.chantcanari.extra.TO_PATH", cache.getFilePath(fileUri));
            intent.putExtra("com.ElbeRen.chantcanari.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.ElbeRen.chantcanari.extra.AUTOPLAY", autoPlay);
            // The downloader is always told not to overwrite, whatever the caller passed.
            intent.putExtra("com.ElbeRen.chantcanari.extra.OVERWRITE", false);
            ArrayList<String> unacceptable = new ArrayList<>();
            unacceptable.add("text/html");
            intent.putStringArrayListExtra("com.ElbeRen.chantcanari.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
            AudioCacheService.this.startService(intent);
            return true;
        }
        return false;
    }

    /**
     * The three error overloads share one action; this one carries an empty FILE extra and no
     * message.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILE", "");
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastError(String message) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILE", message);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastError(String fileUri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILE", fileUri);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastStatusChange(String fileUri, CacheItem.CacheItemStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name, for example READY.
        intent.putExtra("com.ElbeRen.chantcanari.extra.STATUS", status.name());
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILE", fileUri);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastFileDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FROM_URI", fromUri);
        intent.putExtra("com.ElbeRen.chantcanari.extra.TO_PATH", toPath);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastFileDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FROM_URI", fromUri);
        intent.putExtra("com.ElbeRen.chantcanari.extra.TO_PATH", toPath);
        intent.putExtra("com.ElbeRen.chantcanari.extra.AUTOPLAY", autoplay);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastCacheLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastCacheSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
    }

    void broadcastAlreadyInCache(String fromUri, String toPath, boolean autoPlay)
    {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FROM_URI", fromUri);
        intent.putExtra("com.ElbeRen.chantcanari.extra.TO_PATH", toPath);
        intent.putExtra("com.ElbeRen.chantcanari.extra.AUTOPLAY", autoPlay);
        AudioCacheService.this.sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheSaver with the current map; an empty name, a missing map or a save already
     * running for this file makes the call do nothing.
     */
    void saveCache(String filename)
    {
        if(filename == null || filename.length() <= 0) {
            return;
        }
        if(cache != null) {
            // Already saving this file
            if(filename.equals(AudioCacheService.this.savingFilename))
            {
                return;
            }
            Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
            intent.putExtra("com.ElbeRen.chantcanari.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
            // The flag is set before the saver starts, so any loadCache call made before its
            // result arrives is parked.
            AudioCacheService.this.saving = true;
            AudioCacheService.this.savingFilename = filename;
            AudioCacheService.this.startService(intent);
        }
    }

    /**
     * Starts AudioCacheLoader for the file, unless the name is empty, the map is missing, the same
     * file is already loading, or a save is running (then the name is parked).
     */
    void loadCache(String filename)
    {
        if(filename == null || filename.length() <= 0) {
            return;
        }
        if(cache != null) {
            // Already loading this file
            if(filename.equals(AudioCacheService.this.loadingFilename))
            {
                return;
            }
            // A load asked for during a save is held back; the save's result starts it.
            if(AudioCacheService.this.saving)
            {
                AudioCacheService.this.pendingFilename = filename;
                return;
            }
            // A second load for a different file overwrites loadingFilename, so the loader
            // receiver then ignores results naming the first file.
            Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            intent.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
            AudioCacheService.this.loading = true;
            AudioCacheService.this.loadingFilename = filename;
            AudioCacheService.this.startService(intent);
            // A parked request for this same file is satisfied by starting it now.
            if(filename.equals(AudioCacheService.this.pendingFilename))
            {
                AudioCacheService.this.pendingFilename = "";
            }
        }
    }

    /**
     * Returns false for a missing map, an empty or uncached URI, or when NetworkUtil reports no
     * network; otherwise returns true at once, even when the stored path is empty and nothing
     * changes.
     */
    public boolean deleteCachedFile(final String fileUri)
    {
        if(cache == null || fileUri == null || fileUri.length() <= 0 || !NetworkUtil.isNetworkAvailable() || !cache.isCached(fileUri))
        {
            return false;
        }

        final String filePath = cache.getFilePath(fileUri);
        if(filePath != null && filePath.length() > 0) {
            // Does it exist anywhere?
            if (new File(filePath).exists()) {
                // The outcome is handled in DeleteFileTask's callback: success marks the item not
                // downloaded, sets it to READY and broadcasts DELETED; failure broadcasts an error
                // for the URI.
                DeleteFileTask deleteTask = new DeleteFileTask(new DeleteFileTask.DeleteListener() {
                    @Override
                    public void onDelete(boolean deleted) {
                        if (deleted) {
                            // The service's own setters skip the cache once onDestroy has cleared it.
                            AudioCacheService.this.setDownloaded(fileUri, false);
                            AudioCacheService.this.setStatus(fileUri, CacheItem.CacheItemStatus.READY);
                            AudioCacheService.this.broadcastFileDeleted(fileUri, filePath);
                        } else {
                            // The error text comes from a string resource formatted with the file
                            // path.
                            String message = getString(R.string.unable_to_delete_file,
                                    filePath);
                            AudioCacheService.this.broadcastError(fileUri, message);
                        }
                    }
                });
                deleteTask.execute(filePath);
            } else {
                // File doesn't exist, just update cache item status
                cache.setDownloaded(fileUri, false);
                cache.setStatus(fileUri, CacheItem.CacheItemStatus.READY);
            }
        }
        return true;
    }

    /**
     * Sends the DELETED result with both the source URI and the removed path.
     */
    void broadcastFileDeleted(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FROM_URI", fromUri);
        intent.putExtra("com.ElbeRen.chantcanari.extra.TO_PATH", toPath);
        AudioCacheService.this.sendBroadcast(intent);
    }

    /**
     * Used by both the saver and loader receivers, so the FILENAME extra can name a cache file
     * from either a save or a load.
     */
    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ElbeRen.chantcanari.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ElbeRen.chantcanari.extra.FILENAME", filename);
        AudioCacheService.this.sendBroadcast(intent);
    }

}
