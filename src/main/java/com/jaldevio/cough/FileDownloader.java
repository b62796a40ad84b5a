package com.jaldevio.cough;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches FROM_URI over HTTP into TO_PATH on its worker thread, one download at a time, and reports
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR, each with FROM_URI and TO_PATH. The file is
 * written under a temporary name beside TO_PATH and takes its name once complete.
 */
public class FileDownloader extends IntentService
{

	/**
	 * The URI named by the last CANCEL. The download loop checks it between reads, so it is
	 * volatile: onStartCommand writes it on the main thread.
	 */
	private volatile String cancelUri;

	public FileDownloader()
	{
		super("FileDownloader");
	}

	/**
	 * CANCEL is handled here instead of being queued, since the queue waits for the running
	 * download to end.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "com.jaldevio.cough.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			cancelUri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String uri = intent.getStringExtra("com.jaldevio.cough.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.jaldevio.cough.extra.TO_PATH");
		String accept = intent.getStringExtra("com.jaldevio.cough.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra("com.jaldevio.cough.extra.UNACCEPTABLE_MIME_TYPES");
		// A CANCEL that came after an earlier download ended must not stop this one.
		cancelUri = null;
		// Unless told to overwrite, a file already complete at TO_PATH is not fetched again.
		if (!intent.getBooleanExtra("com.jaldevio.cough.extra.OVERWRITE", false) && new File(toPath).exists())
		{
			sendBroadcast(downloaded(intent, uri, toPath));
			return;
		}
		Intent broadcast = broadcast("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADING", uri, toPath);
		sendBroadcast(broadcast);
		File part = new File(toPath + ".part");
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(uri).openConnection();
			try
			{
				if (accept != null)
					connection.setRequestProperty("Accept", accept);
				InputStream in = connection.getInputStream();
				// The type is compared without its parameters, e.g. "; charset=utf-8".
				String type = connection.getContentType();
				if (type != null && unacceptableTypes != null && unacceptableTypes.contains(type.split(";")[0].trim()))
				{
					broadcast = broadcast("com.jaldevio.cough.FileDownloader.broadcast.ERROR", uri, toPath);
					broadcast.putExtra("com.jaldevio.cough.extra.ERROR_MESSAGE", getString(R.string.unacceptable_content_type, type));
				}
				else
				{
					boolean cancelled = false;
					OutputStream out = new FileOutputStream(part);
					try
					{
						byte[] buffer = new byte[8192];
						int count;
						while (!(cancelled = uri.equals(cancelUri)) && (count = in.read(buffer)) != -1)
							out.write(buffer, 0, count);
					}
					finally
					{
						out.close();
					}
					if (cancelled)
					{
						part.delete();
						broadcast = broadcast("com.jaldevio.cough.FileDownloader.broadcast.CANCELLED", uri, toPath);
					}
					else
					{
						if (!part.renameTo(new File(toPath)))
							throw new IOException("Unable to rename " + part + " to " + toPath);
						broadcast = downloaded(intent, uri, toPath);
					}
				}
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			// A partial file is not kept.
			part.delete();
			broadcast = broadcast("com.jaldevio.cough.FileDownloader.broadcast.ERROR", uri, toPath);
			broadcast.putExtra("com.jaldevio.cough.extra.ERROR_MESSAGE", String.valueOf(e));
		}
		sendBroadcast(broadcast);
	}

	/**
	 * DOWNLOADED carries the request's AUTOPLAY.
	 */
	private static Intent downloaded(Intent request, String uri, String toPath)
	{
		Intent broadcast = broadcast("com.jaldevio.cough.FileDownloader.broadcast.DOWNLOADED", uri, toPath);
		broadcast.putExtra("com.jaldevio.cough.extra.AUTOPLAY", request.getBooleanExtra("com.jaldevio.cough.extra.AUTOPLAY", false));
		return broadcast;
	}

	private static Intent broadcast(String action, String uri, String toPath)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.jaldevio.cough.extra.FROM_URI", uri);
		broadcast.putExtra("com.jaldevio.cough.extra.TO_PATH", toPath);
		return broadcast;
	}
}
