/*
 * Each test opens the player screen with a fresh Host, keeps the shadow of every MediaPlayer as it
 * is created so a test can inspect or fail the latest one, and waits until AudioService holds a
 * playlist. Time moves only through advance(), which idles the main looper for a span and then
 * pumps started services, so the shadow player's clock, the screen's position polling and the
 * paused time's blinking move together. Host gives every source a 3000 ms length, which sets the
 * seek bar's max, the "0:03" total and the 3100 ms waits that cross a track's end.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * Playback from the player screen: the screen sends its intents to the real AudioService, whose
 * MediaPlayer runs on Robolectric's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	private Host host;
	private Audio199136 activity;
	private RecyclerView list;
	private ShadowMediaPlayer lastPlayer;

	@Before
	public void openScreen()
	{
		host = new Host(RuntimeEnvironment.getApplication());
		// Keeps the newest shadow, so lastPlayer is the player made for the most recent open.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
		activity = PlayerScreenTest.open(host).get();
		list = activity.findViewById(R.id.recycler);
		// Tests read the service's playlist right away, so they start only once it has one.
		assertTrue(host.until(() -> service().getPlaylist() != null, 10000));
	}

	private AudioService service()
	{
		return host.service(AudioService.class);
	}

	private int current()
	{
		return service().getPlaylist().getCurrentIndex();
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		// The click only starts intents; pump() delivers them to the service.
		host.pump();
	}

	/** Lets playback time pass: the player's clock, the screen's polling and blinking. */
	private void advance(long ms)
	{
		// Runs the main-looper tasks due within the span, moving the shadow clock by exactly that
		// amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.pump();
	}

	/** Frames drawn under Robolectric move its clock on a little. */
	private static void near(int expected, int actual)
	{
		// Accepts expected up to 99 ms more: for 1000, anything from 1000 to 1099 passes.
		assertTrue(actual + " not near " + expected, actual >= expected && actual < expected + 100);
	}

	private void rowMenu(String entry, int position)
	{
		assertTrue(PlayerScreenTest.chooseFromRowMenu(host, activity, position, entry));
	}

	private void play(int position)
	{
		activity.onItemClick(position);
		assertTrue(host.until(() -> service().isPlaying() && current() == position, 5000));
	}

	@Test
	public void tapPausePlayStopAndSeekBarFollow()
	{
		// Gives the list some main-looper time before its row's view holder is looked up.
		advance(20);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertTrue(host.until(() -> service().isPlaying(), 5000));
		AudioService s = service();
		assertEquals(1, current());
		assertEquals(s.getPlaylist().getItem(1).title, s.getNowPlayingText());
		assertEquals(s.getNowPlayingText(), text(R.id.track_title));
		SeekBar bar = activity.findViewById(R.id.seekbar);
		assertTrue(bar.isEnabled());
		assertEquals(3000, bar.getMax());
		// 3000 ms is 3 seconds and 0 minutes, formatted as "0:03".
		assertEquals("0:03", text(R.id.time_total));

		advance(1000);
		near(1000, bar.getProgress());
		assertEquals("0:01", text(R.id.time_current));

		// fromUser true acts like a drag; the service seeks to 2000 and the label reads "0:02".
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
		host.pump();
		assertEquals(2000, s.getCurrentPosition());
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(s.isPaused());
		TextView time = activity.findViewById(R.id.time_current);
		advance(500);
		assertEquals(View.INVISIBLE, time.getVisibility());
		advance(500);
		// While paused, the time label blinks: hidden after 500 ms, shown again after another 500,
		// and the position stays at 2000.
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals(2000, s.getCurrentPosition());

		click(R.id.play);
		assertTrue(s.isPlaying());
		assertEquals(1, current());
		// Play resumes near the paused 2000, not from the start.
		near(2000, s.getCurrentPosition());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
		host.pump();
		assertTrue(s.isStopped());
		assertEquals(-1, s.getCurrentPosition());
		assertEquals(0, bar.getProgress());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals("", text(R.id.track_title));
		// After stop the position is -1, the bar and label reset, the screen's title is empty, and
		// the service reports the no_track text.
		assertEquals(activity.getString(R.string.no_track), s.getNowPlayingText());
	}

	@Test
	public void nextAndPreviousChangeTrack()
	{
		play(0);
		click(R.id.next);
		assertTrue(host.until(() -> service().isPlaying() && current() == 1, 5000));
		assertEquals(service().getPlaylist().getItem(1), service().getCurrentItem());
		assertEquals(service().getNowPlayingText(), text(R.id.track_title));
		click(R.id.prev);
		assertTrue(host.until(() -> service().isPlaying() && current() == 0, 5000));
		// Nothing before the first track without repeat: it keeps playing.
		click(R.id.prev);
		// prev on the first track keeps index 0 and playback.
		assertEquals(0, current());
		assertTrue(service().isPlaying());
	}

	@Test
	public void endOfTrackFollowsRepeatMode()
	{
		play(2);
		// 3100 ms passes the 3000 ms end of track 2 once, so playback moves to track 3.
		advance(3100);
		assertTrue(service().isPlaying());
		assertEquals(3, current());
		assertEquals(service().getNowPlayingText(), text(R.id.track_title));

		// OFF stops after the last track.
		advance(3000);
		assertTrue(service().isStopped());
		assertEquals(3, current());

		// Each tap on the indicator moves the mode on: OFF, then ONE_TRACK, then ALL_TRACKS, as
		// the asserts show.
		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
		play(3);
		advance(3100);
		assertTrue(service().isPlaying());
		// ONE_TRACK replays track 3 after its end.
		assertEquals(3, current());

		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());
		advance(3000);
		assertTrue(service().isPlaying());
		// ALL_TRACKS wraps from the last row, 3, back to 0.
		assertEquals(0, current());
	}

	@Test
	public void rowMenuActsOnTheServicesTrack()
	{
		rowMenu("Play", 1);
		assertTrue(host.until(() -> service().isPlaying() && current() == 1, 5000));
		advance(1000);

		// Another row's pause, stop and rewind leave the playing track alone.
		rowMenu("Pause", 2);
		rowMenu("Stop", 2);
		rowMenu("Rewind", 2);
		assertTrue(service().isPlaying());
		// Still at or past the 1000 ms played before the other row's actions.
		assertTrue(service().getCurrentPosition() >= 1000);

		rowMenu("Pause", 1);
		assertTrue(service().isPaused());
		int position = service().getCurrentPosition();
		rowMenu("Play", 1);
		assertTrue(service().isPlaying());
		// Resumes near the position where it paused.
		near(position, service().getCurrentPosition());

		rowMenu("Rewind", 1);
		near(0, service().getCurrentPosition());
		assertEquals("0:00", text(R.id.time_current));

		rowMenu("Stop", 1);
		assertTrue(service().isStopped());
	}

	@Test
	public void failingSourceEndsInError()
	{
		play(0);
		// Fails the current player through its error listener; the service stops and the title
		// shows the error text with the track's name.
		lastPlayer.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.pump();
		assertTrue(service().isStopped());
		String title = service().getPlaylist().getItem(0).title;
		assertEquals(activity.getString(R.string.error_playing_track, title), text(R.id.track_title));

		// A track missing from the assets fails while it is opened.
		service().getPlaylist().getItem(2).uri = "gone.wav";
		// A single pump is enough: the failure is expected while the track is opened, not later.
		activity.onItemClick(2);
		host.pump();
		assertTrue(service().isStopped());
		title = service().getPlaylist().getItem(2).title;
		assertEquals(activity.getString(R.string.error_playing_track, title), text(R.id.track_title));
	}

	@Test
	public void remoteFilePlaysFromTheCacheOnceDownloaded() throws Exception
	{
		String uri = "http://localhost/cough.mp3";
		// Row 1 becomes a remote file with nothing cached yet, so it streams from the uri.
		service().getPlaylist().items.set(1, new AudioItem(uri, "Remote cough", null, AudioItem.Type.FILE));
		play(1);
		assertTrue(service().isStreaming());
		assertEquals(DataSource.toDataSource(uri), lastPlayer.getDataSource());
		rowMenu("Stop", 1);

		File cached = new File(AudioCacheMap.cachedPath(uri));
		cached.getParentFile().mkdirs();
		// An empty file at the cached path is enough for the service to play the local path
		// instead of streaming.
		assertTrue(cached.createNewFile());
		play(1);
		assertFalse(service().isStreaming());
		assertEquals(DataSource.toDataSource(cached.getPath()), lastPlayer.getDataSource());
	}

	/** Refreshes the list from the options menu and waits until the service has the new one. */
	private void refresh()
	{
		Playlist old = service().getPlaylist();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		// The new list is detected by identity, since refresh builds a new Playlist object.
		assertTrue(host.until(() -> service().getPlaylist() != old, 10000));
		advance(20);
	}

	@Test
	public void refreshKeepsThePlayingRow()
	{
		play(2);
		refresh();
		assertEquals(2, current());
		// The playing row is shown activated.
		assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isActivated());

		// The old list had one more entry before the playing track: it is found at its new row.
		service().getPlaylist().items.add(0, service().getPlaylist().getItem(1));
		// The inserted row shifts the playing track from 2 to 3; refresh finds it back at row 2,
		// and next then goes to 3.
		service().getPlaylist().setCurrentIndex(3);
		refresh();
		assertEquals(2, current());
		click(R.id.next);
		assertTrue(host.until(() -> service().isPlaying() && current() == 3, 5000));
	}

	@Test
	public void prevAndNextMoveTheRowOfAListTheServiceIsNotPlaying()
	{
		Playlist.Builder other = new Playlist.Builder(activity);
		other.id = "other";
		// The service gets a list it is not playing, so prev and next only move the highlighted
		// row.
		service().setPlaylist(other.build());
		// A new list has no current track: next moves to the first row.
		click(R.id.next);
		// The second next moves the highlight from row 0 to row 1.
		click(R.id.next);
		advance(20);
		assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isActivated());
		assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isActivated());
		click(R.id.prev);
		advance(20);
		assertTrue(list.findViewHolderForAdapterPosition(0).itemView.isActivated());
		assertEquals("other", service().getPlaylist().id);
		// The moves changed only the highlight: the service keeps the "other" list and stays
		// stopped.
		assertTrue(service().isStopped());
	}
}
