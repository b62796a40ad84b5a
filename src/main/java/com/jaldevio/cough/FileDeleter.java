package com.jaldevio.cough;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths off the main thread and tells the callback, on the main thread, whether
 * all of them were deleted.
 */
public class FileDeleter extends AsyncTask<String, Void, Boolean>
{

	public interface DeleteCallback
	{
		void onComplete(boolean deleted);
	}

	private final DeleteCallback callback;

	public FileDeleter(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		boolean deleted = true;
		for (String path : paths)
			deleted &= new File(path).delete();
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onComplete(deleted);
	}
}
