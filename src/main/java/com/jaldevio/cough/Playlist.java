/*
 * Playlist holds one screen's tracks, the current item index and a shuffle order that maps play
 * positions to item indexes. Builder makes a new playlist from the resource track arrays. Expander
 * fills a Builder, replacing each M3U entry with that file's entries. FileStore writes a playlist
 * as JSON and loads it back. load must run before the Playlist(FileStore, Context) constructor,
 * which reads the JSON that load parsed. next and previous step through play positions with
 * orderPosition and indexAt, which rebuild the shuffle order lazily whenever its size no longer
 * matches the items.
 */
package com.jaldevio.cough;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of one screen with the current track, the shuffle order and the play modes.
 */
public class Playlist
{
	enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	enum UpdateMode { AUTOMATIC }

	/**
	 * MANUAL is a user's next or previous, COMPLETION the end of a track.
	 */
	enum Trigger { MANUAL, COMPLETION }

	/**
	 * One Random is shared by every playlist's shuffles; ensureInitialized creates it on first
	 * use.
	 */
	private static Random random;

	String id;
	String name;
	String title;
	String folder = "";
	String activityClassName;
	int version;
	String defaultArtist;
	String defaultAlbum;
	String defaultImage;
	String defaultYear;
	List<AudioItem> items = new ArrayList<>();
	/**
	 * Entry p is the item index played at position p. It stays null until a shuffle or a load sets
	 * it, and it is treated as out of date once its size differs from items.
	 */
	ArrayList<Integer> shuffleOrder;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	UpdateMode updateMode = UpdateMode.AUTOMATIC;
	AudioService.State playerState = AudioService.State.Stopped;
	/**
	 * -1 means no track yet. orderPosition passes -1 through, so next then lands on play position
	 * 0 and previous on the last position or on none.
	 */
	private int currentIndex = -1;

	private Playlist()
	{
	}

	/**
	 * Rebuilds the playlist that a FileStore has loaded.
	 */
	Playlist(FileStore store, Context context) throws IOException
	{
		// The json field is filled by FileStore.load, so load must have succeeded first.
		try
		{
			JSONObject json = store.json;
			// A key that is missing in the file comes back as null here. Null fields are written
			// that way, because org.json's put with a null value removes the key.
			id = json.optString("id", null);
			name = json.optString("name", null);
			title = json.optString("title", null);
			folder = json.optString("folder", "");
			activityClassName = json.optString("activityClassName", null);
			version = json.optInt("version");
			defaultArtist = json.optString("defaultArtist", null);
			defaultAlbum = json.optString("defaultAlbum", null);
			defaultImage = json.optString("defaultImage", null);
			defaultYear = json.optString("defaultYear", null);
			// A missing key makes getString throw JSONException, and an unknown enum name makes
			// valueOf throw IllegalArgumentException; the catch below turns both into IOException.
			shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
			repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			updateMode = UpdateMode.valueOf(json.getString("updateMode"));
			playerState = AudioService.State.valueOf(json.getString("playerState"));
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject o = array.getJSONObject(i);
				AudioItem item = new AudioItem(o.getString("uri"), o.optString("title", null),
						o.optString("description", null), AudioItem.Type.valueOf(o.getString("type")));
				item.artist = o.optString("artist", null);
				item.album = o.optString("album", null);
				item.year = o.optString("year", null);
				item.image = o.optString("image", null);
				items.add(item);
			}
			JSONArray order = json.optJSONArray("shuffleOrder");
			if (order != null)
			{
				shuffleOrder = new ArrayList<>();
				for (int i = 0; i < order.length(); i++)
					shuffleOrder.add(order.getInt(i));
			}
			// The index is not checked against the item count; getCurrentItem answers null for an
			// index out of range.
			currentIndex = json.getInt("currentIndex");
		}
		catch (JSONException | IllegalArgumentException e)
		{
			throw new IOException("Bad playlist file", e);
		}
	}

	static void ensureInitialized()
	{
		if (random == null)
			random = new Random();
	}

	int size()
	{
		return items.size();
	}

	boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index)
	{
		// Returns null for an index out of range, e.g. -1 or size().
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemUri(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	int getCurrentIndex()
	{
		return currentIndex;
	}

	void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	boolean isCurrentIndex(int index)
	{
		return index == currentIndex;
	}

	AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	/**
	 * The same playlist: the same id on the same screen.
	 */
	boolean matches(Playlist other)
	{
		// Null ids on both sides count as equal, as do null class names.
		return other != null && ObjectUtils.equal(id, other.id) && ObjectUtils.equal(activityClassName, other.activityClassName);
	}

	/**
	 * A new random play order of all the items.
	 */
	void shuffle()
	{
		ensureInitialized();
		shuffleOrder = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
			shuffleOrder.add(i);
		// Every item index appears exactly once, e.g. three items may give [2, 0, 1].
		Collections.shuffle(shuffleOrder, random);
	}

	/**
	 * Moves to the next track in play order and returns its index, or -1 when there is none. At the
	 * end of a track ONE_TRACK plays it again; ALL_TRACKS wraps from the last track to the first.
	 */
	int next(Trigger trigger)
	{
		if (items.isEmpty())
			return -1;
		// A finished track under ONE_TRACK repeats without moving currentIndex. A MANUAL next
		// under ONE_TRACK moves on as under OFF, and stops at the end.
		if (trigger == Trigger.COMPLETION && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return currentIndex;
		// Example in SHUFFLE with order [2, 0, 1] and currentIndex 0: the position is 1, plus 1
		// gives 2, and indexAt(2) is item 1. In sequential mode with 3 items and currentIndex 2,
		// position 3 returns -1 unless ALL_TRACKS, which gives 0. When -1 is returned,
		// currentIndex is left unchanged.
		int position = orderPosition(currentIndex) + 1;
		if (position >= items.size())
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return -1;
			position = 0;
		}
		currentIndex = indexAt(position);
		return currentIndex;
	}

	/**
	 * Moves to the previous track in play order and returns its index, or -1 when there is none;
	 * ALL_TRACKS wraps from the first track to the last.
	 */
	int previous()
	{
		if (items.isEmpty())
			return -1;
		// With currentIndex -1 the position is -2, so the result is -1, or the last position under
		// ALL_TRACKS.
		int position = orderPosition(currentIndex) - 1;
		if (position < 0)
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return -1;
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return currentIndex;
	}

	private int orderPosition(int index)
	{
		// In SHUFFLE an index that is missing from the order also gives -1, so next starts again
		// from the first position.
		return shuffleMode != ShuffleMode.SHUFFLE || index == -1 ? index : shuffleOrder().indexOf(index);
	}

	private int indexAt(int position)
	{
		// Callers pass only 0 to size()-1, and shuffleOrder() guarantees an order of that length.
		return shuffleMode != ShuffleMode.SHUFFLE ? position : shuffleOrder().get(position);
	}

	/**
	 * The shuffle order, made anew when there is none for the current items.
	 */
	private List<Integer> shuffleOrder()
	{
		// A change in item count discards the old order and draws a whole new random one.
		if (shuffleOrder == null || shuffleOrder.size() != items.size())
			shuffle();
		return shuffleOrder;
	}

	/**
	 * True when the screen's track list holds a playlist file, which the playlist manager expands.
	 */
	static boolean isExpandable(Context context)
	{
		// typeOf throws IllegalArgumentException for a type name that AudioItem.Type does not
		// have.
		for (String type : context.getResources().getStringArray(R.array.Audio199136_track_types))
			if (typeOf(type) == AudioItem.Type.M3U)
				return true;
		return false;
	}

	static AudioItem.Type typeOf(String type)
	{
		// Trimming and upper-casing in Locale.US let " m3u" match M3U whatever the device locale
		// is.
		return AudioItem.Type.valueOf(type.trim().toUpperCase(Locale.US));
	}

	static class Builder
	{
		enum Origin { RESOURCES }

		final Context context;
		String id;
		String name;
		Origin origin = Origin.RESOURCES;
		UpdateMode updateMode = UpdateMode.AUTOMATIC;
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		String activityClassName;
		final List<AudioItem> items = new ArrayList<>();

		Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * One item per entry of the four parallel resource arrays.
		 */
		void setTracks(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			// titles, descriptions and types must each be at least as long as files, or
			// ArrayIndexOutOfBoundsException is thrown.
			for (int i = 0; i < files.length; i++)
				items.add(new AudioItem(files[i], titles[i], descriptions[i], typeOf(types[i])));
		}

		Playlist build()
		{
			Playlist playlist = new Playlist();
			playlist.id = id;
			playlist.name = name;
			// A built playlist's title starts out equal to its name.
			playlist.title = name;
			playlist.activityClassName = activityClassName;
			playlist.updateMode = updateMode;
			playlist.shuffleMode = shuffleMode;
			playlist.repeatMode = repeatMode;
			// The same AudioItem objects are shared with the builder, not copied.
			playlist.items.addAll(items);
			// In sequential mode no order is made here; shuffleOrder() makes one lazily if the
			// mode later becomes SHUFFLE.
			if (shuffleMode == ShuffleMode.SHUFFLE)
				playlist.shuffle();
			return playlist;
		}
	}

	/**
	 * Reads and writes a playlist as JSON in the app's private files.
	 */
	static class FileStore
	{
		enum State { PENDING, RUNNING, CANCELLED, DONE, FAILED }

		/**
		 * Volatile, so a state written on another thread is seen by isCancelled during a load.
		 */
		volatile State state = State.PENDING;
		/**
		 * When the playlist was saved, in milliseconds since the epoch.
		 */
		long timestamp;
		private JSONObject json;
		private final Playlist playlist;

		/**
		 * For loading only; write needs the playlist that the other constructor takes.
		 */
		FileStore()
		{
			this.playlist = null;
		}

		FileStore(Playlist playlist)
		{
			this.playlist = playlist;
		}

		boolean isCancelled()
		{
			return state == State.CANCELLED;
		}

		/**
		 * Throws FileNotFoundException when the file does not exist.
		 */
		void load(Context context, String filename) throws IOException
		{
			state = State.RUNNING;
			try (InputStream in = context.openFileInput(filename))
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
					bytes.write(buffer, 0, n);
				// The bytes are decoded as UTF-8, matching the encoding used by write.
				json = new JSONObject(bytes.toString("UTF-8"));
				// getLong throws JSONException when the file has no timestamp, which also marks
				// the load as FAILED.
				timestamp = json.getLong("timestamp");
			}
			catch (JSONException e)
			{
				state = State.FAILED;
				throw new IOException("Bad playlist file " + filename, e);
			}
			// A CANCELLED set while the file was being read is kept, not overwritten with DONE.
			if (!isCancelled())
				state = State.DONE;
		}

		void write(DataOutputStream out) throws IOException
		{
			try
			{
				// Stamped at the moment of writing, so a later load reports when the playlist was
				// saved.
				timestamp = System.currentTimeMillis();
				JSONObject o = new JSONObject();
				o.put("timestamp", timestamp);
				o.put("id", playlist.id);
				o.put("name", playlist.name);
				o.put("title", playlist.title);
				o.put("folder", playlist.folder);
				o.put("activityClassName", playlist.activityClassName);
				o.put("version", playlist.version);
				o.put("defaultArtist", playlist.defaultArtist);
				o.put("defaultAlbum", playlist.defaultAlbum);
				o.put("defaultImage", playlist.defaultImage);
				o.put("defaultYear", playlist.defaultYear);
				o.put("shuffleMode", playlist.shuffleMode.name());
				o.put("repeatMode", playlist.repeatMode.name());
				o.put("updateMode", playlist.updateMode.name());
				o.put("playerState", playlist.playerState.name());
				// Always written, because the loading constructor requires it.
				o.put("currentIndex", playlist.currentIndex);
				if (playlist.shuffleOrder != null)
					o.put("shuffleOrder", new JSONArray(playlist.shuffleOrder));
				JSONArray array = new JSONArray();
				for (AudioItem item : playlist.items)
				{
					array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
							.put("description", item.description).put("type", item.type.name())
							.put("artist", item.artist).put("album", item.album)
							.put("year", item.year).put("image", item.image));
				}
				o.put("items", array);
				// Only the raw UTF-8 JSON text is written, with no length prefix; load reads until
				// the end of the stream.
				out.write(o.toString().getBytes(StandardCharsets.UTF_8));
			}
			catch (JSONException e)
			{
				throw new IOException(e);
			}
		}
	}

	/**
	 * Turns the resource track arrays into a playlist's items: the entries of each playlist file
	 * (M3U, in the app's assets or over HTTP) stand in its place. A cancel stops it between entries.
	 */
	static class Expander
	{
		enum State { PENDING, RUNNING, CANCELLED, DONE, FAILED }

		/**
		 * Volatile, so a cancel from another thread is seen between entries and between M3U lines.
		 */
		volatile State state = State.PENDING;
		final String id;
		final String name;
		/**
		 * Filled into every expanded item, plain or from an M3U file, whose field is still null.
		 */
		String defaultArtist;
		String defaultAlbum;
		String defaultImage;
		String defaultYear;

		Expander(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		void cancel()
		{
			state = State.CANCELLED;
		}

		boolean isCancelled()
		{
			return state == State.CANCELLED;
		}

		Builder expand(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			state = State.RUNNING;
			Builder builder = new Builder(AndromoApplication.getContext());
			builder.id = id;
			builder.name = name;
			// After a cancel, the items gathered so far are still returned.
			for (int i = 0; i < files.length && !isCancelled(); i++)
			{
				AudioItem entry = new AudioItem(files[i], titles[i], descriptions[i], typeOf(types[i]));
				if (entry.type == AudioItem.Type.M3U)
				{
					try
					{
						readM3u(builder, entry);
					}
					catch (IOException e)
					{
						// A playlist file that cannot be read is left out, and expansion goes on
						// with the next entry.
						e.printStackTrace();
					}
				}
				else
					builder.items.add(entry);
			}
			for (AudioItem item : builder.items)
			{
				if (item.artist == null)
					item.artist = defaultArtist;
				if (item.album == null)
					item.album = defaultAlbum;
				if (item.image == null)
					item.image = defaultImage;
				if (item.year == null)
					item.year = defaultYear;
			}
			// A cancelled run keeps CANCELLED, so callers tell a partial result from a full one
			// with isCancelled.
			if (!isCancelled())
				state = State.DONE;
			return builder;
		}

		/**
		 * "#EXTINF:seconds,title" names the entry on the next line; -1 seconds marks a live stream.
		 */
		private void readM3u(Builder builder, AudioItem playlistFile) throws IOException
		{
			// A remote entry is opened by its URL; any other entry is opened as a path inside the
			// app's assets.
			InputStream in = playlistFile.isRemote() ? new URL(playlistFile.uri).openStream()
					: builder.context.getAssets().open(playlistFile.uri);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
			{
				String title = null;
				AudioItem.Type type = AudioItem.Type.FILE;
				for (String line; !isCancelled() && (line = reader.readLine()) != null; )
				{
					line = line.trim();
					if (line.startsWith("#EXTINF:"))
					{
						int comma = line.indexOf(',');
						// substring(8) skips "#EXTINF:". Example: "#EXTINF:-1,Radio One" gives
						// seconds "-1", hence LIVE, and the title "Radio One". "#EXTINF:215" has
						// no comma, so it gives FILE and no title.
						String seconds = comma != -1 ? line.substring(8, comma).trim() : line.substring(8).trim();
						type = "-1".equals(seconds) ? AudioItem.Type.LIVE : AudioItem.Type.FILE;
						title = comma != -1 ? line.substring(comma + 1).trim() : null;
					}
					else if (line.length() > 0 && !line.startsWith("#"))
					{
						// With no title, or a blank one, the entry's own line is used as its
						// title.
						builder.items.add(new AudioItem(line, title != null && title.length() > 0 ? title : line, null, type));
						// Resetting the title and type makes an #EXTINF apply only to the next
						// entry line.
						title = null;
						type = AudioItem.Type.FILE;
					}
				}
			}
		}
	}
}
