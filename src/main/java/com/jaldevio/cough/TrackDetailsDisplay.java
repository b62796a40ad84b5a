package com.jaldevio.cough;

final class Audio199136$17 implements TrackDetailsListener {

	final Audio199136 audio;

	final AudioItem item;

	Audio199136$17(final Audio199136 audio, AudioItem item)
	{
		super();
		this.audio = audio; 
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails track_auth)
	{
		// Dialog 3 is removed before the fields are reset and dialog 2 is shown.
		audio.removeDialog(3);

		audio.outAuthsDelete();
		audio.trackInfoTitle = item.title;

		// A null result blanks artist, album and year, so values from an earlier track are not
		// shown.
		if (track_auth != null)
		{
			audio.trackInfoArtist = track_auth.artist;
			audio.trackInfoAlbum = track_auth.album;
			audio.trackInfoYear = track_auth.year;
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
		audio.updateControls();
		audio.showDialog(2);
	}

}
