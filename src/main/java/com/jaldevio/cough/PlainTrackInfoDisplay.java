/*
 * Runnable that closes dialog 3, clears the pending track-info task, and opens dialog 2 showing
 * only the item's title and description; the artist, album, year and shoutcast fields are blanked.
 */
package com.jaldevio.cough;

final class PlainTrackInfoDisplay implements Runnable {

	final Audio199136 audio;

	final AudioItem item;

	PlainTrackInfoDisplay(final Audio199136 audio, AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.clearTrackInfoTask();
		audio.updateControls();
		
		audio.trackInfoTitle = item.title;
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.description;
		audio.showTrackInfo();
		// The flag is set after the info is filled in and before dialog 2 is requested.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
