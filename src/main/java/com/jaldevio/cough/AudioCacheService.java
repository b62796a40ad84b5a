/*
 * Keeps an in-memory audio cache of items keyed by URI and drives three helper services through
 * intents: a downloader that fetches files, a saver that writes the cache to a file, and a loader
 * that reads it back. Commands arrive through onStartCommand or as direct calls on the bound
 * service, and each helper answers by broadcast. The three inner receivers accept an answer only
 * if it matches the service's current busy fields, then update the cache and rebroadcast under the
 * AudioCache action prefix. A load asked for while a save runs is parked in pendingLoadFilename
 * and started when the saver answers. onCreate registers the receivers; onDestroy unregisters
 * them, saves to the last loaded filename and drops the cache.
 */
package com.jaldevio.cough;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.jaldevio.cough.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
    extends Service
    implements CacheStore
{

    /**
     * Handles loader answers. Only an answer whose filename equals loadingFilename is acted on, so
     * answers for an earlier request, or ones arriving after loadingFilename was reset to "",
     * change nothing.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.jaldevio.cough.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                // A null filename extra also fails this test; e.g. after loadCache("a.dat"), a
                // LOADED answer for "b.dat" leaves every field as it was.
                if(filename != null && filename.equals(loadingFilename))
                {
                    loadedFilename = filename;
                    // The loaded map replaces the whole cache, so the listener attached in
                    // onCreate stays on the old map; the steps below attach an equivalent one to
                    // the new map.
                    cache = (AudioCacheMap)intent.getParcelableExtra("com.jaldevio.cough.extra.AUDIO_CACHE");
                    // If this was the load parked behind a save, clear it so the saver's answer
                    // does not start the same load again.
                    if(filename.equals(pendingLoadFilename))
                        pendingLoadFilename = "";
                    // Same forwarding as in onCreate: each status change becomes a STATUS_CHANGE
                    // broadcast and is also passed to the listener given through setListener, when
                    // one is set.
                    cache.setListener(new CacheListener() {

                        @Override
                        public final void onStatusChanged(String uri, CacheStatus status)
                        {
                            broadcastStatusChange(uri, status);
                            if(listener != null)
                                listener.onStatusChanged(uri, status);
                        }

                    });
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.jaldevio.cough.AudioCache.broadcast.LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
                    AudioCacheService.this.sendBroadcast(broadcast);
                    // Busy state is cleared after the LOADED broadcast; resetting loadingFilename
                    // to "" lets a later loadCache for the same filename run, since loadCache
                    // skips a filename equal to loadingFilename.
                    loading = false;
                    loadingFilename = "";
                }
            } else
            if("com.jaldevio.cough.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                // A cancelled load leaves the current cache in place and reports the filename in
                // an AudioCache CANCELLED broadcast.
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename != null && filename.equals(loadingFilename))
                {
                    broadcastCancelled(filename);
                    loading = false;
                    loadingFilename = "";
                }
            } else
            if("com.jaldevio.cough.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                // A failed load also keeps the current cache and sends the generic error with an
                // empty FILE.
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename != null && filename.equals(loadingFilename))
                {
                    broadcastError();
                    loading = false;
                    loadingFilename = "";
                }
            }
        }

        public AudioCacheLoaderReceiver()
        {
        }
    }

    /**
     * Handles saver answers, filtered on savingFilename the same way. Each of the three outcomes
     * ends the save and then starts any load that was parked in pendingLoadFilename while saving
     * was true.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.jaldevio.cough.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename != null && filename.equals(savingFilename))
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.jaldevio.cough.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
                    AudioCacheService.this.sendBroadcast(broadcast);
                    saving = false;
                    savingFilename = "";
                    // The parked load runs only after saving is cleared. loadCache clears
                    // pendingLoadFilename itself when it starts that filename, so the reset that
                    // follows matters when loadCache skipped it, e.g. because the same filename is
                    // already loading.
                    if(pendingLoadFilename != null && pendingLoadFilename.length() > 0)
                    {
                        loadCache(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
            } else
            if("com.jaldevio.cough.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename != null && filename.equals(savingFilename))
                {
                    broadcastCancelled(filename);
                    saving = false;
                    savingFilename = "";
                    if(pendingLoadFilename != null && pendingLoadFilename.length() > 0)
                    {
                        loadCache(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
            } else
            if("com.jaldevio.cough.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename != null && filename.equals(savingFilename))
                {
                    broadcastError();
                    saving = false;
                    savingFilename = "";
                    if(pendingLoadFilename != null && pendingLoadFilename.length() > 0)
                    {
                        loadCache(pendingLoadFilename);
                        pendingLoadFilename = "";
                    }
                }
            }
        }

        public AudioCacheSaverReceiver()
        {
        }
    }

    /**
     * Handles downloader progress for single items. Each branch acts only on a non-empty FROM_URI
     * that the cache already holds, updates that item's status, and DOWNLOADING, DOWNLOADED and
     * ERROR are rebroadcast under the AudioCache prefix.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String uri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && cache.containsItem(uri))
                {
                    String toPath = intent.getStringExtra("com.jaldevio.cough.extra.TO_PATH");
                    cache.setStatus(uri, CacheStatus.DOWNLOADING);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.jaldevio.cough.AudioCache.broadcast.DOWNLOADING");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                    broadcast.putExtra("com.jaldevio.cough.extra.TO_PATH", toPath);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            }
            // Only one of the action strings can equal the action, so at most one branch runs for
            // a given broadcast.
            if("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String uri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && cache.containsItem(uri))
                {
                    String toPath = intent.getStringExtra("com.jaldevio.cough.extra.TO_PATH");
                    // The downloaded flag is what download() checks when deciding whether a later
                    // request can be answered from disk without fetching.
                    cache.setDownloaded(uri, true);
                    cache.setStatus(uri, CacheStatus.DOWNLOADED);
                    // The flag given to download() travels through the downloader and is handed on
                    // here unchanged in the DOWNLOADED broadcast.
                    boolean autoplay = intent.getBooleanExtra("com.jaldevio.cough.extra.AUTOPLAY", false);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.jaldevio.cough.AudioCache.broadcast.DOWNLOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                    broadcast.putExtra("com.jaldevio.cough.extra.TO_PATH", toPath);
                    broadcast.putExtra("com.jaldevio.cough.extra.AUTOPLAY", autoplay);
                    AudioCacheService.this.sendBroadcast(broadcast);
                }
            } else
            if("com.jaldevio.cough.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String uri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && cache.containsItem(uri))
                    cache.setStatus(uri, CacheStatus.CANCELLED);
            } else
            if("com.jaldevio.cough.FileDownloader.broadcast.ERROR".equals(action))
            {
                String uri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
                if(uri != null && uri.length() > 0 && cache.containsItem(uri))
                {
                    cache.setStatus(uri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.jaldevio.cough.extra.ERROR_MESSAGE");
                    // A non-empty message from the downloader is forwarded with the item's URI as
                    // FILE; otherwise the generic error with an empty FILE is sent.
                    if(errorMessage != null && errorMessage.length() > 0)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.jaldevio.cough.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.jaldevio.cough.extra.ERROR_MESSAGE", errorMessage);
                        broadcast.putExtra("com.jaldevio.cough.extra.FILE", uri);
                        AudioCacheService.this.sendBroadcast(broadcast);
                    } else
                    {
                        broadcastError();
                    }
                }
            }
        }

        public FileDownloaderReceiver()
        {
        }
    }


    /**
     * Starts with an empty map and empty filenames so the CacheStore methods work before onCreate;
     * onCreate keeps this map unless it is null or AudioCacheMap.EMPTY.
     */
    public AudioCacheService()
    {
        loadedFilename = "";
        pendingLoadFilename = "";
        cache = new AudioCacheMap();
        handler = new Handler();
    }

    /**
     * Each CacheStore accessor below forwards to cache and, once onDestroy has set cache to null,
     * returns a neutral value instead (empty item, empty string, false, NONE); each setter then
     * does nothing.
     */
    @Override
    public final CacheItem getItem(String uri)
    {
        if(cache != null)
            return cache.getItem(uri);
        else
            return CacheItem.empty();
    }

    @Override
    public final String getCachePath()
    {
        if(cache != null)
            return cache.getCachePath();
        else
            return "";
    }

    @Override
    public final void setListener(CacheListener cacheListener)
    {
        listener = cacheListener;
    }

    @Override
    public final void setItemVersion(String uri, int version)
    {
        if(cache != null)
            cache.setItemVersion(uri, version);
    }

    @Override
    public final void setItemStatusAt(String uri, int index, CacheStatus status)
    {
        if(cache != null)
            cache.setItemStatusAt(uri, index, status);
    }

    @Override
    public final void setStatus(String uri, CacheStatus status)
    {
        if(cache != null)
            cache.setStatus(uri, status);
    }

    @Override
    public final void setDestinationPath(String uri, String path)
    {
        if(cache != null)
            cache.setDestinationPath(uri, path);
    }

    @Override
    public final void setDownloaded(String uri, boolean downloaded)
    {
        if(cache != null)
            cache.setDownloaded(uri, downloaded);
    }

    @Override
    public final void setPlaybackPosition(String uri, int position)
    {
        if(cache != null)
            cache.setPlaybackPosition(uri, position);
    }

    /**
     * Returns true when the request was answered from disk or handed to the downloader, and false
     * for a null or empty URI, a null cache, or no network when no usable file is on disk.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoplay)
    {
        if(cache != null && uri != null && uri.length() > 0)
        {
            // Without overwrite, an item flagged downloaded whose file still exists is answered at
            // once with READY and an ALREADY_IN_CACHE broadcast. If the flag is set but the file
            // is gone, control falls through and fetches it again.
            if(!overwrite && cache.isDownloaded(uri))
            {
                String filePath = cache.getFilePath(uri);
                if((new File(filePath)).exists())
                {
                    cache.setStatus(uri, CacheStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.jaldevio.cough.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                    intent.putExtra("com.jaldevio.cough.extra.TO_PATH", filePath);
                    intent.putExtra("com.jaldevio.cough.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if(NetworkHelper.isAvailable())
            {
                // The item is marked QUEUED before the downloader starts, and the cache directory
                // is created in case it does not exist yet.
                cache.setStatus(uri, CacheStatus.QUEUED);
                (new File(cache.getCachePath())).mkdirs();
                // A new path is created and stored as the item's destination before TO_PATH is
                // read through getFilePath for the downloader.
                String newPath = cache.createFilePath(uri);
                cache.setDestinationPath(uri, newPath);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                downloadIntent.putExtra("com.jaldevio.cough.extra.TO_PATH", cache.getFilePath(uri));
                // Asks for audio content and lists text/html as unacceptable. The downloader
                // always receives OVERWRITE false; the overwrite argument only decides whether the
                // on-disk shortcut above is tried.
                downloadIntent.putExtra("com.jaldevio.cough.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.jaldevio.cough.extra.AUTOPLAY", autoplay);
                downloadIntent.putExtra("com.jaldevio.cough.extra.OVERWRITE", false);
                ArrayList<String> unacceptableTypes = new ArrayList<>();
                unacceptableTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.jaldevio.cough.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
                startService(downloadIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Generic error with an empty FILE and no ERROR_MESSAGE extra, sent when no message is
     * available.
     */
    final void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.jaldevio.cough.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jaldevio.cough.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.jaldevio.cough.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name string, so receivers compare against CacheStatus names.
     */
    final void broadcastStatusChange(String uri, CacheStatus status)
    {
        Intent intent = new Intent();
        intent.setAction("com.jaldevio.cough.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jaldevio.cough.extra.STATUS", status.name());
        intent.putExtra("com.jaldevio.cough.extra.FILE", uri);
        sendBroadcast(intent);
    }

    @Override
    public final boolean containsItem(String uri)
    {
        if(cache != null)
            return cache.containsItem(uri);
        else
            return false;
    }

    @Override
    public final boolean isDownloaded(String uri)
    {
        if(cache != null)
            return cache.isDownloaded(uri);
        else
            return false;
    }

    @Override
    public final CacheStatus getStatus(String uri)
    {
        if(cache != null)
            return cache.getStatus(uri);
        else
            return CacheStatus.NONE;
    }

    @Override
    public final String getFilePath(String uri)
    {
        if(cache != null)
            return cache.getFilePath(uri);
        else
            return "";
    }

    @Override
    public final String getFileKey(String uri)
    {
        if(cache != null)
            return cache.getFileKey(uri);
        else
            return "";
    }

    @Override
    public final String createFilePath(String uri)
    {
        if(cache != null)
            return cache.createFilePath(uri);
        else
            return "";
    }

    /**
     * Each bind returns a new LocalBinder built around this service instance.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder<>(this);
    }

    /**
     * Each receiver is registered only while its field is null, so registering twice on the same
     * instance is avoided; the saver and loader busy states are reset together with their
     * receivers.
     */
    @Override
    public void onCreate()
    {
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new CacheListener() {

            @Override
            public final void onStatusChanged(String uri, CacheStatus status)
            {
                broadcastStatusChange(uri, status);
                if(listener != null)
                    listener.onStatusChanged(uri, status);
            }

        });
        if(fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.jaldevio.cough.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.jaldevio.cough.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if(fileDownloaderReceiver != null)
                registerAppReceiver(fileDownloaderReceiver, filter);
        }
        if(audioCacheSaverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.jaldevio.cough.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.jaldevio.cough.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.jaldevio.cough.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheSaverReceiver = new AudioCacheSaverReceiver();
            if(audioCacheSaverReceiver != null)
            {
                registerAppReceiver(audioCacheSaverReceiver, filter);
                saving = false;
                savingFilename = "";
            }
        }
        if(audioCacheLoaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.jaldevio.cough.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.jaldevio.cough.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.jaldevio.cough.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheLoaderReceiver = new AudioCacheLoaderReceiver();
            if(audioCacheLoaderReceiver != null)
            {
                registerAppReceiver(audioCacheLoaderReceiver, filter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Receivers go first, so no helper answer can touch state during teardown. The cache is then
     * saved to loadedFilename, which is skipped while it is empty, e.g. when no load ever
     * completed; the saver's answer is not received, since its receiver is gone.
     */
    @Override
    public void onDestroy()
    {
        if(fileDownloaderReceiver != null)
        {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheSaverReceiver != null)
        {
            unregisterReceiver(audioCacheSaverReceiver);
            audioCacheSaverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if(audioCacheLoaderReceiver != null)
        {
            unregisterReceiver(audioCacheLoaderReceiver);
            audioCacheLoaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        saveCache(loadedFilename);
        if(cache != null)
            cache.setListener(null);
        cache = null;
    }

    /**
     * START and SET_ITEM do no work here. START_NOT_STICKY means the system does not restart the
     * service on its own after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if(!action.equals("com.jaldevio.cough.AudioCache.action.START"))
            if(action.equals("com.jaldevio.cough.AudioCache.action.SAVE_CACHE"))
            {
                // A missing or empty FILENAME falls back to the fixed default cache file name;
                // LOAD_CACHE below does the same.
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename == null || filename.length() == 0)
                    filename = "com.jaldevio.cough_cache.dat";
                saveCache(filename);
            } else
            if(action.equals("com.jaldevio.cough.AudioCache.action.LOAD_CACHE"))
            {
                String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
                if(filename == null || filename.length() == 0)
                    filename = "com.jaldevio.cough_cache.dat";
                // While a save runs, the load waits for it and starts once the saver answers.
                if(saving)
                    pendingLoadFilename = filename;
                else
                    loadCache(filename);
            } else
            if(!action.equals("com.jaldevio.cough.AudioCache.action.SET_ITEM"))
                if(action.equals("com.jaldevio.cough.AudioCache.action.DOWNLOAD"))
                    download(intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI"), intent.getBooleanExtra("com.jaldevio.cough.extra.OVERWRITE", false), intent.getBooleanExtra("com.jaldevio.cough.extra.AUTOPLAY", false));
                else
                if(action.equals("com.jaldevio.cough.AudioCache.action.DELETE"))
                    deleteFromCache(intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI"));
        return START_NOT_STICKY;
    }

    /**
     * Hands the whole map to the saver as a parcelable extra and marks saving. A repeat request
     * for the filename already being saved is ignored; a different filename replaces
     * savingFilename, so only the newest save's answers are accepted. E.g. saving "a" then "b"
     * makes a SAVED answer for "a" be dropped.
     */
    final void saveCache(String filename)
    {
        if(filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFilename))
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.jaldevio.cough.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
            saving = true;
            savingFilename = filename;
            startService(intent);
        }
    }

    /**
     * Mirrors saveCache, but only the filename goes to the loader; the map arrives later in the
     * LOADED answer. It does not check saving itself; onStartCommand and the saver receiver do the
     * waiting.
     */
    final void loadCache(String filename)
    {
        if(filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFilename))
        {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
            loading = true;
            loadingFilename = filename;
            startService(intent);
            // Starting the parked filename here clears it, so the saver's answer will not start it
            // a second time.
            if(filename.equals(pendingLoadFilename))
                pendingLoadFilename = "";
        }
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    /**
     * Requires a non-empty URI, a cache, an available network and an item flagged downloaded;
     * otherwise returns false. Returns true once a delete is under way or the entry was reset, and
     * also when the stored path is empty, in which case nothing is done.
     */
    public final boolean deleteFromCache(final String uri)
    {
        if(cache != null && uri != null && uri.length() > 0 && NetworkHelper.isAvailable() && cache.isDownloaded(uri))
        {
            final String filePath = cache.getFilePath(uri);
            if(filePath != null && filePath.length() > 0)
            {
                // The file is deleted by a FileDeleter and the outcome arrives in onComplete.
                if((new File(filePath)).exists())
                {
                    (new FileDeleter(new FileDeleter.DeleteCallback() {

                        @Override
                        public final void onComplete(boolean deleted)
                        {
                            if(deleted)
                            {
                                // On success the item stays in the cache, marked not downloaded
                                // and READY, so a later download fetches it again. The service's
                                // own setters leave a cache dropped by onDestroy meanwhile alone.
                                setDownloaded(uri, false);
                                setStatus(uri, CacheStatus.READY);
                                Intent intent = new Intent();
                                intent.setAction("com.jaldevio.cough.AudioCache.broadcast.DELETED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                                intent.putExtra("com.jaldevio.cough.extra.TO_PATH", filePath);
                                AudioCacheService.this.sendBroadcast(intent);
                            } else
                            {
                                // The failure message is built from a string resource with the
                                // file path filled in and sent with the item's URI as FILE.
                                String message = AudioCacheService.this.getString(R.string.unable_to_delete_file, filePath);
                                Intent intent = new Intent();
                                intent.setAction("com.jaldevio.cough.AudioCache.broadcast.ERROR");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra("com.jaldevio.cough.extra.ERROR_MESSAGE", message);
                                intent.putExtra("com.jaldevio.cough.extra.FILE", uri);
                                AudioCacheService.this.sendBroadcast(intent);
                            }
                        }

                    })).execute(new String[] {
                        filePath
                    });
                } else
                {
                    // When the file is already missing, the entry is reset directly with no
                    // broadcast beyond what the status listener sends.
                    cache.setDownloaded(uri, false);
                    cache.setStatus(uri, CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }


    private final Handler handler;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheSaverReceiver audioCacheSaverReceiver;
    /**
     * saving and savingFilename describe the running save; savingFilename is the only name whose
     * saver answers are accepted, and it is "" when idle.
     */
    private boolean saving;
    private String savingFilename;
    private AudioCacheLoaderReceiver audioCacheLoaderReceiver;
    /**
     * loading and loadingFilename play the same part for the loader.
     */
    private boolean loading;
    private String loadingFilename;
    /**
     * Last filename whose load completed; onDestroy saves the cache back to it.
     */
    String loadedFilename;
    /**
     * Filename of a load waiting for the current save to finish; "" when none is waiting.
     */
    String pendingLoadFilename;
    /**
     * Null after onDestroy, and replaced whole by each accepted LOADED answer.
     */
    CacheStore cache;
    /**
     * Optional second receiver of status changes, set through setListener and called after the
     * STATUS_CHANGE broadcast.
     */
    private CacheListener listener;
}
