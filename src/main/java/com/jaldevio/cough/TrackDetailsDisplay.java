/*
 * Callback that fills the track-info fields from loaded details and the item, then replaces dialog
 * 3 with dialog 2.
 */
package com.jaldevio.cough;

final class TrackDetailsDisplay implements TrackDetailsListener {

	final Audio199136 audio;

	final AudioItem item;

	TrackDetailsDisplay(final Audio199136 audio, AudioItem item)
	{
		super();
		this.audio = audio; 
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details)
	{
		audio.removeDialog(3);

		audio.clearTrackInfoTask();
		audio.trackInfoTitle = item.title;

		// With null details the artist, album and year fields are set to empty strings, so no
		// values from an earlier track remain in them.
		if (details != null)
		{
			audio.trackInfoArtist = details.artist;
			audio.trackInfoAlbum = details.album;
			audio.trackInfoYear = details.year;
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription =item.description;
		audio.showTrackInfo();
		audio.showingTrackInfo = true;
		// The controls are refreshed after the info fields are filled and before dialog 2 is
		// shown.
		audio.updateControls();
		audio.showDialog(2);
	}

}
