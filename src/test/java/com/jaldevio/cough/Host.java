package com.jaldevio.cough;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it creates the app's real services, hands them the
 * intents that were started, binds the bound ones, and lets MediaPlayer know every source as a
 * device's decoder would.
 */
public final class Host
{
	final Application app;
	final Map<Class<?>, Service> services = new HashMap<>();
	private int startId;

	public Host(Application app)
	{
		this.app = app;
		// Work that an earlier test left on a service's worker thread ends before this one starts,
		// so none of its broadcasts reach this test's receivers.
		idleWorkers();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Every bind reaches AudioService but the cache service's, which the screen binds with START.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(new Intent(app, AudioService.class)));
		Intent cache = new Intent("com.jaldevio.cough.AudioCache.action.START", null, app, AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, new ComponentName(app, AudioCacheService.class),
				service(AudioCacheService.class).onBind(cache));
	}

	/**
	 * Lets the services' worker threads end what they hold and delivers what they sent, starting
	 * no more services; a test that may leave such work calls it at its end.
	 */
	public void idleWorkers()
	{
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper.getThread().isAlive() && looper.getThread().getName().startsWith("IntentService["))
				shadowOf(looper).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one running instance of a service, created on first use. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls)
	{
		Service s = services.get(cls);
		if (s == null)
		{
			s = Robolectric.buildService((Class<? extends Service>) cls).create().get();
			services.put(cls, s);
		}
		return (T) s;
	}

	/** Delivers started services and main-looper work until nothing is left. */
	public void pump()
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			try
			{
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(cls).onStartCommand(intent, 0, ++startId);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Pumps until the condition holds (background threads included); false after the timeout. */
	public boolean until(BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			pump();
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** Lets the app's services and background work settle for the given time. */
	public void settle(long millis)
	{
		until(() -> false, millis);
	}
}
