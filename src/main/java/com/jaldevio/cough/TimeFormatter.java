package com.jaldevio.cough;

import java.util.Locale;

final class TimeFormatter
{
	private TimeFormatter() {}

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; 61000 gives "1:01".
	 */
	static String format(int milliseconds)
	{
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
