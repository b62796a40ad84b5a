/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.jaldevio.cough;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {

	final Audio199136 audio;

	TrackInfoFailureToast(final Audio199136 audio)
	{
		super();
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
