/*
 * Tests the Audio199136_PlaylistManager service through the intents it accepts and the broadcasts
 * it sends. setUp registers one receiver for the five broadcast actions and collects their intents
 * in arrival order. run starts the service, waits for the expected number of broadcasts and checks
 * their actions, then clears the list for the next step. The manager's static current playlist and
 * the status read back through getStatus carry results from one step to the next. A loopback
 * HttpServer serves M3U files for the remote cases, and RemoteManager swaps the track resources
 * for one remote list.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * Intent names are one of these prefixes plus a suffix, such as EXPAND, PLAYLIST_SAVED or
	 * STATUS. The extras prefix has no Audio199136 segment, unlike the other two.
	 */
	private static final String ACTION = "com.jaldevio.cough.Audio199136.PlaylistManager.action.";
	private static final String BROADCAST = "com.jaldevio.cough.Audio199136.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.jaldevio.cough.PlaylistManager.extra.";
	/**
	 * The file is written to the app's files dir, where the existence checks and openFileOutput
	 * look for it.
	 */
	private static final String FILE = "Audio199136_playlist.json";

	private Application app;
	private Host host;
	/**
	 * Filled by the receiver in arrival order and emptied by run or by the tests themselves, so
	 * each check sees only broadcasts from its own step.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR" })
			filter.addAction(BROADCAST + action);
		// A filter that lists a category still matches broadcasts that carry it, so the manager's
		// broadcasts are caught whether or not they have CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				broadcasts.add(intent);
			}
		}, filter);
	}

	private Intent run(Intent intent, String... actions)
	{
		app.startService(intent);
		// The wait is only on the count. The first actions.length entries are then checked in
		// order, and any extra ones that arrived by then are thrown away by the clear.
		assertTrue(host.until(() -> broadcasts.size() >= actions.length, 10000));
		for (int i = 0; i < actions.length; i++)
			assertEquals(BROADCAST + actions[i], broadcasts.get(i).getAction());
		// The last expected broadcast is returned so that callers can read its STATUS extra.
		Intent last = broadcasts.get(actions.length - 1);
		broadcasts.clear();
		return last;
	}

	private Intent expand(Playlist template)
	{
		// The template becomes the manager's current playlist before EXPAND runs; afterwards
		// getCurrentPlaylist holds the four expanded tracks. SAVE_AFTER_EXPANDING is why
		// PLAYLIST_SAVED follows PLAYLIST_EXPANDED.
		Audio199136_PlaylistManager.setCurrentPlaylist(template);
		Intent intent = new Intent(ACTION + "EXPAND", null, app, Audio199136_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio199136_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio199136_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio199136_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio199136_track_types);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	private Intent load(String filename, long maxAge)
	{
		Intent intent = new Intent(ACTION + "LOAD", null, app, Audio199136_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", filename);
		// The age limit is a long extra. A limit of 1 with a file 5 ms old gives STALE, while 0
		// still loads the same file, so 0 skips the age check.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		return intent;
	}

	private static Playlist template()
	{
		Playlist.Builder builder = new Playlist.Builder(RuntimeEnvironment.getApplication());
		// Only the id and the activity class name are set; the tracks come later from the resource
		// arrays named in the EXPAND intent.
		builder.id = "Audio199136/playlist";
		builder.activityClassName = Audio199136.class.getName();
		return builder.build();
	}

	@Test
	public void expandSavesAndLoadReadsItBack()
	{
		run(expand(template()), "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
		Playlist expanded = Audio199136_PlaylistManager.getCurrentPlaylist();
		assertEquals(4, expanded.size());
		assertEquals("Short cough", expanded.getItem(2).title);
		assertEquals("cough_long.wav", expanded.getItemUri(3));
		assertTrue(new File(app.getFilesDir(), FILE).exists());
		assertEquals(PlaylistStatus.SAVED, Audio199136_PlaylistManager.getStatus(app));

		// Clearing the current playlist leaves the load as the only source for getCurrentPlaylist.
		Audio199136_PlaylistManager.setCurrentPlaylist(null);
		// 86400000 ms is one day, so a file written moments ago is fresh, and the status becomes
		// FRESH.
		run(load(FILE, 86400000L), "PLAYLIST_LOADED");
		Playlist loaded = Audio199136_PlaylistManager.getCurrentPlaylist();
		assertEquals(expanded.items, loaded.items);
		assertTrue(loaded.matches(expanded));
		assertEquals(PlaylistStatus.FRESH, Audio199136_PlaylistManager.getStatus(app));

		// loaded is the manager's current playlist, so SAVE writes this change. The reload with
		// limit 0 then shows the repeat mode was kept.
		loaded.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		Intent save = new Intent(ACTION + "SAVE", null, app, Audio199136_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE);
		run(save, "PLAYLIST_SAVED");
		run(load(FILE, 0), "PLAYLIST_LOADED");
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, Audio199136_PlaylistManager.getCurrentPlaylist().repeatMode);
	}

	@Test
	public void loadReportsStaleMissingAndBadFiles() throws Exception
	{
		run(expand(template()), "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
		// Sleeping 5 ms makes the file older than the 1 ms limit below.
		Thread.sleep(5);
		assertEquals("STALE", run(load(FILE, 1), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		assertEquals("NOT_FOUND", run(load("none.json", 0), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		// An empty name ends in the ERROR broadcast, not PLAYLIST_NOT_LOADED, although its status
		// is ERROR_LOADING like the bad file's.
		assertEquals("ERROR_LOADING", run(load("", 0), "ERROR").getStringExtra(EXTRA + "STATUS"));
		// Mode 0 is MODE_PRIVATE and writes into the same files dir the manager reads. A lone "{"
		// cannot be parsed as JSON.
		try (java.io.FileOutputStream out = app.openFileOutput("bad.json", 0))
		{
			out.write("{".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("ERROR_LOADING", run(load("bad.json", 0), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		assertFalse(Audio199136_PlaylistManager.isLoading(app));
	}

	/** A manager whose track list is one remote playlist. */
	public static class RemoteManager extends Audio199136_PlaylistManager
	{
		/**
		 * Static, so the service instance that Robolectric builds sees a URL set before the
		 * service exists.
		 */
		static String url;

		@Override
		public Resources getResources()
		{
			Resources real = super.getResources();
			// The replacement Resources answers every array id with a one-element array: "M3U" for
			// the types array and the URL for all the others. Titles, descriptions and files are
			// therefore all the URL.
			return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration())
			{
				@Override
				public String[] getStringArray(int id)
				{
					return new String[] { id == R.array.Audio199136_track_types ? "M3U" : url };
				}
			};
		}
	}

	private HttpServer server;

	/** Serves the playlist file on loopback, after the latch opens; returns its URL. */
	private String serveList(String body, CountDownLatch requested, CountDownLatch release) throws Exception
	{
		// Port 0 lets the system pick a free port, which getAddress reports afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list.m3u", exchange -> {
			// Counting down before blocking tells the test that the manager's request has arrived
			// while its response is still held back.
			requested.countDown();
			try
			{
				// Waits at most 5 seconds for the release and answers anyway when that time runs
				// out.
				release.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				// Sets the interrupt flag again, since catching the exception cleared it.
				Thread.currentThread().interrupt();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent, so the response is not chunked.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
	}

	@After
	public void tearDown()
	{
		// server stays null in tests that never call serveList.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void cancelStopsAnExpandOfARemotePlaylist() throws Exception
	{
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		RemoteManager.url = serveList("#EXTINF:-1,Radio\nhttp://127.0.0.1:1/live\n#EXTINF:5,Song\nhttp://127.0.0.1:1/a.mp3\n", requested, release);
		// The service is built directly so that onStartCommand runs on this thread with chosen
		// start ids. The manager's fetch of the list then waits on the held response.
		RemoteManager manager = Robolectric.buildService(RemoteManager.class).create().get();
		Intent intent = expand(template());
		manager.onStartCommand(intent, 0, 1);
		assertTrue(requested.await(5, TimeUnit.SECONDS));
		// During an expand with save, all three flags are set at once.
		assertTrue(Audio199136_PlaylistManager.isExpanding(app) && Audio199136_PlaylistManager.isLoading(app) && Audio199136_PlaylistManager.isSaving(app));
		// CANCEL arrives while the response is still held back, and only then is the server
		// released, so the cancellation is seen before the expansion can finish.
		manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 2);
		release.countDown();
		assertTrue(host.until(() -> !broadcasts.isEmpty(), 10000));
		// Only the first broadcast is checked: an ERROR with status CANCELLED_EXPANDING.
		assertEquals(BROADCAST + "ERROR", broadcasts.get(0).getAction());
		assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio199136_PlaylistManager.getStatus(app));
	}

	@Test
	public void expanderReadsLiveStreamsAndDefaultsFromAPlaylistFile() throws Exception
	{
		// A latch of 0 is already open, so this server answers without waiting.
		String url = serveList("#EXTM3U\n#EXTINF:-1,Radio\nhttp://127.0.0.1:1/live\n#EXTINF:2,\nhttp://127.0.0.1:1/a.mp3\n",
				new CountDownLatch(1), new CountDownLatch(0));
		// The Expander is used directly here, with no service involved.
		Playlist.Expander expander = new Playlist.Expander("id", "name");
		expander.defaultArtist = "Coughers";
		// Two sources give three tracks: the M3U adds two and x.wav adds one. The "-1,Radio" entry
		// comes out as a live track titled Radio, and "2," has no title, so its URL becomes the
		// title.
		Playlist playlist = expander.expand(new String[] { url, "x.wav" }, new String[] { "List", "X" },
				new String[] { "", "An x" }, new String[] { "M3U", "FILE" }).build();
		assertEquals(3, playlist.size());
		assertEquals("Radio", playlist.getItem(0).title);
		assertTrue(playlist.getItem(0).type.isLive());
		assertFalse(playlist.getItem(1).type.isLive());
		assertEquals("http://127.0.0.1:1/a.mp3", playlist.getItem(1).title);
		assertEquals(-1, playlist.getCurrentIndex());
		// x.wav gets no artist from the arrays, so it takes defaultArtist.
		assertEquals("Coughers", playlist.getItem(2).artist);
		assertEquals(Playlist.Expander.State.DONE, expander.state);
	}

	/**
	 * Scans every collected broadcast, so the order of arrival doesn't matter here, unlike in run.
	 */
	private boolean received(String action)
	{
		for (Intent intent : broadcasts)
			if ((BROADCAST + action).equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void screenExpandsOnFirstOpenLoadsNextTimeAndSavesOnLeaving()
	{
		// The real screen drives the manager. With no saved file it first gets
		// PLAYLIST_NOT_LOADED, and then it expands and saves.
		ActivityController<Audio199136> first = Robolectric.buildActivity(Audio199136.class).setup();
		RecyclerView list = (RecyclerView)first.get().findViewById(R.id.recycler);
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && received("PLAYLIST_SAVED"), 10000));
		assertTrue(received("PLAYLIST_NOT_LOADED") && received("PLAYLIST_EXPANDED"));
		assertTrue(new File(app.getFilesDir(), FILE).exists());

		broadcasts.clear();
		assertTrue(shadowOf(first.get()).clickMenuItem(R.id.refresh));
		// While the refresh runs, its menu item shows an action view; once the save arrives, the
		// view is gone again.
		assertNotNull(shadowOf(first.get()).getOptionsMenu().findItem(R.id.refresh).getActionView());
		assertTrue(host.until(() -> received("PLAYLIST_SAVED"), 10000));
		assertTrue(received("PLAYLIST_EXPANDED"));
		assertEquals(null, shadowOf(first.get()).getOptionsMenu().findItem(R.id.refresh).getActionView());

		broadcasts.clear();
		// Pausing and stopping the screen triggers a save; destroy comes only after that save is
		// seen.
		first.pause().stop();
		assertTrue(host.until(() -> received("PLAYLIST_SAVED"), 10000));
		first.destroy();

		broadcasts.clear();
		Audio199136_PlaylistManager.setCurrentPlaylist(null);
		// A screen made while the manager still saves (as after a rotation) loads all the same.
		app.getSharedPreferences("com.jaldevio.cough.Audio199136.PlaylistManager", 0).edit().putString("STATUS", "SAVING").commit();
		ActivityController<Audio199136> second = PlayerScreenTest.open(host);
		// The second screen loads the saved file instead of expanding the resources again.
		assertTrue(received("PLAYLIST_LOADED"));
		assertFalse(received("PLAYLIST_EXPANDED"));
		assertEquals("Long cough", PlayerScreenTest.row(second.get(), 3));
	}
}
