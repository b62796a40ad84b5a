package com.jaldevio.cough;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

public class AndromoApplication extends AirBopApplication
{
	
	public AndromoApplication () {}
	
	/**
	 * MultiDex must be installed right after the base context is attached, before any class from a
	 * secondary dex is loaded.
	 */
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private static Resources resources;
	private static Context context;
	private a squareBus;

	/**
	 * The application context, for code that has no Context of its own.
	 */
	static Context getContext()
	{
		return context;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		squareBus = a.a;
		
		// Kept in statics for code that has no Context of its own; onCreate runs once per process.
		resources = getResources();
		context = getApplicationContext();

		//-- touch the singletons so they are created at startup
		AppManager appManager = AppManager.Holder.INSTANCE;
		// Order matters: AppSetup.init runs after AppManager exists and before BackgroundManager
		// is created.
		AppSetup.init();
		BackgroundManager backgroundManager = BackgroundManager.Holder.INSTANCE;
	}
}
