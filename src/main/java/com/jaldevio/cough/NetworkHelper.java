/*
 * Both checks ask the ConnectivityManager, reached through the application context, about the
 * currently active network, and answer false when there is no active network.
 */
package com.jaldevio.cough;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network, read through the application context.
 */
public final class NetworkHelper
{

	private NetworkHelper()
	{
	}

	private static NetworkInfo activeNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager)AndromoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	static boolean isAvailable()
	{
		NetworkInfo info = activeNetwork();
		// Available means the network can be used, while isConnected below also needs it to be
		// able to pass data.
		return info != null && info.isAvailable();
	}

	static boolean isConnected()
	{
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}
}
