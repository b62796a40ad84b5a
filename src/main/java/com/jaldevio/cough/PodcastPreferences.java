package com.jaldevio.cough;

import android.content.Context;
import android.preference.PreferenceManager;

final class PodcastPreferences
{
	private PodcastPreferences() {}

	/**
	 * The player type kept in the default preferences under PLAYER_TYPE; STREAM when none is kept.
	 */
	static PlayerType getPlayerType(Context context)
	{
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
