/*
 * Drives AudioCacheService and the player screen's cache use end to end. A loopback HTTP server
 * answers with a WAV body, an HTML page and a slow audio stream, counting requests to the first
 * two, while a receiver records the last word of each cache broadcast. Tests start service intents
 * or use the row menu, then wait through Host.until for a broadcast, a status or a file on disk;
 * the fetch count shows whether a download was repeated. setUp gives each test a fresh Host,
 * server and receiver, and tearDown stops the server.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jaldevio.cough.CacheItem.CacheStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
	/**
	 * 20000 zero bytes; the stored file is compared to this array byte for byte.
	 */
	private static final byte[] AUDIO = new byte[20000];
	/**
	 * openScreen waits until the cache service's loadedFilename equals this name.
	 */
	private static final String SCREEN_FILE = "Audio199136_cache.dat";

	private final List<String> heard = new CopyOnWriteArrayList<>();
	/**
	 * Incremented on the server's pooled threads and read on the test thread, hence atomic.
	 */
	private final AtomicInteger fetches = new AtomicInteger();
	private Application app;
	private Host host;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException
	{
		app = RuntimeEnvironment.getApplication();
		host = new Host(app);
		// Port 0 lets the system pick a free port; base is built afterwards from the address
		// actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/a.wav", ex -> answer(ex, "audio/wav", AUDIO));
		server.createContext("/page", ex -> answer(ex, "text/html; charset=utf-8", "<html></html>".getBytes()));
		server.createContext("/slow", ex ->
		{
			// Sends 1 KB every 20 ms for ten seconds, unless the client hangs up.
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// A length of 0 makes the reply chunked with no set length; this handler skips
			// answer(), so /slow never counts in fetches.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody())
			{
				for (int i = 0; i < 500; i++)
				{
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(20);
				}
			}
			catch (IOException | InterruptedException e)
			{
			}
		});
		// A cached pool lets the long /slow reply run beside other requests instead of holding
		// them up.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();

		IntentFilter filter = new IntentFilter();
		// Five AudioCache actions plus the saver's SAVED; both SAVED actions are recorded as the
		// same word.
		for (String action : new String[] { "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED" })
			filter.addAction("com.jaldevio.cough.AudioCache.broadcast." + action);
		filter.addAction("com.jaldevio.cough.AudioCacheSaver.broadcast.SAVED");
		// A filter must list every category an intent carries, so broadcasts with the default
		// category still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Keeps only the text after "broadcast." (10 characters): an action ending in
				// "broadcast.DOWNLOADED" is recorded as "DOWNLOADED".
				heard.add(intent.getAction().substring(intent.getAction().indexOf("broadcast.") + 10));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown()
	{
		// A delay of 0 closes the server at once without waiting for a /slow reply still being
		// written.
		server.stop(0);
	}

	private void answer(HttpExchange ex, String type, byte[] body) throws IOException
	{
		// Counted before any header is sent, so the refused HTML answer counts as a fetch as well.
		fetches.incrementAndGet();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private void start(String action, String uri)
	{
		app.startService(new Intent("com.jaldevio.cough.AudioCache.action." + action, null, app, AudioCacheService.class)
				.putExtra("com.jaldevio.cough.extra.FROM_URI", uri));
	}

	private boolean hear(String what)
	{
		// Returns false after 5 s rather than throwing; callers assert on the result.
		return host.until(() -> heard.contains(what), 5000);
	}

	private AudioCacheService cache()
	{
		// Host keeps a single instance, the same one the screen binds, so reads here see what the
		// started intents changed.
		return host.service(AudioCacheService.class);
	}

	private String downloaded()
	{
		String uri = base + "/a.wav";
		start("DOWNLOAD", uri);
		assertTrue(hear("DOWNLOADED"));
		// Clearing after the wait keeps this DOWNLOADED from satisfying a later hear().
		heard.clear();
		return uri;
	}

	/** Opens the screen and waits for its four tracks and its cache file. */
	private ActivityController<Audio199136> openScreen()
	{
		ActivityController<Audio199136> controller = PlayerScreenTest.open(host);
		// Waiting for the screen's file to be loaded puts each test's own cache changes after that
		// load.
		assertTrue(host.until(() -> SCREEN_FILE.equals(cache().loadedFilename), 10000));
		return controller;
	}

	private static String track(Audio199136 screen, int index)
	{
		return ((PlaylistAdapter)screen.recyclerView.getAdapter()).playlist.getItemUri(index);
	}

	@Test
	public void downloadStoresTheFile() throws IOException
	{
		String uri = downloaded();
		// Later tests find cached files through the static cachedPath, so the service's path must
		// equal it.
		assertEquals(AudioCacheMap.cachedPath(uri), cache().getFilePath(uri));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(cache().getFilePath(uri)).toPath()));
		assertTrue(cache().isDownloaded(uri));
		assertEquals(CacheStatus.DOWNLOADED, cache().getStatus(uri));
	}

	@Test
	public void secondDownloadIsAnsweredFromTheCache()
	{
		String uri = downloaded();
		start("DOWNLOAD", uri);
		assertTrue(hear("ALREADY_IN_CACHE"));
		// One request in all: the second DOWNLOAD was answered without going to the server.
		assertEquals(1, fetches.get());
	}

	@Test
	public void htmlAnswerIsRefused()
	{
		String uri = base + "/page";
		start("DOWNLOAD", uri);
		// The server answers 200 with text/html; the service still reports ERROR and leaves no
		// file at the cached path.
		assertTrue(hear("ERROR"));
		assertEquals(CacheStatus.ERROR, cache().getStatus(uri));
		assertFalse(cache().isDownloaded(uri));
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
	}

	@Test
	public void deleteRemovesTheFile()
	{
		String uri = downloaded();
		start("DELETE", uri);
		assertTrue(hear("DELETED"));
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
		assertFalse(cache().isDownloaded(uri));
		assertEquals(CacheStatus.READY, cache().getStatus(uri));

		// The service stops while a deletion runs: the file still goes.
		downloaded();
		// downloaded() cleared heard, so the DELETED awaited next can only come from this second
		// deletion.
		assertTrue(cache().deleteFromCache(uri));
		cache().onDestroy();
		assertTrue(hear("DELETED"));
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
	}

	@Test
	public void savedCacheLoadsIntoANewService()
	{
		String uri = downloaded();
		// A test-only file name leaves the screen's own cache file untouched.
		app.startService(new Intent("com.jaldevio.cough.AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
				.putExtra("com.jaldevio.cough.extra.FILENAME", "test_cache.dat"));
		assertTrue(hear("SAVED"));
		// Built beside Host's instance and not registered in it, so it starts empty and
		// containsItem is false before the load.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(fresh.containsItem(uri));
		// Called directly because Host would route a started intent to its own instance, not to
		// this one.
		fresh.onStartCommand(new Intent("com.jaldevio.cough.AudioCache.action.LOAD_CACHE")
				.putExtra("com.jaldevio.cough.extra.FILENAME", "test_cache.dat"), 0, 1);
		assertTrue(host.until(() -> fresh.isDownloaded(uri), 5000));
		assertEquals(AudioCacheMap.cachedPath(uri), fresh.getFilePath(uri));
		assertEquals(CacheStatus.DOWNLOADED, fresh.getStatus(uri));

		// A load of the file being saved waits for the save to end.
		cache().saveCache("test_cache.dat");
		cache().onStartCommand(new Intent("com.jaldevio.cough.AudioCache.action.LOAD_CACHE")
				.putExtra("com.jaldevio.cough.extra.FILENAME", "test_cache.dat"), 0, 1);
		// The load asked for while the save is pending must not start AudioCacheLoader; every
		// started service is scanned.
		assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(i -> i.getComponent().getClassName().endsWith("AudioCacheLoader")));
		assertTrue(host.until(() -> "test_cache.dat".equals(cache().loadedFilename), 5000));
	}

	@Test
	public void downloadWithoutNetworkIsRefused()
	{
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the call returns false, and no service intent is queued.
		assertFalse(cache().download(base + "/a.wav", false, false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void screenLoadsItsCacheFileWhenTheServiceBinds()
	{
		AudioCacheMap saved = new AudioCacheMap();
		saved.setDownloaded(base + "/a.wav", true);
		app.startService(new Intent(app, AudioCacheSaver.class).putExtra("com.jaldevio.cough.extra.AUDIO_CACHE", saved)
				.putExtra("com.jaldevio.cough.extra.FILENAME", SCREEN_FILE));
		assertTrue(hear("SAVED"));
		// AudioCacheSaver wrote the file directly, so Host's running service has not read it until
		// the screen binds.
		assertFalse(cache().containsItem(base + "/a.wav"));

		openScreen();
		assertTrue(cache().isDownloaded(base + "/a.wav"));
	}

	@Test
	public void syncClearsTheDownloadedFlagOfAMissingFile()
	{
		ActivityController<Audio199136> controller = openScreen();
		String uri = track(controller.get(), 0);
		cache().setDestinationPath(uri, AudioCacheMap.cachedPath(uri));
		// The entry is marked downloaded with a path whose file was never written.
		cache().setDownloaded(uri, true);
		// Leaving the screen and coming back binds the cache service again, which runs the sync.
		controller.stop().start();
		assertTrue(host.until(() -> !cache().isDownloaded(uri), 5000));
		// The sync clears only the flag; the entry itself stays.
		assertTrue(cache().containsItem(uri));
	}

	/** Makes a row of the screen a file of the loopback server; returns its uri. */
	private String remoteRow(Audio199136 screen, int position, String path)
	{
		String uri = base + path;
		((PlaylistAdapter)screen.recyclerView.getAdapter()).playlist.items.set(position, new AudioItem(uri, "Remote cough", null, AudioItem.Type.FILE));
		// The row is replaced in the adapter's own list; a FILE item with an http uri is what the
		// row menu offers to download.
		return uri;
	}

	@Test
	public void downloadAndPlayFromTheRowMenuThenRemoveFromCache()
	{
		Audio199136 screen = openScreen().get();
		// False while row 1 still holds its original track: the entry is not available for it.
		assertFalse(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Download and play"));
		String uri = remoteRow(screen, 1, "/a.wav");
		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Download and play"));
		AudioService player = host.service(AudioService.class);
		assertTrue(host.until(() -> player.isPlaying() && player.getPlaylist().isCurrentIndex(1), 5000));
		// Not streaming: the track plays from the downloaded file.
		assertFalse(player.isStreaming());

		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Remove from cache"));
		assertTrue(hear("DELETED"));
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
	}

	@Test
	public void aRowStreamsWhileItDownloadsAndCancelDropsThePart()
	{
		ActivityController<Audio199136> controller = openScreen();
		Audio199136 screen = controller.get();
		String uri = remoteRow(screen, 1, "/slow");
		String queued = remoteRow(screen, 2, "/a.wav");
		// The download is written to the cached path plus ".part"; the final file is checked to be
		// absent while bytes arrive.
		File part = new File(AudioCacheMap.cachedPath(uri) + ".part");
		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Download"));
		assertTrue(host.until(() -> cache().getStatus(uri) == CacheStatus.DOWNLOADING && part.length() > 0, 5000));
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
		// Coming back to the screen asks again for the queued row, which is still fetched once.
		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 2, "Download"));
		// A full pause/stop/restart/resume cycle makes the screen ask the service again for the
		// row it queued.
		controller.pause().stop().restart().resume();
		host.pump();
		// Row 2 stays QUEUED behind the /slow download rather than starting a second one.
		assertEquals(CacheStatus.QUEUED, cache().getStatus(queued));
		screen.onItemClick(1);
		host.pump();
		// Row 1 is still downloading, so clicking it plays from the network.
		assertTrue(host.service(AudioService.class).isStreaming());

		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Cancel download"));
		assertTrue(host.until(() -> cache().getStatus(uri) == CacheStatus.CANCELLED, 5000));
		assertFalse(cache().isDownloaded(uri));
		assertFalse(part.exists());
		assertFalse(new File(AudioCacheMap.cachedPath(uri)).exists());
		assertTrue(host.until(() -> heard.stream().filter("DOWNLOADED"::equals).count() == 2, 5000));
		// Two DOWNLOADED broadcasts while the server saw one request for /a.wav; /slow requests
		// never count.
		assertEquals(1, fetches.get());
	}

	@Test
	public void aFailedDownloadIsToldInAToast()
	{
		Audio199136 screen = openScreen().get();
		// No context is registered for /missing, so the server answers 404 and the download fails;
		// the toast is expected to name the uri.
		String uri = remoteRow(screen, 1, "/missing");
		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, screen, 1, "Download"));
		// String.valueOf turns a missing toast into "null", so the check does not throw before a
		// toast appears.
		assertTrue(host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(uri), 5000));
	}

	@Test
	public void aQueuedRowDownloadsWhenTheScreenOpensAgain()
	{
		// What an earlier run left: a saved playlist of one remote file, queued in the saved cache.
		String uri = base + "/a.wav";
		Playlist.Builder builder = new Playlist.Builder(app);
		builder.id = "Audio199136/playlist_673427_667721_199136";
		builder.activityClassName = Audio199136.class.getName();
		builder.items.add(new AudioItem(uri, "Remote cough", null, AudioItem.Type.FILE));
		Audio199136_PlaylistManager.setCurrentPlaylist(builder.build());
		app.startService(new Intent("com.jaldevio.cough.Audio199136.PlaylistManager.action.SAVE", null, app, Audio199136_PlaylistManager.class)
				.putExtra("com.jaldevio.cough.PlaylistManager.extra.FILENAME", "Audio199136_playlist.json"));
		AudioCacheMap saved = new AudioCacheMap();
		saved.setStatus(uri, CacheStatus.QUEUED);
		app.startService(new Intent(app, AudioCacheSaver.class).putExtra("com.jaldevio.cough.extra.AUDIO_CACHE", saved)
				.putExtra("com.jaldevio.cough.extra.FILENAME", SCREEN_FILE));
		// Both the cache file and the playlist file must be written before the screen opens, so it
		// reads them.
		assertTrue(hear("SAVED") && host.until(() -> Audio199136_PlaylistManager.getStatus(app) == PlaylistStatus.SAVED, 5000));

		Robolectric.buildActivity(Audio199136.class).setup();
		// No row action is taken: the QUEUED entry downloads on its own once the screen opens,
		// with a single request.
		assertTrue(host.until(() -> cache().isDownloaded(uri), 10000));
		assertEquals(1, fetches.get());
	}

	@Test
	public void rewindResetsTheStoredPosition()
	{
		Audio199136 screen = openScreen().get();
		String uri = track(screen, 1);
		cache().setPlaybackPosition(uri, 5000);
		RoboMenuItem rewind = new RoboMenuItem(1);
		rewind.setGroupId(18);
		// The menu item is built by hand with the group and id the screen's context menu uses, so
		// no row menu is opened; it must report handled and reset the stored 5000 ms to 0.
		assertTrue(screen.onContextItemSelected(rewind));
		assertEquals(0, cache().getItem(uri).playbackPosition);
	}
}
