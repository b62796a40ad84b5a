package com.jaldevio.cough;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of one playlist with a MediaPlayer. Screens bind it to read its state and send
 * it the play, pause, stop, previous and next actions as started-service intents; it reports back
 * through broadcasts.
 */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public enum State
	{
		Preparing, Playing, Paused, Stopped
	}

	private static final String ACTION_PLAY = "com.jaldevio.cough.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.jaldevio.cough.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.jaldevio.cough.audio.action.STOP";
	private static final String ACTION_PREV = "com.jaldevio.cough.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.jaldevio.cough.audio.action.NEXT";

	/**
	 * Where the next prepared track starts, in ms; reset to 0 once applied.
	 */
	public int startPosition;

	private Playlist playlist;
	private MediaPlayer player;
	/**
	 * The item the player holds, which stays put when a screen hands over a changed playlist.
	 */
	private AudioItem currentItem;
	private State state = State.Stopped;
	private boolean streaming;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if (ACTION_PLAY.equals(action))
			play(intent.getIntExtra("com.jaldevio.cough.extra.TRACK_INDEX", -1));
		else if (ACTION_PAUSE.equals(action))
			pause();
		else if (ACTION_STOP.equals(action))
			stop();
		else if (ACTION_PREV.equals(action))
		{
			if (this.playlist != null && this.playlist.previous() != -1)
				playItem(this.playlist.getCurrentItem());
		}
		else if (ACTION_NEXT.equals(action))
		{
			if (this.playlist != null && this.playlist.next(Playlist.Trigger.MANUAL) != -1)
				playItem(this.playlist.getCurrentItem());
		}
		// "com.jaldevio.cough.audio.action.START" only brings the service up.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * A paused track resumes when the index is its own or none; any other valid index starts that
	 * track, and no index starts the playlist's current track or its first.
	 */
	private void play(int index)
	{
		if (this.playlist == null)
			return;
		if (this.state == State.Paused && (index == -1 || this.playlist.isCurrentIndex(index)))
		{
			this.player.start();
			setState(State.Playing);
			return;
		}
		if (this.playlist.isValidIndex(index))
			this.playlist.setCurrentIndex(index);
		else if (this.playlist.getCurrentIndex() == -1)
			this.playlist.setCurrentIndex(0);
		playItem(this.playlist.getCurrentItem());
	}

	private void playItem(AudioItem item)
	{
		if (item == null)
			return;
		releasePlayer();
		this.currentItem = item;
		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);
		this.streaming = false;
		sendBroadcast(newBroadcast("com.jaldevio.cough.broadcast.TRACK_CHANGED"));
		try
		{
			if (item.isAsset())
			{
				String folder = this.playlist.folder;
				AssetFileDescriptor fd = getAssets().openFd(folder.isEmpty() ? item.uri : folder + "/" + item.uri);
				this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			else
			{
				String path = item.isCacheable() ? AudioCacheMap.cachedPath(item.uri) : null;
				if (path != null && new File(path).exists())
					this.player.setDataSource(path);
				else
				{
					this.player.setDataSource(item.uri);
					this.streaming = true;
				}
			}
			setState(State.Preparing);
			Intent text = newBroadcast("com.jaldevio.cough.broadcast.NOW_PLAYING_TEXT_CHANGED");
			text.putExtra("com.jaldevio.cough.extra.NOW_PLAYING_TEXT", getNowPlayingText());
			sendBroadcast(text);
			this.player.prepareAsync();
		}
		catch (IOException e)
		{
			fail();
		}
	}

	private void pause()
	{
		if (this.state == State.Playing)
		{
			this.player.pause();
			setState(State.Paused);
		}
	}

	private void stop()
	{
		releasePlayer();
		setState(State.Stopped);
	}

	private void releasePlayer()
	{
		if (this.player != null)
		{
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * Stops first, so the screen's title, cleared on Stopped, then shows the error message.
	 */
	private void fail()
	{
		stop();
		Intent intent = newBroadcast("com.jaldevio.cough.broadcast.ERROR");
		intent.putExtra("com.jaldevio.cough.extra.ERROR_MESSAGE", getString(R.string.error_playing_track, this.currentItem.title));
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (this.startPosition > 0)
			mp.seekTo(this.startPosition);
		this.startPosition = 0;
		mp.start();
		setState(State.Playing);
	}

	/**
	 * Moves on by the repeat mode and shuffle order, or stops when there is no next track.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (this.playlist != null && this.playlist.next(Playlist.Trigger.COMPLETION) != -1)
			playItem(this.playlist.getCurrentItem());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		return true;
	}

	private void setState(State newState)
	{
		this.state = newState;
		if (this.playlist != null)
			this.playlist.playerState = newState;
		Intent intent = newBroadcast("com.jaldevio.cough.broadcast.STATE_CHANGED");
		intent.putExtra("com.jaldevio.cough.extra.STATE", newState.name());
		sendBroadcast(intent);
	}

	private static Intent newBroadcast(String action)
	{
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	public State getState()
	{
		return this.state;
	}

	public boolean isPlaying()
	{
		return this.state == State.Playing;
	}

	public boolean isPaused()
	{
		return this.state == State.Paused;
	}

	public boolean isStopped()
	{
		return this.state == State.Stopped;
	}

	public boolean isPrepared()
	{
		return this.state == State.Playing || this.state == State.Paused;
	}

	/**
	 * True while the track plays from its URL rather than from assets or the cache.
	 */
	public boolean isStreaming()
	{
		return this.streaming && this.state != State.Stopped;
	}

	public Playlist getPlaylist()
	{
		return this.playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Kept for the screens, which switch it off whenever they hand over a playlist; the service
	 * itself starts a track only on a play action.
	 */
	public void setAutoStart(boolean autoStart)
	{
	}

	public AudioItem getCurrentItem()
	{
		return this.currentItem;
	}

	public int getCurrentPosition()
	{
		return isPrepared() ? this.player.getCurrentPosition() : -1;
	}

	public int getDuration()
	{
		return isPrepared() ? this.player.getDuration() : -1;
	}

	public void seekTo(int ms)
	{
		if (isPrepared())
		{
			this.player.seekTo(ms);
			Intent intent = newBroadcast("com.jaldevio.cough.broadcast.POSITION_CHANGED");
			intent.putExtra("com.jaldevio.cough.extra.SEEK_POSITION", ms);
			sendBroadcast(intent);
		}
	}

	public String getNowPlayingText()
	{
		if (this.currentItem == null || this.state == State.Stopped)
			return getString(R.string.no_track);
		String title = this.currentItem.title;
		return title != null && title.length() > 0 ? title : this.currentItem.uri;
	}

	public Playlist.RepeatMode getRepeatMode()
	{
		return this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode mode)
	{
		if (this.playlist != null)
			this.playlist.repeatMode = mode;
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		return this.playlist != null ? this.playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getPrevAction()
	{
		return ACTION_PREV;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}
}
