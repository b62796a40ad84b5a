/*
 * Exercises the row menu's track-info entry: a lookup task runs under a progress dialog, and a
 * second dialog then shows sections that are read back by view id. openScreen starts a loopback
 * server for /7.html before it opens the screen. page, slow and release steer the server's
 * answers, and fetches counts them; these fields are read on the server thread. Asset and remote
 * tracks get their title tags from ShadowMediaMetadataRetriever, while live streams on this server
 * have their status page read from /7.html. The screen keeps the last fetched URL in lastHtml, so
 * a page that gave nothing is not fetched again.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The row menu's track info: dialog 3 while a task looks the track up, then dialog 2 with what it
 * found. Live streams' status pages come from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	/**
	 * Dialog text puts two line separators between a track's title and its tag, and one between
	 * lines of the status.
	 */
	private static final String NL = System.lineSeparator();

	private Host host;
	private ActivityController<Audio199136> controller;
	private Audio199136 activity;
	private Playlist playlist;
	private HttpServer server;
	/** The status page the server answers /7.html with; null gives 404. */
	private volatile String page;
	/**
	 * Atomic because the server thread increments it while the test thread reads it.
	 */
	private final AtomicInteger fetches = new AtomicInteger();
	/**
	 * Opened in stopServer as well, so a handler held in slow mode returns before the server
	 * stops.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private volatile boolean slow;

	@Before
	public void openScreen() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			fetches.incrementAndGet();
			if (slow)
				Uninterruptibles.awaitUninterruptibly(release, 10, TimeUnit.SECONDS);
			String body = page;
			// Under HttpExchange.sendResponseHeaders, a length of 0 means a chunked body and -1
			// means no body at all.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? 0 : -1);
			if (body != null)
				exchange.getResponseBody().write(body.getBytes("UTF-8"));
			exchange.close();
		});
		server.start();
		host = new Host(RuntimeEnvironment.getApplication());
		controller = PlayerScreenTest.open(host);
		activity = controller.get();
		RecyclerView list = activity.findViewById(R.id.recycler);
		playlist = ((PlaylistAdapter) list.getAdapter()).playlist;
	}

	@After
	public void stopServer()
	{
		release.countDown();
		server.stop(0);
		// Clears the descriptor transform and metadata that tests registered.
		DataSource.reset();
		// The recreated screen's load may still run.
		host.idleWorkers();
	}

	/** Replaces track 1 with one at this path of the loopback server. */
	private AudioItem serve(String path, AudioItem.Type type)
	{
		// Every served track has the title Radio and the description On air., which the assertions
		// rely on.
		AudioItem item = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + path, "Radio", "On air.", type);
		playlist.items.set(1, item);
		return item;
	}

	private void chooseTrackInfo(int position)
	{
		RoboMenuItem item = new RoboMenuItem(RuntimeEnvironment.getApplication());
		// Group 6 is the track-info entry, and the item id is the row position.
		item.setGroupId(6);
		item.setItemId(position);
		activity.onContextItemSelected(item);
	}

	/** Closes a shown dialog 2 with OK, chooses track info and waits for dialog 2. */
	private void trackInfo(int position)
	{
		// showingTrackInfo is true while the info dialog is open. Closing that dialog first keeps
		// the wait below from passing on the old one.
		if (activity.showingTrackInfo)
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		chooseTrackInfo(position);
		assertTrue(host.until(() -> activity.showingTrackInfo, 10000));
	}

	/** A section's text in the shown dialog, or null when the section is hidden. */
	private String shown(int id)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView view = dialog.findViewById(id);
		// A section that is not VISIBLE is reported as null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void assetTrackShowsItsTitleTagAndSurvivesRotation() throws Exception
	{
		AudioItem item = playlist.getItem(0);
		// The transform turns a descriptor into the key "asset@" plus its offset, so the metadata
		// added below is keyed the way the retriever will see the asset's descriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor file = activity.getAssets().openFd(item.uri);
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Take one");
		trackInfo(0);
		// Title, two line separators, then the tag, for example "Dry cough", a blank line, "Take
		// one".
		String title = item.title + NL + NL + "Take one";
		assertEquals(title, shown(R.id.title_text));
		assertEquals(item.description, shown(R.id.description_text));
		assertNull(shown(R.id.artist_text));

		// After a recreate the info dialog is shown again with the same texts.
		activity = controller.recreate().get();
		host.pump();
		assertEquals(title, shown(R.id.title_text));
		assertEquals(item.description, shown(R.id.description_text));
	}

	@Test
	public void remoteFileShowsTheTitleTagReadFromItsUrl()
	{
		AudioItem item = serve("/tune.wav", AudioItem.Type.FILE);
		ShadowMediaMetadataRetriever.addMetadata(item.uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Remote take");
		trackInfo(1);
		assertEquals("Radio" + NL + NL + "Remote take", shown(R.id.title_text));
		assertEquals("On air.", shown(R.id.description_text));
	}

	@Test
	public void liveStreamShowsItsServersStatusPage()
	{
		// The fields read as 12 listeners, 30 peak, 100 max, 9 unique and 128 kbps, and the rest,
		// "Cough, cough", becomes the tag. The second field appears nowhere in the output.
		page = "<html><body>12,1,30,100,9,128,Cough, cough</body></html>";
		serve("/stream", AudioItem.Type.LIVE);
		trackInfo(1);
		assertEquals("Radio" + NL + NL + "Cough, cough", shown(R.id.title_text));
		assertEquals("Stream is online" + NL + "Listeners: 12 (9 unique)" + NL + "Peak listeners: 30" + NL
				+ "Max listeners: 100" + NL + "Bitrate: 128 kbps", shown(R.id.shoutcast_text));
	}

	@Test
	public void streamWithABadPageShowsNoStatsAndIsNotFetchedAgain()
	{
		page = "<html><body>not a status</body></html>";
		AudioItem item = serve("/stream", AudioItem.Type.LIVE);
		for (int i = 0; i < 2; i++)
		{
			trackInfo(1);
			assertEquals("Radio", shown(R.id.title_text));
			assertNull(shown(R.id.shoutcast_text));
			// lastHtml holds the stream's URL, so the second pass leaves the fetch count at 1.
			assertEquals(item.uri, activity.lastHtml);
			assertEquals(1, fetches.get());
		}
		// A page that cannot be fetched at all is remembered the same way.
		page = null;
		item = serve("/other", AudioItem.Type.LIVE);
		trackInfo(1);
		assertNull(shown(R.id.shoutcast_text));
		assertEquals(item.uri, activity.lastHtml);
		// The new URL is fetched once, which brings the count to 2.
		assertEquals(2, fetches.get());
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheTask()
	{
		// With slow set, the handler holds the status page until release opens.
		page = "1,1,1,1,1,1,Late";
		slow = true;
		serve("/stream", AudioItem.Type.LIVE);
		chooseTrackInfo(1);
		// The task is kept here because the screen clears its own field when the task is
		// cancelled.
		BaseTrackInfoTask task = activity.trackInfoTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		host.pump();
		assertTrue(task.isCancelled());
		assertNull(activity.trackInfoTask);
		assertFalse(progress.isShowing());
		// Released only after the cancel, so the task finishes, but it shows no info dialog.
		release.countDown();
		assertTrue(host.until(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000));
		host.pump();
		assertFalse(activity.showingTrackInfo);
	}
}
