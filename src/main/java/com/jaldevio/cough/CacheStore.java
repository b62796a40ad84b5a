package com.jaldevio.cough;

import com.jaldevio.cough.CacheItem.CacheStatus;

/**
 * The audio cache: one item per URI, with its status, its downloaded flag and the path of its
 * cached file.
 */
public interface CacheStore
{
	CacheItem getItem(String uri);

	String getCachePath();

	void setListener(CacheListener cacheListener);

	void setItemVersion(String uri, int version);

	void setItemStatusAt(String uri, int index, CacheStatus status);

	void setStatus(String uri, CacheStatus status);

	void setDestinationPath(String uri, String path);

	void setDownloaded(String uri, boolean downloaded);

	void setPlaybackPosition(String uri, int position);

	boolean containsItem(String uri);

	boolean isDownloaded(String uri);

	CacheStatus getStatus(String uri);

	String getFilePath(String uri);

	String getFileKey(String uri);

	String createFilePath(String uri);
}
