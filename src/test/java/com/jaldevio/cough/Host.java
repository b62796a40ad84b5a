package com.jaldevio.cough;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
	static final Class<?>[] BOUND = { AudioService.class, AudioCacheService.class };

	final Application app;
	final Map<Class<?>, Service> services = new HashMap<>();
	private int startId;

	public Host(Application app)
	{
		this.app = app;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		for (Class<?> cls : BOUND)
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service(cls).onBind(new Intent(app, cls)));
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

	@SuppressWarnings("unchecked")
	private <T extends Service> T service(Class<?> cls, boolean unused)
	{
		return (T) service((Class<T>) cls);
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
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				service(cls, false).onStartCommand(intent, 0, ++startId);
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
