package com.jaldevio.cough;

/**
 * One-time setup at application start. Loads the playlist classes before the first screen needs them.
 */
final class AppSetup
{
	private AppSetup() {}

	static void init()
	{
		Playlist.ensureInitialized();
	}
}
