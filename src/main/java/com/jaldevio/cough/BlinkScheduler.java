package com.jaldevio.cough;

import android.os.Handler;

/**
 * Runs a blink step every interval while running. The screen posts task to handler and clears
 * running to stop.
 */
final class BlinkScheduler
{
	final Handler handler = new Handler();
	final long interval = 500L;
	boolean running;
	final Runnable task;

	BlinkScheduler(final Runnable step)
	{
		this.task = new Runnable()
		{
			@Override
			public void run()
			{
				step.run();
				if (running)
					handler.postDelayed(this, interval);
			}
		};
	}
}
