/*
 * Holds one playlist entry's URI, text tags and Type, and classifies the URI as remote (http or
 * https), asset (any other non-empty URI) or cacheable (remote and not live). All fields travel
 * through Parcelable.
 */
package com.jaldevio.cough;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file, a remote file or a live stream.
 */
public class AudioItem implements Parcelable
{
	/**
	 * FILE is a track, LIVE a live stream, M3U a playlist file whose entries stand in its place.
	 */
	enum Type
	{
		FILE,
		LIVE,
		M3U;

		boolean isLive()
		{
			return this == LIVE;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", Type.FILE);

	String title;
	String artist;
	String album;
	String year;
	String image;
	String uri;
	String description;
	Type type;

	AudioItem(String uri, String title, String description, Type type)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	static AudioItem empty()
	{
		return EMPTY;
	}

	boolean isRemote()
	{
		String lower = uri != null ? uri.toLowerCase() : "";
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	boolean isAsset()
	{
		return uri != null && uri.length() > 0 && !isRemote();
	}

	boolean isCacheable()
	{
		// A live stream is never cacheable even over http, so AudioService plays it straight from
		// its URL.
		return isRemote() && !type.isLive();
	}

	/**
	 * Trimmed, without a trailing slash, so "http://a/b/ " and "http://a/b" compare equal.
	 */
	static String normalizeUri(String uri)
	{
		String result = uri.trim();
		while (result.endsWith("/"))
			result = result.substring(0, result.length() - 1);
		return result;
	}

	static boolean areSame(AudioItem a, AudioItem b)
	{
		return ObjectUtils.equal(a, b);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof AudioItem))
			return false;
		AudioItem other = (AudioItem)o;
		// Two items with the same URI but different titles are unequal; hashCode uses only the
		// URI, so equal items still hash alike.
		return ObjectUtils.equal(uri, other.uri) && ObjectUtils.equal(title, other.title)
				&& ObjectUtils.equal(artist, other.artist) && ObjectUtils.equal(album, other.album)
				&& ObjectUtils.equal(year, other.year) && ObjectUtils.equal(image, other.image)
				&& ObjectUtils.equal(description, other.description) && type == other.type;
	}

	@Override
	public int hashCode()
	{
		return uri != null ? uri.hashCode() : 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// The order here must match createFromParcel: the four constructor fields first, then the
		// four tags.
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(image);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the reads follow the written order uri,
			// title, description, type.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.image = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
