/*
 * Runs a track list screen that plays tracks through a bound playback service and keeps offline
 * copies through a bound cache service. onCreate either builds the playlist from four resource
 * arrays or asks the playlist manager service to load a saved one. Broadcasts from the playlist
 * manager, the playback service and the cache service then update the list, the seek bar, the
 * title and the transport buttons. onStart binds both services and registers four receivers, and
 * onStop unbinds and unregisters them, so service fields and broadcasts are live mainly between
 * those two calls. Shuffle and repeat modes are stored in shared preferences and copied into both
 * this screen's playlist and the service's. The per-track context menu encodes the action in the
 * group id and the track position in the item id, and onContextItemSelected decodes both.
 */
package com.jaldevio.cough;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Audio199136 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean unusedFlag = true;
    /**
     * One helper shared by every instance of this screen; isParentReachable asks it whether the
     * parent screen can be reached for the "material" style.
     */
    private static AndromoActivity.ParentHelper helper = new AndromoActivity.ParentHelper();
    /**
     * Last toolbar swatch colour received in onToolbarSwatchReady, applied as the background of
     * the music controls bar.
     */
    private int swatchColor;
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText across recreation, and the Stopped and NOW_PLAYING_TEXT_CHANGED handlers compare
     * it with the no_track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so after onStop
     * unbinds it can still refer to the service object while serviceBound is false.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True from cache service connection until disconnection or onStop.
     */
    private boolean cacheServiceBound;
    /**
     * Set on connection. onServiceDisconnected clears the bound flag but not this reference, so
     * code that checks only for null can still reach the service after a disconnect.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * At most one sync runs at a time: syncCache starts a task only while this is null, and onStop
     * cancels the task and nulls the field so the next start can sync again.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog (id 2), inflated in onCreateDialog. onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll position from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view. It is saved on recreation, put back by a
     * posted scrollTo in onPrepareDialog, and reset to 0 whenever new info is about to be shown.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are the values the info dialog displays. fillTrackInfo sets them,
     * and they are saved and restored under TrackInfo* keys so an open dialog survives recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is in progress. Context menu group 6 sets it before showDialog(3),
     * and the listeners and cancel paths null it. It is saved as GettingTrackInfo, and onCreate
     * treats a non-null value after restore as a lookup that was underway.
     */
    AudioItem pendingInfoItem;
    /**
     * Running info lookup. Cancelling the progress dialog or destroying the screen cancels it with
     * interruption.
     */
    BaseTrackInfoTask trackInfoTask;
    /**
     * isDifferentHtml compares a stream uri against this value. It is written and read across
     * recreation through the instance state bundle.
     */
    volatile String lastHtml;
    /**
     * When true, the playlist is loaded, expanded and saved through the playlist manager service,
     * and the refresh action stays in the menu. When false, onCreate builds the playlist directly
     * from resources.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or list refresh starts track 0 and then clears the
     * flag. onCreate sets it to false.
     */
    private boolean refreshPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the following onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action in the toolbar. It is null before the options menu is built and when the
     * refresh action is not needed, and in both cases the spinner request is kept in
     * progressPending instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner was requested before the menu item existed. onCreateOptionsMenu
     * shows the spinner then. The flag is saved as StartProgressWhenActionReady so a recreated
     * screen shows the spinner again.
     */
    private boolean progressPending;
    /**
     * Whether the refresh action stays in the options menu. It follows playlistExpandable and is
     * saved as NeedRefreshAction.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the info dialog is meant to be open. showTrackInfo sets it before showDialog(2)
     * because onPrepareDialog fills the dialog only when it is true. The dialog's OK and cancel
     * listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * This screen's playlist. It can be the same object as the service's playlist after a
     * connection adopts the service's copy, so index changes made here can also affect the
     * service.
     */
    private Playlist playlist;
    /**
     * Only cleared, on cache service disconnection.
     */
    private CacheStore pendingTask;
    /**
     * seekBar, the time views, the title view and the two buttons are looked up lazily and cached.
     * onStop nulls seekBar and trackTitleView, and playTrackAt nulls trackTitleView so that
     * updateSeekBar refetches the now-playing text.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Position of this class in the activity_000_classes array, found in onCreate and -1 when
     * absent. The share actions use it to look up this screen's label.
     */
    int activityIndex = -1;
    /**
     * Request code of a pending set-as-sound request: 1 ringtone, 2 notification, 3 alarm, or -1
     * for none. Together with permissionPosition it carries the request through the settings
     * screen and permission prompt round trips. Each exit path resets both fields to -1.
     */
    private int permissionRequestCode = -1;
    /**
     * Track position the pending set-as-sound request applies to, or -1.
     */
    private int permissionPosition = -1;
    /**
     * Read from podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * Starting tint values. applyThemeColors replaces both during onCreate.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    private boolean serviceBound = false;
    private boolean serviceStarted = false;
    /**
     * The five menu flags all start true. They decide which context and options entries appear,
     * and the context handlers check them again before acting.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Visibility the next blink tick will set: true means the tick makes the time visible.
     */
    private boolean timeVisible = false;
    /**
     * Created with the activity on the main thread. Task callbacks post dialog work through it so
     * that removeDialog and showDialog run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation at creation time, or -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Reconciles playlists when the playback service connects. If the service holds a non-empty
     * playlist that matches this screen's, the screen adopts the service's object so both see the
     * same current index and state. If the service holds nothing or an empty list, it is given
     * this screen's playlist. If it holds a different non-empty playlist, the service is left
     * alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the app's LocalBinder; its serviceRef yields the service instance
            // living in this process.
            Audio199136.this.audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            Audio199136.this.serviceBound = true;
            Audio199136.this.updateSeekBar();
            // Reconnecting to paused playback makes the elapsed time blink at once rather than
            // waiting for a state broadcast.
            if (Audio199136.this.audioService.getState() == AudioService.State.Paused) {
                Audio199136.this.startBlink();
            }
            if (Audio199136.this.playlist != null && Audio199136.this.audioService != null) {
                Playlist servicePlaylist = Audio199136.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audio199136.this.playlist.matches(servicePlaylist)) {
                        // Adopting the service's instance, rather than copying it, lets later
                        // index changes from either side show up in the other.
                        Audio199136.this.playlist = servicePlaylist;
                        // Handing over or adopting a playlist resets the service's start offset to
                        // 0 and clears its auto-start flag.
                        Audio199136.this.audioService.startPosition = 0;
                        Audio199136.this.audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audio199136.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audio199136.this.audioService.setPlaylist(Audio199136.this.playlist);
                    Audio199136.this.audioService.startPosition = 0;
                    Audio199136.this.audioService.setAutoStart(false);
                }
                // Checked only after reconciliation, so track 0 starts on whichever playlist
                // object is now shared with the service.
                if (Audio199136.this.refreshPending) {
                    Audio199136.this.playTrackAt(0);
                    Audio199136.this.refreshPending = false;
                }
            }
            // Icons follow the stored preference modes, whichever playlist won.
            Audio199136.this.updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference, and onStop still unbinds
            // while serviceStarted is true.
            Audio199136.this.serviceBound = false;
        }
    };

    /**
     * Makes sure the cache service holds this screen's cache file. If no file is loaded, this one
     * is loaded. If another screen's file is loaded, this one is recorded as the file to load next
     * and the loaded one is saved. If this file is already loaded, no file is pending.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            cacheService = (AudioCacheService) ((LocalBinder) paramIBinder).serviceRef.get();
            cacheServiceBound = true;
            if ("Audio199136_cache.dat".length() > 0) {
                if (cacheService.loadedFilename != null && cacheService.loadedFilename.length() != 0) {
                    if (!"Audio199136_cache.dat".equals(cacheService.loadedFilename)) {
                        cacheService.pendingLoadFilename = "Audio199136_cache.dat";
                        // The other screen's cache is saved under its own loaded name before any
                        // switch.
                        cacheService.saveCache(cacheService.loadedFilename);
                    } else {
                        // Clearing the pending name leaves the file that is already loaded in
                        // place.
                        cacheService.pendingLoadFilename = "";
                    }
                } else {
                    cacheService.loadCache("Audio199136_cache.dat");
                }
            }
            // A cache still loading is synced when its LOADED broadcast arrives.
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramComponentName) {
            // pendingTask is dropped with the connection; cacheService itself is left set.
            cacheServiceBound = false;
            pendingTask = null;
        }
    };

    // Makes the current time blink while playback is paused
    private BlinkScheduler blinkScheduler = new BlinkScheduler(new Runnable() {
        // Each run flips the elapsed time between shown and hidden. startBlink posts the task
        // through the scheduler's handler after its interval, and stopBlink removes it and forces
        // the view visible.
        @Override
        public final void run() {
            // The time view is looked up lazily by setCurrentTime, so a tick before the first time
            // update does nothing.
            if (Audio199136.this.currentTimeView != null) {
                if (Audio199136.this.timeVisible) {
                    // INVISIBLE keeps the view's space, so the layout does not jump while
                    // blinking. timeVisible holds what the next tick will set.
                    Audio199136.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audio199136.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audio199136.this.timeVisible = !Audio199136.this.timeVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time from the service and reposts itself after 1000 ms
     * only while the service is playing. The loop therefore ends by itself on pause or stop.
     * updateSeekBar starts it again when playback is running.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audio199136.this.audioService != null) {
                if (Audio199136.this.seekBar != null) {
                    int position = Audio199136.this.audioService.getCurrentPosition();
                    // A position of -1 means none is known; the label then reads 0:00.
                    if (position != -1) {
                        Audio199136.this.seekBar.setProgress(position);
                        Audio199136.this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        Audio199136.this.seekBar.setProgress(position);
                        Audio199136.this.setCurrentTime("0:00");
                    }
                    if (Audio199136.this.audioService.isPlaying()) {
                        Audio199136.this.seekBar.postDelayed(Audio199136.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text for one item. The title is followed by the details that are present,
     * in brackets. Example: title "Song", artist "A", no album, year "1999" gives "Song (A,
     * 1999)". A remote item then gets a space and its uri appended. With no title, the uri alone
     * is used, without details. A null item gives "". The result is always passed through the
     * listening_to format.
     */
    private String buildNowPlayingText(AudioItem paramAudioItem) {
        String text;
        if (paramAudioItem != null) {
            text = paramAudioItem.title;
            if (text != null && text.length() > 0) {
                String artist = paramAudioItem.artist;
                String album = paramAudioItem.album;
                String year = paramAudioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Brackets appear only when at least one of artist, album or year is non-empty, so
                // a bare title stays "Song".
                if (hasArtist || hasAlbum || hasYear) {
                    String withDetails = text + " (";
                    if (hasArtist) {
                        withDetails = withDetails + artist;
                        if (hasAlbum) {
                            withDetails = withDetails + ", " + album;
                        }
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasAlbum) {
                        withDetails = withDetails + album;
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasYear) {
                        withDetails = withDetails + year;
                    }
                    text = withDetails + ")";
                }
                // Remote items also carry their address, so a shared text names a stream that
                // others can open.
                if (paramAudioItem.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + paramAudioItem.uri;
                }
            } else {
                // Without a title there is nothing to decorate, so details and the remote suffix
                // are skipped and only the uri shows.
                String uri = paramAudioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = paramAudioItem.uri;
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Second step of set-as-sound, after the write-settings check. The code and position are
     * stored first because the rationale dialog and onRequestPermissionsResult read them later.
     * With storage already granted, the sound is set at once and the pending fields are cleared.
     * Otherwise either a rationale dialog or the system prompt follows, and the prompt's answer
     * arrives in onRequestPermissionsResult under the same request code.
     */
    private void checkStoragePermission(int requestCode, int position) {
        this.permissionRequestCode = requestCode;
        this.permissionPosition = position;
        // Any result other than PERMISSION_GRANTED leads to a prompt or a permission request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramDialogInterface, int which) {
                        switch (which) {
                            // Any button other than the positive one clears the pending request.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored code, which still equals requestCode here
                                // because nothing else writes it while the dialog is open.
                                ActivityCompat.requestPermissions(Audio199136.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio199136.this.permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Audio199136.this.permissionRequestCode = -1;
                                Audio199136.this.permissionPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface) {
                        Audio199136.this.permissionRequestCode = -1;
                        Audio199136.this.permissionPosition = -1;
                    }
                });
            } else {
                // No rationale is due (first ask, or the user chose not to be asked again), so the
                // system prompt is requested directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request code 3 maps to RingtoneManager.TYPE_ALARM, the alarm type getRingtoneTypeName
            // expects.
            switch (requestCode) {
                case 1:
                    setAsSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSystemSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared after a direct success so that a later settings result does not replay the
            // request.
            this.permissionRequestCode = -1;
            this.permissionPosition = -1;
        }
    }

    /**
     * maxAgeMillis is sent as the maximum age in milliseconds. Callers pass 86400000 (24 × 60 ×
     * 60 × 1000, one day) or 0.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // PlaylistManagerReceiver, registered in onStart, handles the resulting PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast. A NOT_LOADED result falls back to expandPlaylist.
        Intent localIntent = new Intent("com.jaldevio.cough.Audio199136.PlaylistManager.action.LOAD", null, this, Audio199136_PlaylistManager.class);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", "Audio199136_playlist.json");
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(localIntent);
    }

    /**
     * Fills the info dialog fields. With real stats, the title gets two line breaks and the
     * current song title, and the stats text gets five lines: online or offline (non-zero
     * serverStatus means online), current and unique listeners, peak, maximum and bitrate. With
     * null stats or the value TrackStats.empty() returns (compared by reference), only the item
     * title and an empty stats text are used. Artist, album and year are always emptied, which
     * hides those sections; the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, TrackStats stats) {
        if (stats != null && stats != TrackStats.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves just the item title, without the blank lines.
            if (stats.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.title + lineSeparator + lineSeparator + stats.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(stats.serverStatus != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(stats.currentListeners), Integer.valueOf(stats.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(stats.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(stats.bitrate)))
                    .toString();
        } else {
            this.trackInfoTitle = item.title;
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * Callback target of the lookup tasks. The task fields are cleared at once so cancel paths
     * treat the lookup as finished. The rest is posted to the handler: the progress dialog (id 3)
     * is removed, the fields are filled, the scroll is reset, and showingTrackInfo is set before
     * showDialog(2) because onPrepareDialog fills the dialog only when that flag is true.
     */
    void showTrackInfo(final AudioItem paramAudioItem, final TrackStats paramStats) {
        trackInfoTask = null;
        pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audio199136.this.removeDialog(3);
                    Audio199136.this.fillTrackInfo(paramAudioItem, paramStats);
                    Audio199136.this.trackInfoScrollY = 0;
                    Audio199136.this.showingTrackInfo = true;
                    Audio199136.this.showDialog(2);
                    Audio199136.this.isDifferentHtml(paramAudioItem.uri);
                }
            });
        }
    }

    /**
     * The info fields are set: the dialog opens at the top.
     */
    void showTrackInfo() {
        this.trackInfoScrollY = 0;
    }

    /**
     * Drops the outstanding lookup, whose result is no longer awaited.
     */
    void clearTrackInfoTask() {
        this.trackInfoTask = null;
        this.pendingInfoItem = null;
    }

    /**
     * Refreshes the shuffle and repeat icons and then the seek bar, times and play/pause buttons.
     */
    void updateControls() {
        updateModeIcons();
        updateSeekBar();
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the active colour. Every other mode
     * resets the drawable and tints it with the inactive colour. A missing view is skipped.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode paramMode) {
        ImageButton localImageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
            switch (paramMode) {
                case SEQUENTIAL:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    localImageButton.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    localImageButton.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to both this screen's playlist and the service's, stores it under
     * PLAYLIST_MODE for getShuffleMode, and shows message as a toast when it is non-empty.
     */
    private void setShuffleMode(Playlist.ShuffleMode paramMode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = paramMode;
            // Only turning shuffle on makes a new order; switching to SEQUENTIAL leaves the old
            // shuffleOrder in place.
            if (paramMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist localPlaylist;
        if (this.audioService != null) {
            localPlaylist = this.audioService.getPlaylist();
        } else {
            localPlaylist = null;
        }
        if (localPlaylist != null) {
            localPlaylist.shuffleMode = paramMode;
            if (paramMode == Playlist.ShuffleMode.SHUFFLE) {
                // Reuse this activity's shuffle order when it fits the service's playlist
                boolean copied;
                if (this.playlist != null) {
                    Playlist current = this.playlist;
                    // The screen's order is copied only when it has as many entries as the
                    // service's items, or the service has no items, so both sides play in the
                    // order the list shows. Example: 10 service items and a 10-entry order are
                    // copied; an 8-entry order makes the service shuffle on its own.
                    if (current != null && current.shuffleOrder != null
                            && (localPlaylist.items == null || localPlaylist.items.size() == 0
                            || current.shuffleOrder.size() == localPlaylist.items.size())) {
                        // A fresh list, so later reshuffling of one playlist does not change the
                        // other's order.
                        localPlaylist.shuffleOrder = new ArrayList<>(current.shuffleOrder);
                        copied = true;
                    } else {
                        copied = false;
                    }
                } else {
                    copied = false;
                }
                if (!copied) {
                    localPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(paramMode);
        // This named preferences file is separate from getPreferences and holds the mode keys that
        // getShuffleMode and getRepeatMode read. commit writes synchronously, so a following read
        // already sees the new value.
        SharedPreferences localSharedPreferences = getSharedPreferences("com.jaldevio.cough.AudioActivity", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString("PLAYLIST_MODE", paramMode.name());
                localEditor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon in the inactive colour, ONE_TRACK shows the repeat-one icon in the
     * active colour, and ALL_TRACKS shows the repeat icon in the active colour. The last SRC_IN
     * filter set is the one that applies.
     */
    private void updateRepeatIcon(Playlist.RepeatMode paramMode) {
        ImageView localImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            switch (paramMode) {
                case OFF:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    localImageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(ThemeHelper.getAttrColor(this, R.attr.colorPrimary));
                    localImageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    localImageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service through its setter and to this screen's playlist, updates the
     * icon, stores the name under REPEAT_MODE for getRepeatMode, and shows the message when
     * non-empty. The menu paths pass null, so they stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode paramMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(paramMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = paramMode;
        }
        updateRepeatIcon(paramMode);
        SharedPreferences localSharedPreferences = getSharedPreferences("com.jaldevio.cough.AudioActivity", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null) {
                localEditor.putString("REPEAT_MODE", paramMode.name());
                localEditor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows a prompt with message and a cancel button. dOk must tell the buttons apart
     * by the value it receives (BUTTON_POSITIVE or BUTTON_NEGATIVE). dCancel runs when the
     * dialog is cancelled.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener dOk, DialogInterface.OnCancelListener dCancel) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dOk)
                .setNegativeButton(android.R.string.cancel, dOk)
                .setOnCancelListener(dCancel).create().show();
    }

    /**
     * The pause button shows only while playing is true and the service plays this screen's
     * playlist; otherwise the play button shows. The hidden one is GONE, so only one of the two
     * takes space.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Buttons are looked up lazily and kept in fields, so later calls reuse the same views.
        boolean b = playing && isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            if (b) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            if (b) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the cached copy of a uri is on disk, at the path the cache service gives. It
     * is false without a cache service or with a null or empty uri. CacheSyncTask calls it from
     * its background thread.
     */
    private boolean isCachedFileAvailable(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null uri that differs from lastHtml, so while lastHtml is null any non-null
     * uri counts as different. A null uri gives false.
     */
    private boolean isDifferentHtml(String uri) {
        return (uri != null) && (!uri.equals(this.lastHtml));
    }

    /**
     * First step of set-as-sound when the system write-settings permission is missing. OK opens
     * the system screen for this package with request code 50, and onActivityResult continues to
     * the storage check with the stored code and position. Cancel, back or any other button drops
     * the pending request.
     */
    private void requestWriteSettings(int requestCode, int position) {
        this.permissionRequestCode = requestCode;
        this.permissionPosition = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface paramDialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        localIntent.setData(Uri.parse("package:com.jaldevio.cough"));
                        Audio199136.this.startActivityForResult(localIntent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        Audio199136.this.permissionRequestCode = -1;
                        Audio199136.this.permissionPosition = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface paramDialogInterface) {
                Audio199136.this.permissionRequestCode = -1;
                Audio199136.this.permissionPosition = -1;
            }
        });
    }

    // Hands the given playlist to the service, keeping the track that the service is on
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing is done without a service or a new playlist.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // The screen's current playlist is compared with the service's, first by identity
                // and then field by field. A null current playlist fails instanceof and counts as
                // different.
                Playlist current = this.playlist;
                boolean same;
                if (current == servicePlaylist) {
                    same = true;
                } else if (current instanceof Playlist) {
                    Playlist other = (Playlist) current;
                    same = ObjectUtils.equal(servicePlaylist.id, other.id)
                            && ObjectUtils.equal(servicePlaylist.activityClassName, other.activityClassName)
                            && ObjectUtils.equal(servicePlaylist.title, other.title)
                            && ObjectUtils.equal(servicePlaylist.folder, other.folder)
                            && ObjectUtils.equal(servicePlaylist.shuffleMode, other.shuffleMode)
                            && ObjectUtils.equal(servicePlaylist.updateMode, other.updateMode)
                            && ObjectUtils.equal(servicePlaylist.repeatMode, other.repeatMode)
                            && ObjectUtils.equal(servicePlaylist.version, other.version)
                            && ObjectUtils.equal(servicePlaylist.items, other.items)
                            && ObjectUtils.equal(servicePlaylist.shuffleOrder, other.shuffleOrder)
                            && servicePlaylist.getCurrentIndex() == other.getCurrentIndex();
                } else {
                    same = false;
                }
                // When they differ, a new playlist that does not match the service's playlist is
                // not handed over at all. Otherwise the track the service is on is located in the
                // new list.
                if (!same) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept when it is valid and points at the same item
                    // in the new list. Otherwise the new list is searched for the service's
                    // current item, first by equals and then by uri ignoring case. Example: the
                    // service plays "a.mp3" at index 3 and the new list holds it at 5, so the new
                    // list is set to 5.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        index = -1;
                        if (currentItem != null) {
                            if (newPlaylist.items != null) {
                                int size = newPlaylist.items.size();
                                for (int n = 0; n < size; n++) {
                                    if (currentItem.equals(newPlaylist.items.get(n))) {
                                        index = n;
                                        break;
                                    }
                                }
                            }
                            if (index == -1) {
                                String uri = currentItem.uri;
                                if (newPlaylist.items != null && uri != null) {
                                    int size = newPlaylist.items.size();
                                    for (int n = 0; n < size; n++) {
                                        if (uri.equalsIgnoreCase(newPlaylist.items.get(n).uri)) {
                                            index = n;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A search that finds nothing leaves -1, which fails isValidIndex, so the new
                    // list keeps its own index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state so the list draws the right state
                // for the current row.
                newPlaylist.playerState = this.audioService.getState();
            }
            // Reached even when the service had no playlist, in which case the new one is simply
            // handed over.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Null or empty messages are ignored. The toast is created once with an empty text and reused
     * afterwards.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Tints the control bar. -1 means to use the text colour of the toolbar theme, when the theme
     * has one; any other value is used as is. The inactive colour is that theme's secondary text
     * colour, computed with activeColor passed as the second argument, or equal to the active
     * colour when the theme is missing. Called with -1 from onCreate and with the swatch text
     * colour from onToolbarSwatchReady.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int k = ThemeHelper.getAttrResourceId(this, R.attr.toolbar_theme);
            if (k != 0) {
                this.activeColor = ThemeHelper.getTextColor(ThemeHelper.obtainThemedContext(this, k));
            }
        } else {
            this.activeColor = color;
        }
        this.inactiveColor = this.activeColor;
        int m = ThemeHelper.getAttrResourceId(this, R.attr.toolbar_theme);
        if (m != 0) {
            this.inactiveColor = ThemeHelper.getSecondaryTextColor(ThemeHelper.obtainThemedContext(this, m), this.activeColor);
        }
        ImageView localImageView1 = (ImageView) findViewById(R.id.play);
        if (localImageView1 != null) {
            localImageView1.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView localImageView2 = (ImageView) findViewById(R.id.pause);
        if (localImageView2 != null) {
            localImageView2.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView localTextView1 = (TextView) findViewById(R.id.track_title);
        if (localTextView1 != null) {
            localTextView1.setTextColor(this.activeColor);
        }
        TextView localTextView2 = (TextView) findViewById(R.id.time_current);
        if (localTextView2 != null) {
            localTextView2.setTextColor(this.activeColor);
        }
        ImageView localImageView3 = (ImageView) findViewById(R.id.prev);
        if (localImageView3 != null) {
            localImageView3.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView localImageView4 = (ImageView) findViewById(R.id.next);
        if (localImageView4 != null) {
            localImageView4.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView localImageView5 = (ImageView) findViewById(R.id.indicator_shuffle);
        // Shuffle and repeat start in the inactive colour here; updateShuffleIcon and
        // updateRepeatIcon change it to the active colour for an active mode.
        if (localImageView5 != null) {
            localImageView5.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView localImageView6 = (ImageView) findViewById(R.id.indicator_repeat);
        if (localImageView6 != null) {
            localImageView6.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView localTextView3 = (TextView) findViewById(R.id.time_total);
        if (localTextView3 != null) {
            localTextView3.setTextColor(this.activeColor);
        }
    }

    /**
     * position is the track position and soundType the RingtoneManager's TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM. Only the MEDIA_MOUNTED state passes, not read-only. Live
     * streams are refused with a toast, and so are ringtones on a device without telephony.
     */
    private void setAsSystemSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem localAudioItem;
                // An out-of-range position yields no item and leads to the could-not-get-item
                // toast.
                if (this.playlist.isValidIndex(position)) {
                    localAudioItem = this.playlist.getItem(position);
                } else {
                    localAudioItem = null;
                }
                if (localAudioItem != null) {
                    if (localAudioItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the sound type go to
                        // SetRingtoneService. Its RINGTONE_SET and ERROR broadcasts are registered
                        // in onStart.
                        Intent localIntent = new Intent(this, SetRingtoneService.class);
                        localIntent.putExtra("com.jaldevio.cough.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                        localIntent.putExtra("com.jaldevio.cough.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        localIntent.putExtra("com.jaldevio.cough.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(localIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for a type other than TYPE_RINGTONE, TYPE_NOTIFICATION or
            // TYPE_ALARM, and only the paths that name the type call it.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The total time view is looked up lazily, and text is dropped when the layout has no such
     * view.
     */
    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = ((TextView) findViewById(R.id.time_total));
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Starts the track at position. The index is set on this screen's playlist, but the item is
     * read through the adapter's playlist, which refreshPlaylistView keeps as the same list.
     * Nothing plays without an item or a service. The playlist is then handed to the service and a
     * play intent carries the track index.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // recyclerView is set in onCreate, so it is non-null for calls made after creation.
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem localAudioItem = null;
        if (localPlaylistAdapter != null && localPlaylistAdapter.playlist != null) {
            localAudioItem = localPlaylistAdapter.playlist.getItem(position);
        }
        if ((localAudioItem != null) && (this.audioService != null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoStart(false);
            Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            localIntent.putExtra("com.jaldevio.cough.extra.TRACK_INDEX", position);
            startService(localIntent);
            // Dropping the cached title view makes the next updateSeekBar fetch the service's
            // now-playing text again.
            this.trackTitleView = null;
            // When not bound, the play intent also binds with BIND_AUTO_CREATE, and
            // onServiceConnected then refreshes the seek bar.
            if (!this.serviceBound) {
                this.serviceStarted = true;
                bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * The view is fetched on first use, so the blink task and progressUpdater also reach it
     * through this field.
     */
    private void setCurrentTime(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView) findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Any value other than TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int soundType) {
        String name;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * to the JSON file. The manager gets a template playlist with the same id as the
     * resource-built one, AUTOMATIC update mode and the stored modes. The refresh spinner shows
     * until a PLAYLIST_EXPANDED broadcast, an ERROR_EXPANDING status or onStop hides it.
     */
    private void expandPlaylist() {
        Intent localIntent = new Intent("com.jaldevio.cough.Audio199136.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio199136_PlaylistManager.class);
        Playlist.Builder localBuilder = new Playlist.Builder(this);
        localBuilder.id = "Audio199136/playlist_673427_667721_199136";
        localBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;
        localBuilder.shuffleMode = getShuffleMode();
        localBuilder.repeatMode = getRepeatMode();
        localBuilder.activityClassName = getClass().getName();
        Audio199136_PlaylistManager.setCurrentPlaylist(localBuilder.build());
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILES_RES_ID", R.array.Audio199136_track_files);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio199136_track_titles);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio199136_track_descriptions);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio199136_track_types);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", "Audio199136_playlist.json");
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(localIntent);
        showRefreshProgress();
    }

    /**
     * statusText is recorded even when the view is missing, so the text can be saved and shown
     * again after recreation.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView) findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * The adapter is created on first use and afterwards only given the current playlist. The
     * scroll position saved under listIndex by savePlaylistState is restored. With refreshPending
     * set, track 0 starts when the service is stopped, or when it is paused on a different
     * playlist; the condition groups as isStopped() || (isPaused() && !matches).
     */
    private void refreshPlaylistView() {
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == null) {
                this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist));
            } else {
                PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
                if (localPlaylistAdapter != null) {
                    localPlaylistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (localSharedPreferences != null) {
                // Defaults to the top row when nothing was saved.
                int i = localSharedPreferences.getInt("listIndex", 0);
                if (this.layoutManager != null) {
                    this.layoutManager.scrollToPosition(i);
                }
            }
            if (this.refreshPending && this.playlist != null && this.audioService != null) {
                boolean bool2 = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !bool2) {
                    playTrackAt(0);
                }
                this.refreshPending = false;
            }
        }
    }

    /**
     * The stored REPEAT_MODE name wins, with OFF when the key is absent. Since valueOf never
     * returns null, the fallback to the playlist, then the service, then OFF is reached only when
     * getSharedPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode localMode = null;
        SharedPreferences localSharedPreferences = getSharedPreferences("com.jaldevio.cough.AudioActivity", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            localMode = Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (localMode == null) {
            if (this.playlist != null) {
                localMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                localMode = this.audioService.getRepeatMode();
            } else {
                localMode = Playlist.RepeatMode.OFF;
            }
        }
        return localMode;
    }

    /**
     * Same lookup as getRepeatMode for the PLAYLIST_MODE key, with SEQUENTIAL when the key is
     * absent.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode localMode = null;
        SharedPreferences localSharedPreferences = getSharedPreferences("com.jaldevio.cough.AudioActivity", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            localMode = Playlist.ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (localMode == null) {
            if (this.playlist != null) {
                localMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                localMode = this.audioService.getShuffleMode();
            } else {
                localMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return localMode;
    }

    /**
     * getPreferences(MODE_PRIVATE) is this activity's own private file, separate from the shared
     * mode preferences. A result of NO_POSITION, meaning no row is fully visible, is stored as 0.
     */
    private void savePlaylistState() {
        if (this.layoutManager != null) {
            int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i == RecyclerView.NO_POSITION) {
                i = 0;
            }
            SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (localSharedPreferences != null) {
                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                if (localEditor != null) {
                    // listIndex is what refreshPlaylistView scrolls back to. The player state and
                    // current track are written only when a playlist exists.
                    localEditor.putInt("listIndex", i);
                    if (this.playlist != null) {
                        localEditor.putString("playerState", this.playlist.playerState.name());
                        localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    localEditor.commit();
                }
            }
        }
    }

    /**
     * True when the service's playlist matches this screen's. Broadcast handling, the seek bar and
     * the prev/next buttons all depend on it, so playback started from another screen leaves this
     * one alone.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (this.audioService != null) && (this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Puts an indeterminate progress view in place of the refresh action. Before the menu exists
     * the request is kept in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Needs the time view; it removes the pending tick, marks the scheduler idle and forces the
     * time visible so it is not left hidden mid-blink.
     */
    private void stopBlink() {
        if (this.blinkScheduler != null && this.currentTimeView != null) {
            BlinkScheduler scheduler = this.blinkScheduler;
            scheduler.handler.removeCallbacks(scheduler.task);
            scheduler.running = false;
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the plain refresh icon and clears any pending spinner request, even when the menu
     * item does not exist yet.
     */
    private void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.progressPending = false;
    }

    /**
     * The seek bar is fetched anew on each call. It is enabled only while the service plays this
     * screen's playlist. When the service is prepared, the maximum is the duration and the
     * progress is the current position, both in the units the service reports, and the times are
     * formatted from them, with -1 shown as 0:00. The progress loop restarts when playing. The
     * listener is replaced on every call. The play/pause buttons are updated only on this enabled
     * path.
     */
    private void updateSeekBar() {
        this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (this.seekBar != null) {
            if ((this.audioService != null) && (isPlayingCurrentPlaylist())) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is refetched only after trackTitleView has been cleared, for
                    // example by playTrackAt or onStop.
                    if (this.trackTitleView == null) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int i = this.audioService.getCurrentPosition();
                    if (i != -1) {
                        this.seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = this.audioService.getDuration();
                    if (j != -1) {
                        setTotalTime(TimeFormatter.format(j));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // Each call while playing posts another progress tick.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser) {
                        // Only user drags seek; progress set from code reports fromUser false. The
                        // label follows the drag even when the service has moved to another
                        // playlist, but seeking happens only on this screen's playlist.
                        if ((fromUser) && (Audio199136.this.audioService != null)) {
                            if (Audio199136.this.isPlayingCurrentPlaylist()) {
                                Audio199136.this.audioService.seekTo(progress);
                            }
                            Audio199136.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar paramSeekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar paramSeekBar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Used on Stopped broadcasts to show a bar at 0 and 0:00.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * The playlist is handed to the manager through its static current-playlist slot before the
     * SAVE intent is sent. The receiver takes no action on the PLAYLIST_SAVED reply.
     */
    private void savePlaylist() {
        Intent localIntent = new Intent("com.jaldevio.cough.Audio199136.PlaylistManager.action.SAVE", null, this, Audio199136_PlaylistManager.class);
        localIntent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", "Audio199136_playlist.json");
        Audio199136_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(localIntent);
    }

    /**
     * Starts the sync once both this screen's loaded cache and its playlist are there. It runs once
     * while the screen is started: onStop cancels the task and clears the field.
     */
    private void syncCache() {
        if (this.cacheSyncTask == null && this.playlist != null && this.cacheService != null
                && "Audio199136_cache.dat".equals(this.cacheService.loadedFilename)) {
            this.cacheSyncTask = new CacheSyncTask();
            this.cacheSyncTask.activity = this;
            this.cacheSyncTask.execute();
        }
    }

    /**
     * A scheduler that is already running is not posted again, so repeated Paused broadcasts do
     * not stack ticks.
     */
    private void startBlink() {
        if (this.blinkScheduler != null) {
            BlinkScheduler scheduler = this.blinkScheduler;
            if (!scheduler.running) {
                scheduler.handler.postDelayed(scheduler.task, scheduler.interval);
                scheduler.running = true;
            }
        }
    }

    /**
     * Both icons follow the stored preference modes, not the playlist fields.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position >= 0) {
            playTrackAt(position);
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the row menu. Each group id names an action and each item id carries the row
        // position, which onContextItemSelected reads back. An invalid position produces an empty
        // menu.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Group 6 opens track info. Groups 11, 12, 13 and 19 (download and play, download,
                // cancel download, remove from cache) are added only for cacheable items.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                if (item.isCacheable()) {
                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    menu.add(19, position, 0, R.string.audio_context_menu_remove_from_cache);
                }
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Groups 14, 16, 17 and 18 (play, pause, stop, rewind) appear for every valid row,
            // even when the item itself is null.
            menu.add(14, position, 0, R.string.audio_context_menu_play);
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
            // Groups 1 to 4 are ringtone, notification, alarm and share. The ringtone entry also
            // needs a phone radio, matching the check in setAsSystemSound.
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The same array that onCreate searches to find activityIndex.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" style name.
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        // 50 is the request code requestWriteSettings uses for the system write-settings screen.
        // If the grant now holds and a request is pending, the flow goes on to the storage check.
        // Example: alarm for track 4 on API 23 gives requestWriteSettings(3, 4), then the settings
        // screen, then checkStoragePermission(3, 4).
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((this.permissionRequestCode != -1) && (this.permissionPosition != -1)) {
                    checkStoragePermission(this.permissionRequestCode, this.permissionPosition);
                }
            } else {
                this.permissionRequestCode = -1;
                this.permissionPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, paramIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View paramView) {
        if (paramView != null) {
            int i = paramView.getId();
            // Play hands this screen's playlist to the service and plays its current index, or 0
            // without a playlist. Without a bound service nothing happens.
            if (i == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    localIntent.putExtra("com.jaldevio.cough.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    localIntent.putExtra("com.jaldevio.cough.extra.PLAYER_TYPE", 0);
                    startService(localIntent);
                }
            } else if (i == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (i == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (i == R.id.prev) {
                // While the service plays this playlist it moves itself. Otherwise only the local
                // current index moves and the list is redrawn, so the next Play starts from the
                // new row.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
                    if (localAdapter != null) {
                        localAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.Trigger.MANUAL);
                    RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
                    if (localAdapter != null) {
                        localAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (i == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode localMode = getRepeatMode();
                switch (localMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem) {
        int i = paramMenuItem.getItemId();
        // Items without a position id fall through to the framework.
        if (i == -1) {
            return super.onContextItemSelected(paramMenuItem);
        }
        switch (paramMenuItem.getGroupId()) {
            case 1:
                // Set-as-sound first needs the system write-settings grant and then storage
                // permission; each step may leave the app and continue through onActivityResult or
                // onRequestPermissionsResult.
                if (this.ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(1, i);
                    } else {
                        requestWriteSettings(1, i);
                    }
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(2, i);
                    } else {
                        requestWriteSettings(2, i);
                    }
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(3, i);
                    } else {
                        requestWriteSettings(3, i);
                    }
                }
                break;
            case 4:
                if (this.shareMenuEnabled) {
                    Intent localIntent;
                    if (this.playlist != null) {
                        AudioItem localAudioItem = this.playlist.getItem(i);
                        if (localAudioItem != null) {
                            String nowPlaying = buildNowPlayingText(localAudioItem);
                            // The listening_to format wraps even an empty item text, so a zero
                            // length only occurs when that format itself yields nothing; the
                            // fallback then names this screen by its label.
                            String shareText = nowPlaying.length() == 0
                                    ? getString(R.string.listening_to, ActivityLabels.getLabel(this, this.activityIndex)) : nowPlaying;
                            localIntent = new Intent(Intent.ACTION_SEND);
                            localIntent.setType("text/plain");
                            localIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            localIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        localIntent = null;
                    }
                    if (localIntent != null) {
                        startActivity(localIntent);
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem localAudioItem = this.playlist.getItem(i);
                    if (localAudioItem != null) {
                        localAudioItem.type.isLive();
                        // Recording the item before showDialog(3) matters: onPrepareDialog for the
                        // progress dialog reads it to pick and start the lookup.
                        this.pendingInfoItem = localAudioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem localAudioItem = this.playlist.getItem(i);
                    if (localAudioItem != null && localAudioItem.isCacheable() && !localAudioItem.type.isLive()) {
                        if (this.cacheService != null) {
                            // A bound cache service downloads directly; otherwise an intent starts
                            // the service with the uri and the autoplay flag. With autoplay,
                            // AudioCacheServiceReceiver plays the row once DOWNLOADED or
                            // ALREADY_IN_CACHE arrives.
                            this.cacheService.download(localAudioItem.uri, false, true);
                        } else {
                            Intent localIntent = new Intent("com.jaldevio.cough.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent.putExtra("com.jaldevio.cough.extra.FROM_URI", localAudioItem.uri);
                            localIntent.putExtra("com.jaldevio.cough.extra.AUTOPLAY", true);
                            startService(localIntent);
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem localAudioItem = this.playlist.getItem(i);
                    if (localAudioItem != null && localAudioItem.isCacheable() && !localAudioItem.type.isLive()) {
                        if (this.cacheService != null) {
                            this.cacheService.download(localAudioItem.uri, false, false);
                        } else {
                            Intent localIntent = new Intent("com.jaldevio.cough.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            localIntent.putExtra("com.jaldevio.cough.extra.FROM_URI", localAudioItem.uri);
                            localIntent.putExtra("com.jaldevio.cough.extra.AUTOPLAY", false);
                            startService(localIntent);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem localAudioItem = this.playlist.getItem(i);
                    if (localAudioItem != null) {
                        AudioCacheService service = this.cacheService;
                        String uri = localAudioItem.uri;
                        if (service.cache != null && uri != null && uri.length() > 0) {
                            CacheItem.CacheStatus state = service.cache.getStatus(uri);
                            // Only a download in the DOWNLOADING state is cancelled; the cancel
                            // intent goes to FileDownloader through the cache service's context.
                            if (state != CacheItem.CacheStatus.QUEUED && state == CacheItem.CacheStatus.DOWNLOADING) {
                                Intent localIntent = new Intent("com.jaldevio.cough.FileDownloader.action.CANCEL", null,
                                        service.getApplicationContext(), FileDownloader.class);
                                localIntent.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
                                service.startService(localIntent);
                            }
                        }
                    }
                }
                break;
            case 14:
                playTrackAt(i);
                break;
            case 15:
                playTrackAt(i);
                break;
            case 16:
                // Pause and stop act only on the row the service is currently playing from this
                // screen's playlist; other rows are ignored.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoStart(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setAutoStart(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    // Rewinding the current row seeks the service to 0. For any row, the stored
                    // playback position in the cache is reset to 0 when a cache service is bound,
                    // and the list is redrawn so the row shows it.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoStart(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setPlaybackPosition(this.playlist.getItemUri(i), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setPlaybackPosition(this.playlist.getItemUri(i), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
                        if (localAdapter != null) {
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem localAudioItem = this.playlist.getItem(i);
                    if (localAudioItem != null) {
                        // Removal goes through the bound cache service, or by a DELETE intent when
                        // it is not bound. A failed delete returns as the cache ERROR broadcast.
                        if (this.cacheService != null) {
                            this.cacheService.deleteFromCache(localAudioItem.uri);
                        } else {
                            Intent localIntent = new Intent("com.jaldevio.cough.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            localIntent.putExtra("com.jaldevio.cough.extra.FROM_URI", localAudioItem.uri);
                            startService(localIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(paramMenuItem);
        }
        // Any handled group reports true, even when its checks made it do nothing.
        return true;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setToolbarTitle(R.string.Audio199136_activity_title);
        int i = R.layout.music_controls;
        int j = -1;
        // Inflates the control bar into the stub. An inflated id of -1 is View.NO_ID, so the
        // inflated root keeps the id from its layout file.
        ViewStub localViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (localViewStub != null) {
            localViewStub.setLayoutResource(i);
            localViewStub.setInflatedId(j);
            if (localViewStub.inflate() == null) {
                localViewStub.setVisibility(View.GONE);
            }
        }
        // Transport and mode buttons all route to onClick; views missing from the layout are
        // skipped.
        if (this.playButton == null) {
            this.playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton localImageButton = (ImageButton) findViewById(R.id.prev);
        if (localImageButton != null) {
            localImageButton.setOnClickListener(this);
        }
        ImageButton localImageButton2 = (ImageButton) findViewById(R.id.next);
        if (localImageButton2 != null) {
            localImageButton2.setOnClickListener(this);
        }
        ImageButton localImageButton3 = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (localImageButton3 != null) {
            localImageButton3.setOnClickListener(this);
        }
        ImageButton localImageButton4 = (ImageButton) findViewById(R.id.indicator_repeat);
        if (localImageButton4 != null) {
            localImageButton4.setOnClickListener(this);
        }
        this.recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        // Rows do not change the list's size, so the fixed-size hint holds.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Finds this class in the array as package plus "." plus entry. Example: package
        // com.jaldevio.cough and entry "Audio199136" match this class, giving its index. No match
        // leaves -1.
        if (this.activityIndex == -1) {
            String[] arrayOfString = getResources().getStringArray(R.array.activity_000_classes);
            String className = getClass().getName();
            String s = getPackageName() + ".";
            int index = -1;
            for (int k = 0; k < arrayOfString.length; k++) {
                if (className.equals(s + arrayOfString[k])) {
                    index = k;
                    break;
                }
            }
            this.activityIndex = index;
        }
        boolean infoPending;
        if (paramBundle != null) {
            this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
            this.lastHtml = paramBundle.getString("LastBad7Html");
            this.pendingInfoItem = ((AudioItem) paramBundle.getParcelable("GettingTrackInfo"));
            // A restored lookup or an open info dialog counts as info in progress, which changes
            // the load age below.
            infoPending = this.pendingInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
            this.trackInfoYear = paramBundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
            this.statusText = paramBundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = paramBundle.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = paramBundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
        } else {
            infoPending = false;
        }
        this.refreshPending = false;
        // A load already running, for example one started before recreation, is left to finish,
        // and the receiver delivers its result.
        if (!Audio199136_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this);
            if (this.playlistExpandable) {
                this.refreshActionNeeded = true;
                // The saved file is loaded with a one-day maximum age, or with 0 when the track
                // info dialog or lookup is being restored.
                loadPlaylist(!this.showingTrackInfo && !infoPending ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with the stored modes.
                Playlist.Builder localBuilder = new Playlist.Builder(this);
                localBuilder.id = "Audio199136/playlist_673427_667721_199136";
                localBuilder.origin = Playlist.Builder.Origin.RESOURCES;
                Resources localResources = getResources();
                String[] arrayOfString1 = localResources.getStringArray(R.array.Audio199136_track_files);
                String[] arrayOfString2 = localResources.getStringArray(R.array.Audio199136_track_titles);
                String[] arrayOfString3 = localResources.getStringArray(R.array.Audio199136_track_descriptions);
                String[] arrayOfString4 = localResources.getStringArray(R.array.Audio199136_track_types);
                localBuilder.setTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4);
                localBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;
                localBuilder.shuffleMode = getShuffleMode();
                localBuilder.repeatMode = getRepeatMode();
                localBuilder.activityClassName = getClass().getName();
                this.playlist = localBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Only on a fresh start are the flags recomputed here; after recreation they come from
            // the bundle.
            if (paramBundle == null) {
                this.refreshActionNeeded = (this.playlistExpandable = Playlist.isExpandable(this));
            }
            // Keeps the spinner visible for an expansion that is still running.
            if (Audio199136_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Rotation is recorded once at creation.
        Display localDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (localDisplay != null) {
            this.displayRotation = localDisplay.getRotation();
        }
        // -1 takes the colours from the toolbar theme until a swatch arrives.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 2 shows track info. OK and cancel both clear showingTrackInfo, so later
            // prepare and save calls treat the dialog as closed.
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramDialogInterface, int i) {
                        Audio199136.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface) {
                        Audio199136.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            // Dialog 3 shows progress while info is fetched. Cancelling it interrupts the running
            // task and removes the dialog, so the next showDialog(3) builds a new one and runs
            // onPrepareDialog again.
            case 3: {
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                dialog = localProgressDialog;
                localProgressDialog.setMessage(getString(R.string.getting_track_info));
                localProgressDialog.setIndeterminate(true);
                localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface paramDialogInterface) {
                        if (Audio199136.this.trackInfoTask != null) {
                            Audio199136.this.trackInfoTask.cancel(true);
                            Audio199136.this.trackInfoTask = null;
                            Audio199136.this.pendingInfoItem = null;
                            Audio199136.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
        // Share is pinned to the toolbar with its icon, or removed from the menu entirely.
        if (this.shareActionEnabled) {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null) {
                localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (localMenuItem != null) {
                    localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            paramMenu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists; a spinner requested earlier is
        // applied now that the item exists.
        if (this.refreshActionNeeded) {
            this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
            if (this.progressPending) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(localMenuInflater, paramMenu, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lookup is cancelled with interruption so its listener has nothing left to show, and
        // the service reference is dropped last.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingInfoItem = null;
        this.audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        boolean handled;
        switch (paramMenuItem.getItemId()) {
            case R.id.share: {
                String m = "";
                // With a prepared service, the text is its now-playing text, unless that text is
                // empty or the no_track placeholder, plus the uri for remote items. Otherwise the
                // current list item is described. When the result is empty, the screen label is
                // used.
                if ((this.audioService != null) && (this.audioService.isPrepared())) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                        m = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (m.length() > 0) {
                            m = m + " ";
                        }
                        m = m + currentItem.uri;
                    }
                } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
                    m = buildNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = m.length() == 0
                        ? getString(R.string.listening_to, ActivityLabels.getLabel(this, this.activityIndex)) : m;
                Intent localIntent3 = new Intent(Intent.ACTION_SEND);
                localIntent3.setType("text/plain");
                localIntent3.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(localIntent3);
                handled = true;
                break;
            }
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so the refreshed list reopens at
                // the same row.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                // Shuffle entries report false, so the framework's handler also sees them.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Jumps the list to the playing row without touching playback.
                    this.layoutManager.scrollToPosition(this.playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause gives refreshPlaylistView a recent scroll position to restore.
        savePlaylistState();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section's heading, divider and text are shown together when the value is non-empty,
        // and hidden together (GONE) otherwise.
        if (id == 2) {
            // The dialog is filled only while it is meant to be open and its view exists;
            // otherwise the old text stays.
            if ((!this.showingTrackInfo) || (this.trackInfoView == null)) {
                return;
            }
            TextView titleText1 = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText1 != null) {
                if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                    titleText1.setText(this.trackInfoTitle);
                } else {
                    // An empty title is replaced by a placeholder; the sections below are hidden
                    // instead.
                    titleText1.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null) {
                    artistTextView.setText(this.trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(View.GONE);
                }
            }
            View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.VISIBLE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null) {
                    albumTextView.setText(this.trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(View.GONE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.GONE);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(View.GONE);
                }
            }
            View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.VISIBLE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null) {
                    yearTextView.setText(this.trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(View.GONE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.GONE);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(View.GONE);
                }
            }
            View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.VISIBLE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(this.trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(View.GONE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }
            View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(this.trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    // The posted scroll runs after layout, when the text height is known, so the
                    // restored offset can be reached.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Restore the scroll position once the text has been laid out
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, Audio199136.this.trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(View.GONE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.GONE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Starts the lookup for the item chosen in the context menu. Live streams use
            // HtmlTrackInfoTask when their uri differs from lastHtml and otherwise open at once
            // with empty stats. Other items use AssetTrackInfoTask for bundled assets and
            // RemoteTrackInfoTask otherwise. Both listeners call showTrackInfo on completion and
            // remove the progress dialog on cancel.
            final AudioItem item = this.pendingInfoItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isDifferentHtml(item.uri)) {
                        this.pendingInfoItem = item;
                        BaseTrackInfoTask.Listener listener = new BaseTrackInfoTask.Listener() {
                            @Override
                            public final void onTaskComplete(TrackStats stats) {
                                Audio199136.this.showTrackInfo(item, stats);
                            }

                            @Override
                            public final void onCancelled() {
                                Audio199136.this.trackInfoTask = null;
                                Audio199136.this.pendingInfoItem = null;
                                if (Audio199136.this.handler != null) {
                                    Audio199136.this.handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            Audio199136.this.removeDialog(3);
                                        }
                                    });
                                }
                            }
                        };
                        HtmlTrackInfoTask localHtmlTrackInfoTask = new HtmlTrackInfoTask(listener, new StreamInfoListener(this, item));
                        this.trackInfoTask = localHtmlTrackInfoTask;
                        // The stream uri is the task's only argument.
                        localHtmlTrackInfoTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackStats.empty());
                    }
                } else {
                    this.pendingInfoItem = item;
                    BaseTrackInfoTask.Listener listener = new BaseTrackInfoTask.Listener() {
                        @Override
                        public final void onTaskComplete(TrackStats stats) {
                            Audio199136.this.showTrackInfo(item, stats);
                        }

                        @Override
                        public final void onCancelled() {
                            Audio199136.this.trackInfoTask = null;
                            Audio199136.this.pendingInfoItem = null;
                            if (Audio199136.this.handler != null) {
                                Audio199136.this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Audio199136.this.removeDialog(3);
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetTrackInfoTask localAssetTrackInfoTask = new AssetTrackInfoTask(listener);
                        this.trackInfoTask = localAssetTrackInfoTask;
                        try {
                            String uri = item.uri;
                            String folder = this.playlist.folder;
                            // Asset paths are joined with the playlist folder. Example: folder
                            // "audio" and uri "a.mp3" give "audio/a.mp3"; a null or empty folder
                            // gives "a.mp3". openFd throws IOException for a missing asset or one
                            // stored compressed.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            localAssetTrackInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                            // A failed open shows the info without stats through the same posted
                            // path.
                            this.trackInfoTask = null;
                            this.pendingInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Audio199136.this.showTrackInfo(item, null);
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteTrackInfoTask localRemoteTrackInfoTask = new RemoteTrackInfoTask(listener);
                        this.trackInfoTask = localRemoteTrackInfoTask;
                        localRemoteTrackInfoTask.execute(new String[]{item.uri});
                    }
                }
            } else if (this.handler != null) {
                // With no pending item the progress dialog is removed through a posted task, which
                // runs after the current show has finished.
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audio199136.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        // Checks the submenu entries that match the stored modes each time the menu is shown, so
        // they follow changes made with the toolbar icons.
        MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
        if (localMenuItem1 != null) {
            SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
            if (localSubMenu1 != null) {
                MenuItem localMenuItem2 = localSubMenu1.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (localMenuItem2 != null) {
                    localMenuItem2.setChecked(true);
                }
            }
        }
        MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
        if (localMenuItem3 != null) {
            SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
            if (localSubMenu2 != null) {
                Playlist.RepeatMode localMode = getRepeatMode();
                int i;
                switch (localMode) {
                    case OFF:
                        i = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        i = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        i = R.id.repeat_mode_all;
                        break;
                    default:
                        i = R.id.repeat_mode_off;
                        break;
                }
                MenuItem localMenuItem4 = localSubMenu2.findItem(i);
                if (localMenuItem4 != null) {
                    localMenuItem4.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(paramMenu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] paramArrayOfInt) {
        switch (requestCode) {
            // The position comes from the fields that checkStoragePermission stored before asking.
            // An empty result array, as from an interrupted prompt, sets nothing.
            case 1:
                // One permission is requested, so only the first grant result is checked. The
                // pending request is cleared whatever the outcome.
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(this.permissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(this.permissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSystemSound(this.permissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
                break;
        }
        // Cleared for every code, including ones passed on to super.
        this.permissionRequestCode = -1;
        this.permissionPosition = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only playlists backed by the manager are refreshed on return. An expanded playlist is
        // expanded again, and a saved one is reloaded with a one-day maximum age.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audio199136_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress until the next onPause.
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Keys must match the reads in onCreate; a pending lookup is stored so the recreated
        // screen can run it again.
        if (this.pendingInfoItem != null) {
            paramBundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        paramBundle.putString("LastBad7Html", this.lastHtml);
        paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll is read from the live view only while the dialog is open; otherwise the key
        // is absent and onCreate restores 0.
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View localView = this.trackInfoView.findViewById(R.id.scrollview);
            if (localView != null) {
                this.trackInfoScrollY = localView.getScrollY();
                paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
        paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
        paramBundle.putString("TrackInfoYear", this.trackInfoYear);
        paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
        paramBundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        paramBundle.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
        paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        paramBundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player type is reread on every start, so changes to the preference take effect on
        // return.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is bound at most once at a time: serviceStarted covers a bind still in
        // progress and serviceBound a finished one. playTrackAt can bind too, through the same
        // flags.
        if ((!this.serviceBound) && (!this.serviceStarted)) {
            this.serviceStarted = true;
            Intent localIntent = new Intent("com.jaldevio.cough.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.jaldevio.cough.extra.PLAYER_TYPE", 0);
            bindService(localIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, since onStop always unbinds it.
        bindService(new Intent("com.jaldevio.cough.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field, so the next start registers it afresh.
        if (this.audioServiceReceiver == null) {
            IntentFilter localIntentFilter3 = new IntentFilter("com.jaldevio.cough.broadcast.STATE_CHANGED");
            localIntentFilter3.addAction("com.jaldevio.cough.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter3.addAction("com.jaldevio.cough.broadcast.POSITION_CHANGED");
            localIntentFilter3.addAction("com.jaldevio.cough.broadcast.TRACK_CHANGED");
            localIntentFilter3.addAction("com.jaldevio.cough.broadcast.ERROR");
            localIntentFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, localIntentFilter3);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter localIntentFilter2 = new IntentFilter("com.jaldevio.cough.SetRingtoneService.RINGTONE_SET");
            localIntentFilter2.addAction("com.jaldevio.cough.SetRingtoneService.ERROR");
            localIntentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, localIntentFilter2);
            }
        }
        if (this.cacheServiceReceiver == null) {
            IntentFilter localIntentFilter4 = new IntentFilter("com.jaldevio.cough.AudioCache.broadcast.LOADED");
            localIntentFilter4.addAction("com.jaldevio.cough.AudioCache.broadcast.DOWNLOADED");
            localIntentFilter4.addAction("com.jaldevio.cough.AudioCache.broadcast.ALREADY_IN_CACHE");
            localIntentFilter4.addAction("com.jaldevio.cough.AudioCache.broadcast.ERROR");
            localIntentFilter4.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheServiceReceiver = new AudioCacheServiceReceiver();
            registerReceiver(this.cacheServiceReceiver, localIntentFilter4);
        }
        if (this.playlistReceiver == null) {
            IntentFilter localIntentFilter1 = new IntentFilter("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter1.addAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter1.addAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter1.addAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter1.addAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.ERROR");
            localIntentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, localIntentFilter1);
            }
        }
        // When audioService survived a stop, the seek bar refreshes before the service reconnects.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on every stop unless a save is already running.
        if ((this.playlistExpandable) && (!Audio199136_PlaylistManager.isSaving(this))) {
            savePlaylist();
        }
        // The sync is cancelled so that the next start, with fresh service connections, runs it
        // again.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        unbindService(this.cacheConnection);
        this.cacheServiceBound = false;
        // Unbinding happens only when a bind exists or is pending, which keeps the call matched to
        // an earlier bindService.
        if (this.serviceBound || this.serviceStarted) {
            // A bind still waiting to connect is dropped too. Unbinding does not clear
            // audioService; only serviceBound changes.
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceStarted = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
        }
        // Dropped views are looked up again on the next start, since the layout may have changed
        // meanwhile.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        // -1 means no swatch colour, and the controls keep their background. textColor goes to
        // applyThemeColors, where -1 again means the theme colour.
        if (swatch != -1) {
            this.swatchColor = swatch;
            LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (localLinearLayout != null) {
                localLinearLayout.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            if (!"com.jaldevio.cough.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.jaldevio.cough.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results. LOADED and EXPANDED replace this screen's playlist with
     * the manager's current one, apply the stored modes, sync it with the service, refresh the
     * list, icons and cache sync, and possibly hand it to the service. NOT_LOADED falls back to
     * building from resources. An ERROR with ERROR_EXPANDING status hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean assignToService = true;
            String action = intent.getAction();
            if ("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Checked against the old playlist, before it is replaced: the new one goes to the
                // service only when the service exists and holds no playlist or one matching the
                // old list. The condition groups as null || (non-null && !matches).
                if (Audio199136.this.audioService == null
                        || Audio199136.this.audioService.getPlaylist() != null
                        && !Audio199136.this.audioService.getPlaylist().matches(Audio199136.this.playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode localMode = Audio199136.this.getRepeatMode();
                Playlist.ShuffleMode localShuffle = Audio199136.this.getShuffleMode();
                Playlist localPlaylist = Audio199136_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    Audio199136.this.playlist = localPlaylist;
                    // Stored modes override whatever the loaded file held.
                    Audio199136.this.playlist.repeatMode = localMode;
                    Audio199136.this.playlist.shuffleMode = localShuffle;
                    Audio199136.this.syncServicePlaylist(Audio199136.this.playlist);
                    Audio199136.this.refreshPlaylistView();
                    Audio199136.this.updateModeIcons();
                    // The playlist now exists, so a cache sync that was waiting for it can start.
                    Audio199136.this.syncCache();
                    // A LOADED playlist is saved again at once; the EXPANDED branch leaves saving
                    // to the manager.
                    Audio199136.this.savePlaylist();
                    if (assignToService) {
                        Audio199136.this.audioService.setPlaylist(Audio199136.this.playlist);
                        Audio199136.this.audioService.startPosition = 0;
                    }
                    Audio199136.this.updateSeekBar();
                    // Paused playback of this playlist makes the time blink right after loading.
                    if (Audio199136.this.audioService != null && Audio199136.this.isPlayingCurrentPlaylist()
                            && Audio199136.this.audioService.getState() == AudioService.State.Paused) {
                        Audio199136.this.startBlink();
                    }
                }
            } else if ("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist was loaded, so one is built from the resource arrays.
                Audio199136.this.expandPlaylist();
            } else if ("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audio199136.this.audioService == null
                        || Audio199136.this.audioService.getPlaylist() != null
                        && !Audio199136.this.audioService.getPlaylist().matches(Audio199136.this.playlist)) {
                    assignToService = false;
                }
                Playlist.RepeatMode localMode = Audio199136.this.getRepeatMode();
                Playlist.ShuffleMode localShuffle = Audio199136.this.getShuffleMode();
                Playlist localPlaylist = Audio199136_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    Audio199136.this.playlist = localPlaylist;
                    Audio199136.this.playlist.repeatMode = localMode;
                    Audio199136.this.playlist.shuffleMode = localShuffle;
                    Audio199136.this.syncServicePlaylist(Audio199136.this.playlist);
                    Audio199136.this.refreshPlaylistView();
                    Audio199136.this.updateModeIcons();
                    Audio199136.this.syncCache();
                    if (assignToService) {
                        Audio199136.this.audioService.setPlaylist(Audio199136.this.playlist);
                        Audio199136.this.audioService.startPosition = 0;
                    }
                }
                Audio199136.this.hideRefreshProgress();
            } else if (!"com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status acts; other statuses are ignored.
                String statusName = intent.getStringExtra("com.jaldevio.cough.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(statusName);
                    switch (localPlaylistStatus) {
                        case ERROR_EXPANDING:
                            Audio199136.this.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            // The cache file is now loaded, which is the last condition syncCache waits for.
            if ("com.jaldevio.cough.AudioCache.broadcast.LOADED".equals(action)) {
                Audio199136.this.syncCache();
            } else if ("com.jaldevio.cough.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.jaldevio.cough.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // With autoplay, the downloaded uri's row of this screen's playlist plays.
                String uri = paramIntent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
                // With autoplay, the first row whose uri equals the downloaded one exactly, with
                // case counted, starts playing.
                if (paramIntent.getBooleanExtra("com.jaldevio.cough.extra.AUTOPLAY", false) && Audio199136.this.playlist != null && uri != null) {
                    for (int n = 0; n < Audio199136.this.playlist.size(); n++) {
                        if (uri.equals(Audio199136.this.playlist.getItemUri(n))) {
                            Audio199136.this.playTrackAt(n);
                            break;
                        }
                    }
                }
            } else if ("com.jaldevio.cough.AudioCache.broadcast.ERROR".equals(action)) {
                // A failed delete names its file in FILE and its message in ERROR_MESSAGE.
                String message = paramIntent.getStringExtra("com.jaldevio.cough.extra.ERROR_MESSAGE");
                // The error message is shown when present; otherwise the FILE extra is shown.
                Audio199136.this.showToast(message != null ? message : paramIntent.getStringExtra("com.jaldevio.cough.extra.FILE"));
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            // Every service broadcast is ignored unless the service plays this screen's playlist,
            // so playback from another screen leaves this one unchanged.
            if (Audio199136.this.isPlayingCurrentPlaylist()) {
                if ("com.jaldevio.cough.broadcast.STATE_CHANGED".equals(action)) {
                    String state = paramIntent.getStringExtra("com.jaldevio.cough.extra.STATE");
                    paramIntent.getIntExtra("com.jaldevio.cough.extra.PLAYER_TYPE", 0);
                    switch (AudioService.State.valueOf(state)) {
                        // Preparing shows the new title and the pause button and resets progress
                        // before any position arrives.
                        case Preparing:
                            if (Audio199136.this.audioService != null) {
                                Audio199136.this.setTrackTitle(Audio199136.this.audioService.getNowPlayingText());
                            }
                            Audio199136.this.updatePlayPauseButtons(true);
                            Audio199136.this.stopBlink();
                            if (Audio199136.this.seekBar != null) {
                                Audio199136.this.seekBar.setProgress(0);
                            }
                            Audio199136.this.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            Audio199136.this.resetSeekBar();
                            Audio199136.this.updatePlayPauseButtons(false);
                            Audio199136.this.stopBlink();
                            // A stopped player blanks the title unless it already shows the
                            // no_track placeholder.
                            if (Audio199136.this.statusText != null
                                    && !Audio199136.this.statusText.equals(Audio199136.this.getString(R.string.no_track))) {
                                Audio199136.this.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            // Playing restarts the progress loop through updateSeekBar.
                            Audio199136.this.updateSeekBar();
                            Audio199136.this.updatePlayPauseButtons(true);
                            Audio199136.this.stopBlink();
                            break;
                        case Paused:
                            Audio199136.this.updatePlayPauseButtons(false);
                            Audio199136.this.startBlink();
                            break;
                        default:
                            break;
                    }
                    // Rows redraw on every state change so the current row's state icon follows.
                    RecyclerView.Adapter localAdapter = Audio199136.this.recyclerView.getAdapter();
                    if (localAdapter != null) {
                        localAdapter.notifyDataSetChanged();
                    }
                } else if ("com.jaldevio.cough.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Audio199136.this.seekBar != null) {
                        int i = paramIntent.getIntExtra("com.jaldevio.cough.extra.SEEK_POSITION", 0);
                        Audio199136.this.seekBar.setProgress(i);
                        Audio199136.this.setCurrentTime(TimeFormatter.format(i));
                    }
                } else if ("com.jaldevio.cough.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = paramIntent.getStringExtra("com.jaldevio.cough.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track placeholder. Non-empty text is blanked while
                    // the service is stopped, unless the title shows the placeholder. Example: a
                    // stopped service sending "Song" over the title "Song" gives "".
                    if ((text != null) && (text.length() != 0)) {
                        if ((Audio199136.this.audioService != null)
                                && (Audio199136.this.audioService.getState() == AudioService.State.Stopped)
                                && (Audio199136.this.statusText != null)
                                && (!Audio199136.this.statusText.equals(Audio199136.this.getString(R.string.no_track)))) {
                            text = "";
                        }
                    } else {
                        text = Audio199136.this.getString(R.string.no_track);
                    }
                    Audio199136.this.setTrackTitle(text);
                } else if (!"com.jaldevio.cough.broadcast.TRACK_CHANGED".equals(action)
                        && "com.jaldevio.cough.broadcast.ERROR".equals(action)) {
                    // The service's error message replaces the title.
                    String message = paramIntent.getStringExtra("com.jaldevio.cough.extra.ERROR_MESSAGE");
                    if (message != null) {
                        Audio199136.this.setTrackTitle(message);
                    }
                }
            }
        }
    }

    // Brings the cache states of the playlist's items in line with storage and playback
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reads the activity's playlist and services
         * from its background thread.
         */
        Audio199136 activity;

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            boolean bool = false;
            // Needs both the playlist and the cache service, and returns false otherwise.
            if (this.activity.playlist != null && this.activity.cacheService != null) {
                String storageState = Environment.getExternalStorageState();
                // Read-only storage counts as available, since a cached file only needs to be
                // readable.
                boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState);
                boolean connected = NetworkHelper.isConnected();
                if (this.activity.audioService != null) {
                    // Without a match, AudioItem.empty() stands in as the item being played, and
                    // the uri comparison below decides whether it is one.
                    boolean isCurrent = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                    AudioItem localAudioItem;
                    if (isCurrent) {
                        localAudioItem = this.activity.audioService.getCurrentItem();
                    } else {
                        localAudioItem = AudioItem.empty();
                    }
                    int count = this.activity.playlist.size();
                    bool = false;
                    for (int m = 0; m < count && !isCancelled(); m++) {
                        AudioItem localAudioItem1 = this.activity.playlist.getItem(m);
                        if (localAudioItem1 != null) {
                            String uri = localAudioItem1.uri;
                            boolean isPlayingItem;
                            // Both uris are normalized and compared ignoring case; a missing uri
                            // on either side means not playing.
                            if (localAudioItem != null && localAudioItem1.uri != null && localAudioItem.uri != null) {
                                isPlayingItem = AudioItem.normalizeUri(localAudioItem1.uri).equalsIgnoreCase(AudioItem.normalizeUri(localAudioItem.uri));
                            } else {
                                isPlayingItem = false;
                            }
                            if (this.activity.cacheService.containsItem(uri)) {
                                CacheItem localCacheItem = this.activity.cacheService.getItem(uri);
                                // A downloaded flag whose file is missing, or whose storage is
                                // unavailable, is cleared.
                                if (localCacheItem.downloaded && !(storageAvailable && this.activity.isCachedFileAvailable(uri))) {
                                    this.activity.cacheService.setDownloaded(uri, false);
                                    bool = true;
                                }
                                CacheItem.CacheStatus localState = localCacheItem.state;
                                // Queued cacheable, non-live items start downloading when a
                                // network is available, without autoplay.
                                if (connected && localState == CacheItem.CacheStatus.QUEUED) {
                                    if (localAudioItem1.isCacheable() && !localAudioItem1.type.isLive()) {
                                        this.activity.cacheService.download(localAudioItem1.uri, false, false);
                                    }
                                } else if ((localState == CacheItem.CacheStatus.PLAYING || localState == CacheItem.CacheStatus.STREAMING)
                                        && (!isCurrent || !isPlayingItem)) {
                                    // A PLAYING or STREAMING status on an item that is not the one
                                    // actually playing is reset to STOPPED.
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                    bool = true;
                                }
                            }
                            // The playing item's status is set from the service: STREAMING or
                            // PLAYING while it plays, PAUSED when paused. This runs even for items
                            // the cache does not yet contain.
                            if (isCurrent && isPlayingItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                        bool = true;
                                    } else {
                                        this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                        bool = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                    bool = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the downloaded flags are corrected.
                    int j = this.activity.playlist.size();
                    bool = false;
                    for (int k = 0; k < j && !isCancelled(); k++) {
                        AudioItem localAudioItem2 = this.activity.playlist.getItem(k);
                        if (localAudioItem2 != null) {
                            String uri = localAudioItem2.uri;
                            if (this.activity.cacheService.containsItem(uri) && this.activity.cacheService.getItem(uri).downloaded
                                    && !(storageAvailable && this.activity.isCachedFileAvailable(uri))) {
                                this.activity.cacheService.setDownloaded(uri, false);
                                bool = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            // True when any item was changed, which tells onPostExecute to redraw.
            return new Boolean(bool);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean localBoolean = (Boolean) result;
            // Only a finished, uncancelled sync that changed something redraws the list.
            if ((!isCancelled()) && (localBoolean.booleanValue()) && (this.activity.recyclerView != null)) {
                RecyclerView.Adapter localAdapter = this.activity.recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
