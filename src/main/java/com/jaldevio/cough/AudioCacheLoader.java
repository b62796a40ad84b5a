package com.jaldevio.cough;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap kept in the private file named by FILENAME, on its worker thread, and
 * answers with LOADED (the map in AUDIO_CACHE), CANCELLED or ERROR carrying that FILENAME.
 */
public class AudioCacheLoader extends IntentService
{

	/**
	 * Set when the service is stopped, so a load still running is reported as cancelled.
	 */
	private volatile boolean destroyed;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra("com.jaldevio.cough.extra.FILENAME");
		Intent broadcast = new Intent();
		broadcast.setAction("com.jaldevio.cough.AudioCacheLoader.broadcast.ERROR");
		if (filename != null && filename.length() > 0)
		{
			AudioCacheMap cache = null;
			try
			{
				FileInputStream in = openFileInput(filename);
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				try
				{
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1)
						data.write(buffer, 0, count);
				}
				finally
				{
					in.close();
				}
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data.toByteArray(), 0, data.size());
				parcel.setDataPosition(0);
				cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
				parcel.recycle();
			}
			catch (FileNotFoundException e)
			{
				// No file yet (nothing was ever saved under this name): the cache starts empty.
				cache = new AudioCacheMap();
			}
			catch (IOException | RuntimeException e)
			{
				// An unreadable or damaged file leaves cache null and is answered with ERROR.
			}
			if (destroyed)
				broadcast.setAction("com.jaldevio.cough.AudioCacheLoader.broadcast.CANCELLED");
			else
			if (cache != null)
			{
				broadcast.setAction("com.jaldevio.cough.AudioCacheLoader.broadcast.LOADED");
				broadcast.putExtra("com.jaldevio.cough.extra.AUDIO_CACHE", cache);
			}
		}
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
