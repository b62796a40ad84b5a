package com.jaldevio.cough;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the title tag of a remote file from its URL.
 */
class RemoteTrackInfoTask extends BaseTrackInfoTask<String>
{
	RemoteTrackInfoTask(Listener listener)
	{
		super(listener);
	}

	@Override
	protected TrackStats doInBackground(String... urls)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(urls[0], new HashMap<String, String>());
		}
		catch (RuntimeException e)
		{
		}
		return readTitle(retriever);
	}
}
