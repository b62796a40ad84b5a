/*
 * Opens an asset track's descriptor in a MediaMetadataRetriever on the background thread and
 * closes the descriptor. It then lets BaseTrackInfoTask.readTitle turn the title tag into
 * TrackStats, which the base hands to the listener.
 */
package com.jaldevio.cough;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the title tag of a track shipped in the app's assets.
 */
class AssetTrackInfoTask extends BaseTrackInfoTask<AssetFileDescriptor>
{
	AssetTrackInfoTask(Listener listener)
	{
		super(listener);
	}

	@Override
	protected TrackStats doInBackground(AssetFileDescriptor... files)
	{
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// The offset and length pick the track out of the packed assets; a failure here is
			// swallowed, so readTitle gives empty stats.
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		}
		catch (RuntimeException e)
		{
		}
		finally
		{
			try
			{
				file.close();
			}
			catch (IOException e)
			{
			}
		}
		return readTitle(retriever);
	}
}
