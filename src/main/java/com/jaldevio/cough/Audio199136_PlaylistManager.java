/*
 * Runs playlist jobs on an IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and rejects it when it is too old. EXPAND builds a full playlist from the current
 * one plus four string-array resources, and can save it afterwards. SAVE writes the current
 * playlist to a private file. Each result is announced by a broadcast. The static current playlist
 * is the hand-off between jobs: LOAD and EXPAND replace it, and EXPAND and SAVE read it. Each
 * status change is also written to shared preferences, so other components can poll it through the
 * static getStatus and is* helpers. CANCEL acts at once in onStartCommand on the main thread by
 * flagging the running loader or expander.
 */
package com.jaldevio.cough;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio199136_PlaylistManager extends IntentService
{

	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * setStatus keeps it in step with the copy stored in preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, by a CANCEL in onStartCommand. The worker checks it after a load and
	 * before an expand.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the store of the latest load or save, since both loadPlaylist and savePlaylist replace
	 * it. The cancel paths mark its state CANCELLED.
	 */
	private volatile Playlist.FileStore fileLoader;
	private volatile Playlist.Expander expander;

	/**
	 * Static, so the playlist outlives the service instance and is what a later EXPAND or SAVE
	 * intent works on.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist newPlaylist)
	{
		currentPlaylist = newPlaylist;
	}


	public Audio199136_PlaylistManager()
	{
		super("Audio199136_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save also puts its store in fileLoader. The SAVING check keeps onDestroy from marking
		// a running save as cancelled.
		boolean cancellableLoad = this.status != PlaylistStatus.SAVING && this.fileLoader != null
				&& (this.fileLoader.state == Playlist.FileStore.State.PENDING || this.fileLoader.state == Playlist.FileStore.State.RUNNING);
		if (cancellableLoad)
			this.fileLoader.state = Playlist.FileStore.State.CANCELLED;

		boolean cancellableExpand = this.expander != null
				&& (this.expander.state == Playlist.Expander.State.PENDING || this.expander.state == Playlist.Expander.State.RUNNING);
		if (cancellableExpand)
			this.expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.jaldevio.cough.Audio199136.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is stored before any work starts, so isLoading reports true for the
				// whole load.
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME");
				// When the extra is absent, 24*60*60*1000 = 86,400,000 ms allows a file up to one
				// day old.
				long maxAgeMilliseconds = intent.getLongExtra("com.jaldevio.cough.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);

				// A null or empty filename is reported as ERROR_LOADING, and the error broadcast
				// carries no filename for null and an empty one for "".
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = this.loadPlaylist(filename, maxAgeMilliseconds);

					// A cancel that arrives during the load wins. Even a playlist that loaded
					// successfully is then discarded, and CANCELLED_LOADING is broadcast.
					if (!this.cancelled && (this.fileLoader == null || !this.fileLoader.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast_intent = new Intent();
								broadcast_intent.setAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

								// The playlist is stored before the broadcast goes out, so
								// receivers that call getCurrentPlaylist already see it. Status
								// stays FRESH from loadPlaylist.
								Audio199136_PlaylistManager.setCurrentPlaylist(playlist);
								broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast_intent);
							}
						}
						else
						{
							Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

							// STATUS carries the reason loadPlaylist recorded, such as STALE,
							// NOT_FOUND or ERROR_LOADING, so receivers can tell these cases apart.
							broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.STATUS", this.status.name());
							broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if ("com.jaldevio.cough.Audio199136.PlaylistManager.action.EXPAND".equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs a playlist left by an earlier job. Without one the result is
				// ERROR_EXPANDING, and the broadcast carries neither a filename nor an id.
				Playlist playlist_in = Audio199136_PlaylistManager.getCurrentPlaylist();

				Playlist playlist = null;
				if (playlist_in != null)
				{
					String playlist_id = playlist_in.id;

					// Each of the four ids must name a string-array resource. With the default of
					// 0 no resource matches, and getStringArray throws for an unknown id.
					int files_resource_id = intent.getIntExtra("com.jaldevio.cough.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_resource_id = intent.getIntExtra("com.jaldevio.cough.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_resource_id = intent.getIntExtra("com.jaldevio.cough.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_resource_id = intent.getIntExtra("com.jaldevio.cough.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, because "".equals(null) is false.
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.jaldevio.cough.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist_in.id);
					}
					else if (playlist_in != null)
					{
						Resources resources = this.getResources();
						if (resources != null)
						{
							this.expander = new Playlist.Expander(playlist_in.id, playlist_in.name);
							if (this.expander != null)
							{
								String[] files = resources.getStringArray(files_resource_id);
								String[] titles = resources.getStringArray(titles_resource_id);
								String[] descriptions = resources.getStringArray(descriptions_resource_id);
								String[] track_types = resources.getStringArray(track_types_resource_id);

								this.expander.defaultArtist = playlist_in.defaultArtist;
								this.expander.defaultAlbum = playlist_in.defaultAlbum;
								this.expander.defaultImage = playlist_in.defaultImage;
								this.expander.defaultYear = playlist_in.defaultYear;
								playlist = this.expander
										.expand(files, titles, descriptions, track_types)
										.build();
							}
						}
					}

					// A cancel during expansion, from CANCEL or from onDestroy, takes priority
					// over a playlist that was already built.
					if (this.expander != null && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist_id);
					}
					else if (playlist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);

						Intent broadcast_intent = new Intent();
						broadcast_intent.setAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

						if (playlist != null)
						{
							Audio199136_PlaylistManager.setCurrentPlaylist(playlist);
							broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							sendBroadcast(broadcast_intent);
						}

						// The save runs after the EXPANDED broadcast and moves the status on to
						// SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							this.savePlaylist(playlist, filename);
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlist_id);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if ("com.jaldevio.cough.Audio199136.PlaylistManager.action.SAVE".equals(action))
			{
				this.setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever playlist is current. If there is none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Audio199136_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			}
			else if ("com.jaldevio.cough.Audio199136.PlaylistManager.action.CANCEL".equals(action))
			{
			}

		} //end if (intent != null)...
	} //end onHandleIntent()...


	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread as soon as an intent is delivered. CANCEL can therefore reach a
		// job the worker is still running instead of waiting in the queue.
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.jaldevio.cough.Audio199136.PlaylistManager.action.CANCEL".equals(action))
			{
				this.cancelled = true;

				if (this.fileLoader != null)
					this.fileLoader.state = Playlist.FileStore.State.CANCELLED;

				if (this.expander != null)
					this.expander.cancel();

				// Stopping the service also triggers onDestroy, which repeats the cancellation
				// checks on the loader and the expander.
				this.stopSelf();
			}

		} //end if (intent != null)...

		// Every intent, CANCEL included, is still queued. A queued CANCEL does nothing in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}


	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;

		// Stored in the volatile field before load starts, so a CANCEL that arrives during the
		// read can mark this store.
		this.fileLoader = new Playlist.FileStore();
		if (this.fileLoader != null)
		{
			try
			{
				// The time is read before the load, so age is measured from the moment loading
				// began.
				long current_time = System.currentTimeMillis();

				this.fileLoader.load(this, filename);

				// A cancelled load sets no status here and returns null. A failed one also returns
				// null, reported as ERROR_LOADING.
				if (this.fileLoader.state == Playlist.FileStore.State.FAILED)
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled load sets no status here and returns null, which onHandleIntent then
				// reports as a cancel.
				if (!this.fileLoader.isCancelled() && !(this.fileLoader.state == Playlist.FileStore.State.FAILED))
				{
	        //-- check file age
					long age = current_time - this.fileLoader.timestamp;

					// A maxAge of 0 or less turns the check off. For example, with maxAge
					// 86,400,000 and a timestamp 90,000,000 ms ago, age exceeds the limit and the
					// file is STALE. A timestamp in the future gives a negative age and is also
					// STALE.
					if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds))
					{
	          //-- file is STALE
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
	          //-- loaded the file successfully
						playlist = new Playlist(this.fileLoader, this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch comes before the IOException catch because FileNotFoundException is a
				// subclass of IOException, and a missing file needs its own status.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Success returns early after the SAVED broadcast. An invalid argument and an I/O failure both
	 * fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			this.setStatus(PlaylistStatus.SAVING);

			// The save store goes into fileLoader, so a CANCEL during a save marks it CANCELLED.
			// onDestroy leaves it alone while status is SAVING.
			this.fileLoader = new Playlist.FileStore(playlist);
			Playlist.FileStore store = this.fileLoader;
			try
			{
				if (store != null)
				{
					store.state = Playlist.FileStore.State.RUNNING;
					DataOutputStream stream = null;
					try
					{
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
						store.write(stream);
						store.state = Playlist.FileStore.State.DONE;
					}
					catch (IOException e)
					{
						store.state = Playlist.FileStore.State.FAILED;
						// After the state is set to FAILED, the exception is rethrown, so the
						// outer catch prints it and control reaches the error path.
						throw e;
					}
					finally
					{
						if (stream != null)
						{
							try
							{
								// The nested finally closes the stream even when flush throws.
								stream.flush();
							}
							finally
							{
								stream.close();
							}
						}
					}

					this.setStatus(PlaylistStatus.SAVED);

					Intent broadcast_intent = new Intent();
					broadcast_intent.setAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(broadcast_intent);
				}
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}


	/**
	 * The status name is always included. The filename and the playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcast_intent = new Intent();
		broadcast_intent.setAction("com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.ERROR");
		broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", filename);
		if (playlist_id != null) broadcast_intent.putExtra("com.jaldevio.cough.PlaylistManager.extra.PLAYLIST_ID", playlist_id);

		sendBroadcast(broadcast_intent);
	}


	/**
	 * commit writes synchronously, so a getStatus call from another component sees the new value
	 * once this returns.
	 */
	private void setStatus(PlaylistStatus new_status)
	{
		this.status = new_status;

		SharedPreferences prefs = this.getSharedPreferences("com.jaldevio.cough.Audio199136.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefs_editor = prefs.edit();
			if (prefs_editor != null)
			{
				prefs_editor.putString("STATUS", new_status.name());
				prefs_editor.commit();
			}
		}
	}


	/**
	 * Returns UNKNOWN if no status was ever stored. valueOf throws if the stored name matches no
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus temp_status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
				"com.jaldevio.cough.Audio199136.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS"))
		{
			String status_name = prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name());

			temp_status = PlaylistStatus.valueOf(status_name);
		}

		return temp_status;
	}


	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus temp_status = getStatus(context);

		return (temp_status == PlaylistStatus.LOADING || temp_status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as saving here as well, so during an expand both isLoading and isSaving
	 * return true.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus temp_status = getStatus(context);

		return (temp_status == PlaylistStatus.SAVING || temp_status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus temp_status = getStatus(context);

		return (temp_status == PlaylistStatus.EXPANDING);
	}
} //-- end Audio199136_PlaylistManager class...
