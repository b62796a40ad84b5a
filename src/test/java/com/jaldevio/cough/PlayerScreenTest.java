/*
 * Drives the Audio199136 player screen under Robolectric and checks its track list, shuffle and
 * repeat buttons, options and row menus, sharing and scrolling, along with Playlist's own next and
 * previous rules. Every screen test starts through open, which waits until the list has laid out
 * four rows, so later lookups by position find real child views. open and row are static so that
 * PlaylistManagerTest, RingtoneTest and TrackInfoTest reuse them with their own Host. The tests
 * read back state set through the screen from the AudioService that host.service returns or from
 * the Playlist that the list's adapter holds.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest
{
	private Host host;

	@Before
	public void setUp()
	{
		// A fresh Host over the Robolectric application for each test, so every wait and pump goes
		// through a helper built for that test.
		host = new Host(RuntimeEnvironment.getApplication());
	}

	/** Opens the player screen and waits until it lists its tracks. */
	static ActivityController<Audio199136> open(Host host)
	{
		// setup() takes the activity through create, start and resume and makes it visible, but
		// the rows fill in later, so they can't be read yet.
		ActivityController<Audio199136> controller = Robolectric.buildActivity(Audio199136.class).setup();
		RecyclerView list = (RecyclerView)controller.get().findViewById(R.id.recycler);
		// All three conditions must hold together: an adapter is set, it reports four items, and
		// four child views exist. The 4 is the number of tracks the tests expect, so a list of any
		// other size fails here, as does one not ready within the 10000 given as the limit.
		assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4, 10000));
		return controller;
	}

	static String row(Audio199136 activity, int position)
	{
		RecyclerView list = (RecyclerView)activity.findViewById(R.id.recycler);
		// getChildAt takes a child index, not an adapter position. The two agree here only because
		// open waited for all four rows to be laid out with none scrolled away.
		return ((TextView)list.getChildAt(position).findViewById(R.id.row_title)).getText().toString();
	}

	/**
	 * Long-presses a row and chooses the entry of that title from the menu that opens; false, with
	 * the menu closed, when it has no such entry.
	 */
	static boolean chooseFromRowMenu(Host host, Audio199136 activity, int position, String entry)
	{
		RecyclerView list = (RecyclerView)activity.findViewById(R.id.recycler);
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
		// throw here. The long press must also be consumed, or the assertion fails.
		assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
		// The long press is expected to show an AlertDialog whose list entries are MenuItem
		// objects; the casts below fail otherwise.
		AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getCount(); i++)
			if (entry.equals(((MenuItem)entries.getItemAtPosition(i)).getTitle().toString()))
			{
				// performItemClick with a null view still runs the list's click listener for index
				// i. pump then lets the work posted by the chosen entry run before the method
				// returns.
				entries.performItemClick(null, i, i);
				host.pump();
				return true;
			}
		// A false result leaves no menu open, so a later getLatestDialog doesn't find this one
		// still showing.
		menu.dismiss();
		return false;
	}

	@Test
	public void screenListsEveryTrack()
	{
		Audio199136 activity = open(host).get();
		assertEquals(Arrays.asList("Dry cough", "Chesty cough", "Short cough", "Long cough"),
				Arrays.asList(row(activity, 0), row(activity, 1), row(activity, 2), row(activity, 3)));
	}

	@Test
	public void shuffleButtonTogglesShuffleWithToastAndIcon()
	{
		Audio199136 activity = open(host).get();
		ImageButton shuffle = (ImageButton)activity.findViewById(R.id.indicator_shuffle);
		// The filter before any click stands for the inactive look. After two clicks the filter
		// must equal this value again, and between them it must differ.
		Object inactive = shuffle.getColorFilter();
		shuffle.performClick();
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertNotEquals(inactive, shuffle.getColorFilter());
		// The button changes the shuffle mode of the playlist held by the running AudioService,
		// not only the icon.
		assertEquals(Playlist.ShuffleMode.SHUFFLE, host.service(AudioService.class).getPlaylist().shuffleMode);
		shuffle.performClick();
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		assertEquals(inactive, shuffle.getColorFilter());
	}

	@Test
	public void repeatButtonCyclesTheModes()
	{
		Audio199136 activity = open(host).get();
		ImageButton repeat = (ImageButton)activity.findViewById(R.id.indicator_repeat);
		// The toasts and modes are read by the same index i: clicks 1, 2 and 3 give ONE_TRACK,
		// ALL_TRACKS and OFF, in that order.
		String[] toasts = { "Repeating current song", "Repeating all songs", "Repeat is off" };
		Playlist.RepeatMode[] modes = { Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF };
		for (int i = 0; i < 3; i++)
		{
			repeat.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], host.service(AudioService.class).getRepeatMode());
		}
	}

	@Test
	public void optionsMenuModesAreCheckedAndSurviveARestart()
	{
		ActivityController<Audio199136> controller = open(host);
		Audio199136 activity = controller.get();
		// The repeat entry goes through the shadow's menu dispatch, while the shuffle entry is
		// delivered straight to onOptionsItemSelected, so both paths are covered.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_all));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
		// The first screen is destroyed before a second opens, so the checked modes can only come
		// from state that outlives it.
		controller.pause().stop().destroy();

		Audio199136 again = open(host).get();
		Menu menu = shadowOf(again).getOptionsMenu();
		// onPrepareOptionsMenu is called by hand so that the items' checked states are set from
		// the restored modes before they are read.
		again.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
	}

	@Test
	public void shareSendsListeningToText()
	{
		Audio199136 activity = open(host).get();
		// A new list has no current track: the screen's title is shared.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
		// getNextStartedActivity takes the oldest started intent off the shadow's queue, so each
		// share below reads its own intent.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Coughs", share.getStringExtra(Intent.EXTRA_TEXT));
		// Playing row 0 makes Dry cough the current track; after the pump the share text names it
		// instead of the screen's title.
		activity.onItemClick(0);
		host.pump();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
		assertEquals("Listening to Dry cough", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// A context item with group 4 and item id 1 is the row menu's share for row 1. Its text
		// names that row, Chesty cough, even though Dry cough is current.
		RoboMenuItem rowShare = new RoboMenuItem(1);
		rowShare.setGroupId(4);
		assertTrue(activity.onContextItemSelected(rowShare));
		assertEquals("Listening to Chesty cough", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void gotoCurrentTrackScrollsToThePlayedRow()
	{
		Audio199136 activity = open(host).get();
		// -1 is the current index of a list in which nothing has been played yet.
		assertEquals(-1, host.service(AudioService.class).getPlaylist().getCurrentIndex());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());

		RecyclerView list = (RecyclerView)activity.findViewById(R.id.recycler);
		// The adapter's playlist is the list the screen shows. Adding to its items directly and
		// then calling notifyDataSetChanged grows the list from 4 to 44 rows.
		Playlist playlist = ((PlaylistAdapter)list.getAdapter()).playlist;
		// i % 4 repeats the four tracks ten times, filling rows 4 to 43.
		for (int i = 0; i < 40; i++)
			playlist.items.add(playlist.getItem(i % 4));
		list.getAdapter().notifyDataSetChanged();
		// Row 43 is the last row. Playing it does not scroll the list, so its holder is still
		// null, which shows the row is off screen before the goto.
		activity.onItemClick(43);
		host.pump();
		assertNull(list.findViewHolderForAdapterPosition(43));
		// Clearing the toasts lets the final null check see only what the goto itself shows.
		ShadowToast.reset();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
		// settle gives the scroll time to lay out row 43. The row's activated state then marks it
		// as the played one.
		host.settle(50);
		assertTrue(list.findViewHolderForAdapterPosition(43).itemView.isActivated());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void playlistFollowsRepeatModeAndShuffleOrder()
	{
		Playlist.Builder builder = new Playlist.Builder(RuntimeEnvironment.getApplication());
		// Three tracks, the third of type "live". new String[3] gives three null descriptions.
		builder.setTracks(new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" }, new String[3], new String[] { "FILE", "FILE", "live" });
		Playlist playlist = builder.build();
		assertTrue(playlist.getItem(2).type.isLive());
		// Index 3 is one past the end, and getItem answers null rather than throwing.
		assertNull(playlist.getItem(3));

		playlist.setCurrentIndex(2);
		// With repeat off, a completion at the last track gives -1 and leaves the current index at
		// 2.
		assertEquals(-1, playlist.next(Playlist.Trigger.COMPLETION));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// ONE_TRACK replays index 2 on completion, but a manual next from the last track still
		// gives -1.
		assertEquals(2, playlist.next(Playlist.Trigger.COMPLETION));
		assertEquals(-1, playlist.next(Playlist.Trigger.MANUAL));
		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// ALL_TRACKS wraps both ways: completion at 2 goes to 0, and previous from 0 goes back to
		// 2.
		assertEquals(0, playlist.next(Playlist.Trigger.COMPLETION));
		assertEquals(2, playlist.previous());
		playlist.repeatMode = Playlist.RepeatMode.OFF;
		playlist.setCurrentIndex(0);
		// With repeat off, previous from the first track gives -1.
		assertEquals(-1, playlist.previous());

		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// shuffle fills shuffleOrder, and next then follows that order instead of index order.
		// Starting at its first entry, two manual nexts reach entries 1 and 2, and a completion
		// after the last one gives -1 because repeat is still OFF.
		playlist.shuffle();
		playlist.setCurrentIndex(playlist.shuffleOrder.get(0));
		assertEquals((int)playlist.shuffleOrder.get(1), playlist.next(Playlist.Trigger.MANUAL));
		assertEquals((int)playlist.shuffleOrder.get(2), playlist.next(Playlist.Trigger.MANUAL));
		assertEquals(-1, playlist.next(Playlist.Trigger.COMPLETION));
	}
}
