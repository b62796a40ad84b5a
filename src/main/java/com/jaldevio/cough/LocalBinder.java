package com.jaldevio.cough;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder for clients in this process: it hands out the service object itself, held weakly so a
 * client's binder does not keep a destroyed service alive.
 */
public class LocalBinder<T> extends Binder
{
	public final WeakReference<T> serviceRef;

	public LocalBinder(T service)
	{
		this.serviceRef = new WeakReference<>(service);
	}
}
