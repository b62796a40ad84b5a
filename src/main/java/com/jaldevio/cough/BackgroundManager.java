package com.jaldevio.cough;

/**
 * Background-work manager, one instance per process, created on first use through Holder.INSTANCE.
 */
public final class BackgroundManager
{
	private BackgroundManager() {}

	static final class Holder
	{
		static final BackgroundManager INSTANCE = new BackgroundManager();
	}
}
