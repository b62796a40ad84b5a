package com.jaldevio.cough;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap given in AUDIO_CACHE to the private file named by FILENAME, on its
 * worker thread, and answers with SAVED, CANCELLED or ERROR carrying that FILENAME.
 */
public class AudioCacheSaver extends IntentService
{

	/**
	 * Set when the service is stopped, so a save still running is reported as cancelled.
	 */
	private volatile boolean destroyed;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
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
		AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra("com.jaldevio.cough.extra.AUDIO_CACHE");
		String result = "com.jaldevio.cough.AudioCacheSaver.broadcast.ERROR";
		if (filename != null && filename.length() > 0 && cache != null)
		{
			// The map is flattened with its own Parcelable form; AudioCacheLoader reads it back
			// the same way.
			Parcel parcel = Parcel.obtain();
			cache.writeToParcel(parcel, 0);
			byte[] data = parcel.marshall();
			parcel.recycle();
			if (destroyed)
				result = "com.jaldevio.cough.AudioCacheSaver.broadcast.CANCELLED";
			else
				try
				{
					FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
					try
					{
						out.write(data);
					}
					finally
					{
						out.close();
					}
					result = "com.jaldevio.cough.AudioCacheSaver.broadcast.SAVED";
				}
				catch (IOException e)
				{
					// result stays ERROR.
				}
		}
		Intent broadcast = new Intent();
		broadcast.setAction(result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.jaldevio.cough.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
