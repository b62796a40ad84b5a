package com.jaldevio.cough;

/**
 * What a track's source tells about it: the song title, and for a live stream the status page's
 * counts. empty() is the one instance that stands for no stats.
 */
class TrackStats
{
	private static final TrackStats EMPTY = new TrackStats();

	String songTitle = "";
	int currentListeners;
	int serverStatus;
	int peakListeners;
	int maxListeners;
	int uniqueListeners;
	int bitrate;

	static TrackStats empty()
	{
		return EMPTY;
	}

	String getSongTitle()
	{
		return songTitle;
	}
}
