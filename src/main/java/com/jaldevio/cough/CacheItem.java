package com.jaldevio.cough;

/**
 * What the cache keeps for one URI.
 */
public class CacheItem
{

	public enum CacheStatus
	{
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
	}

	CacheStatus state = CacheStatus.NONE;
	boolean downloaded;
	/**
	 * Where the downloaded copy is kept; "" until a download is requested.
	 */
	String filePath = "";
	int version;
	int playbackPosition;

	/**
	 * A fresh item that belongs to no cache, for URIs the cache does not hold.
	 */
	static CacheItem empty()
	{
		return new CacheItem();
	}
}
