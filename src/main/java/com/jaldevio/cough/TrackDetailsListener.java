package com.jaldevio.cough;

/**
 * Told a track's details, or null when none were found.
 */
interface TrackDetailsListener
{
	void onTrackDetails(TrackDetails details);
}
