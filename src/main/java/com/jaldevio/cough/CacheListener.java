package com.jaldevio.cough;

import com.jaldevio.cough.CacheItem.CacheStatus;

/**
 * Told by a CacheStore whenever the status of one of its items is set.
 */
public interface CacheListener
{
	void onStatusChanged(String uri, CacheStatus status);
}
