package com.jaldevio.cough;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevio.cough.CacheItem.CacheStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The CacheStore kept by AudioCacheService: items keyed by URI, with the downloaded files in a
 * folder under the app's cache folder. It is Parcelable so it can travel to AudioCacheSaver and
 * back from AudioCacheLoader. The methods are synchronized because CacheSyncTask and the saver
 * read it from worker threads.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>()
	{

		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<>();
	private CacheListener listener;

	public AudioCacheMap()
	{
	}

	private AudioCacheMap(Parcel in)
	{
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			CacheItem item = new CacheItem();
			String uri = in.readString();
			item.filePath = in.readString();
			item.version = in.readInt();
			item.playbackPosition = in.readInt();
			item.state = CacheStatus.valueOf(in.readString());
			item.downloaded = in.readInt() != 0;
			items.put(uri, item);
		}
	}

	/**
	 * The path where the downloaded copy of uri is kept. The file name is a UUID made from the
	 * URI, so the same URI always maps to the same file.
	 */
	static String cachedPath(String uri)
	{
		return new File(cacheFolder(), fileKey(uri)).getPath();
	}

	private static String fileKey(String uri)
	{
		return UUID.nameUUIDFromBytes(uri.getBytes()).toString();
	}

	private static File cacheFolder()
	{
		return new File(AndromoApplication.getContext().getCacheDir(), "audio");
	}

	/**
	 * The item of uri, added with status NONE when the map does not hold it yet.
	 */
	private CacheItem item(String uri)
	{
		CacheItem item = items.get(uri);
		if (item == null)
		{
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String uri)
	{
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCachePath()
	{
		return cacheFolder().getPath();
	}

	@Override
	public synchronized void setListener(CacheListener cacheListener)
	{
		listener = cacheListener;
	}

	@Override
	public synchronized void setItemVersion(String uri, int version)
	{
		item(uri).version = version;
	}

	/**
	 * The map keeps one status per item, so the index is not used.
	 */
	@Override
	public void setItemStatusAt(String uri, int index, CacheStatus status)
	{
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheStatus status)
	{
		CacheListener current;
		synchronized (this)
		{
			item(uri).state = status;
			current = listener;
		}
		if (current != null)
			current.onStatusChanged(uri, status);
	}

	@Override
	public synchronized void setDestinationPath(String uri, String path)
	{
		item(uri).filePath = path;
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean downloaded)
	{
		item(uri).downloaded = downloaded;
	}

	@Override
	public synchronized void setPlaybackPosition(String uri, int position)
	{
		item(uri).playbackPosition = position;
	}

	@Override
	public synchronized boolean containsItem(String uri)
	{
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isDownloaded(String uri)
	{
		return getItem(uri).downloaded;
	}

	@Override
	public synchronized CacheStatus getStatus(String uri)
	{
		return getItem(uri).state;
	}

	@Override
	public synchronized String getFilePath(String uri)
	{
		return getItem(uri).filePath;
	}

	@Override
	public String getFileKey(String uri)
	{
		return fileKey(uri);
	}

	@Override
	public String createFilePath(String uri)
	{
		return cachedPath(uri);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The listener is not written: whoever reads the map sets its own.
	 */
	@Override
	public synchronized void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.filePath);
			out.writeInt(item.version);
			out.writeInt(item.playbackPosition);
			out.writeString(item.state.name());
			out.writeInt(item.downloaded ? 1 : 0);
		}
	}
}
