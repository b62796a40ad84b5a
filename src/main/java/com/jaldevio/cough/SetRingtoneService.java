package com.jaldevio.cough;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm (RingtoneManager's types 1, 2
 * and 4): adds it to the MediaStore in the shared storage folder for that kind of sound, marked as
 * such, copies the track there, sets it as the default, and broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra("com.jaldevio.cough.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.jaldevio.cough.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.jaldevio.cough.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String action = "com.jaldevio.cough.SetRingtoneService.RINGTONE_SET";
		// The track is opened before the media store row is added, so a track that cannot be read
		// leaves no empty row behind.
		try (InputStream in = open(item, folder))
		{
			String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			String name = new File(item.uri).getName();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.title);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// From Android 10 the media store places the file itself; before, it records the path.
			if (Build.VERSION.SDK_INT >= 29)
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			else
			{
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getPath());
			}
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				throw new IOException("Not added to the media store: " + name);
			try (OutputStream out = getContentResolver().openOutputStream(uri))
			{
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		}
		catch (IOException | RuntimeException e)
		{
			action = "com.jaldevio.cough.SetRingtoneService.ERROR";
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/**
	 * The track from the app's assets, else its downloaded copy when there is one, else its URL.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException
	{
		if (item.isAsset())
			return getAssets().open(folder.isEmpty() ? item.uri : folder + "/" + item.uri);
		File cached = new File(AudioCacheMap.cachedPath(item.uri));
		if (cached.exists())
			return new FileInputStream(cached);
		return new URL(item.uri).openStream();
	}
}
