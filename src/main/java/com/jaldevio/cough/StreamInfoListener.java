/*
 * Track-info callback for a stream item that passes loaded stats to audio.showTrackInfo and keeps
 * some loaded HTML.
 */
package com.jaldevio.cough;

final class StreamInfoListener implements HtmlTrackInfoTask.Listener {

	final Audio199136 audio;

	final AudioItem item;

	StreamInfoListener(final Audio199136 audio, AudioItem item)
	{
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackStats track_stats)
	{
		audio.showTrackInfo(item, track_stats);
	}

	@Override
	public final void onHtmlLoaded(String html, int scrobble_code) {
		// Only scrobble codes -3 and -1 keep the HTML in audio.lastHtml. Any other code leaves
		// lastHtml unchanged.
		switch (scrobble_code) {
		case -3:
		case -1:
			audio.lastHtml = html;
			break;
		}
	}
	
}
