package com.jaldevio.cough;

/**
 * The app-wide manager, one instance per process, created on first use through Holder.INSTANCE.
 */
public final class AppManager
{
	private AppManager() {}

	static final class Holder
	{
		static final AppManager INSTANCE = new AppManager();
	}
}
