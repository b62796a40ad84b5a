package com.jaldevio.cough;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Looks up a track's info in the background and hands the result, or the cancellation, to the
 * listener on the main thread.
 */
abstract class BaseTrackInfoTask<Params> extends AsyncTask<Params, Void, TrackStats>
{
	interface Listener
	{
		void onTaskComplete(TrackStats stats);

		void onCancelled();
	}

	final Listener listener;

	BaseTrackInfoTask(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * The title tag of the file the retriever was given becomes the song title. A file without
	 * one, or one the retriever could not open, gives no stats. The retriever is released.
	 */
	static TrackStats readTitle(MediaMetadataRetriever retriever)
	{
		try
		{
			String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (title == null || title.length() == 0)
				return TrackStats.empty();
			TrackStats stats = new TrackStats();
			stats.songTitle = title;
			return stats;
		}
		catch (RuntimeException e)
		{
			return TrackStats.empty();
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException e)
			{
			}
		}
	}

	@Override
	protected void onPostExecute(TrackStats stats)
	{
		listener.onTaskComplete(stats);
	}

	@Override
	protected void onCancelled()
	{
		listener.onCancelled();
	}
}
