/*
 * Every choice reaches the screen as a context item whose group picks the sound kind and whose
 * item id picks the row, and host.pump lets the screen's posted work run. openScreen grants the
 * storage permission and mounts external storage, so each test starts from the allowed case and
 * then takes one thing away: storage, write-settings access, a readable track or a phone. Outcomes
 * are read from RingtoneManager's actual defaults, the MediaStore rows those URIs point at and the
 * application's sent broadcasts. Refusals are read from toasts.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * The row menu's ringtone, notification and alarm choices, through the screen's permission steps
 * to SetRingtoneService.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;
	private Audio199136 activity;
	private Playlist playlist;

	@Before
	public void openScreen()
	{
		host = new Host(app);
		activity = PlayerScreenTest.open(host).get();
		RecyclerView list = activity.findViewById(R.id.recycler);
		// The adapter's playlist is the list the screen acts on, so tests can swap tracks in it
		// directly.
		playlist = ((PlaylistAdapter) list.getAdapter()).playlist;
		shadowOf(app).grantPermissions(STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Write-settings access, which the system screen grants or not. */
	private void writeSettings(boolean allowed)
	{
		// Sets the app-op for this uid and package: MODE_ALLOWED grants access and MODE_ERRORED
		// refuses it.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
				app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	/** Group 1 ringtone, 2 notification sound, 3 alarm. */
	private void choose(int group, int position)
	{
		RoboMenuItem item = new RoboMenuItem(app);
		item.setGroupId(group);
		item.setItemId(position);
		activity.onContextItemSelected(item);
		// The pump lets the screen's posted work, including the service start, run before the test
		// checks anything.
		host.pump();
	}

	private boolean isDefault(int type)
	{
		// True once a default of that type exists. False if it is still null after the 5000 given
		// as the limit.
		return host.until(() -> RingtoneManager.getActualDefaultRingtoneUri(app, type) != null, 5000);
	}

	@Test
	public void eachChoiceCopiesTheTrackAndMakesItThatDefault() throws Exception
	{
		AudioItem item = playlist.getItem(0);
		// The three arrays share the index i, and the menu group is i + 1.
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		String[] columns = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM };
		ContentResolver resolver = app.getContentResolver();
		for (int i = 0; i < 3; i++)
		{
			choose(i + 1, 0);
			assertTrue(isDefault(types[i]));
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
			try (Cursor row = resolver.query(sound, new String[] { MediaStore.MediaColumns.DATA, columns[i] }, null, null, null))
			{
				assertTrue(row.moveToFirst());
				// The copy lands in the folder named by the Environment constant for that kind,
				// and its flag column is 1.
				assertEquals(folders[i], new File(row.getString(0)).getParentFile().getName());
				assertEquals(1, row.getInt(1));
			}
			try (InputStream copy = resolver.openInputStream(sound); InputStream track = app.getAssets().open(item.uri))
			{
				// The copied sound must be byte for byte the asset the track points at.
				assertArrayEquals(track.readAllBytes(), copy.readAllBytes());
			}
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// The service's most recent broadcast reports success for this kind.
			assertEquals("com.jaldevio.cough.SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
		}
	}

	@Test
	public void unreadableTrackEndsInErrorAndLeavesNoMediaStoreRow()
	{
		// The asset gone.wav does not exist, so copying the track fails.
		playlist.getItem(0).uri = "gone.wav";
		choose(2, 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(host.until(() -> "com.jaldevio.cough.SetRingtoneService.ERROR".equals(sent.get(sent.size() - 1).getAction()), 5000));
		// After the failure, no row with the track's display name is left in the external audio
		// table.
		try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { "gone.wav" }, null))
		{
			assertEquals(0, rows.getCount());
		}
	}

	/** The alarm without write-settings access: confirm the prompt, come back from settings. */
	private void alarmThroughSettings(boolean allowed)
	{
		// Access starts refused, so the alarm choice shows the prompt, and its positive button
		// opens the system settings page for a result.
		writeSettings(false);
		choose(3, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
		// The access that the settings page gives or withholds is set before the result comes
		// back. The result code and data carry nothing; only this access decides the outcome.
		writeSettings(allowed);
		shadowOf(activity).receiveResult(settings.intent, 0, null);
		// settle gives the screen and service time to act on the result.
		host.settle(200);
	}

	@Test
	public void withoutWriteSettingsTheScreenAsksFirst()
	{
		alarmThroughSettings(false);
		// When access is still refused after returning from settings, no alarm default is set.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		alarmThroughSettings(true);
		assertTrue(isDefault(RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void storagePermissionIsAskedThenGrantedOrRefused()
	{
		// With storage denied, the notification choice asks for the permission. A granted result
		// continues the same choice to completion.
		shadowOf(app).denyPermissions(STORAGE);
		choose(2, 0);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(STORAGE, request.requestedPermissions[0]);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(isDefault(RingtoneManager.TYPE_NOTIFICATION));

		choose(3, 0);
		request = shadowOf(activity).getLastRequestedPermission();
		// A denied result ends the alarm choice, and no alarm default is set.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		host.settle(200);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void refusalsEndInTheirToast()
	{
		// Row 1 becomes a live stream, which is refused as a notification sound with its own
		// toast.
		playlist.items.set(1, new AudioItem("http://localhost/live", "Radio", "", AudioItem.Type.LIVE));
		choose(2, 1);
		assertEquals("A live stream cannot be set as the notification sound", ShadowToast.getTextOfLatestToast());

		// A phone type of NONE makes the screen refuse the ringtone.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		choose(1, 0);
		assertEquals(app.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());

		// Removed storage makes the screen refuse the alarm.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(3, 0);
		assertEquals("Unable to set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
		host.settle(200);
		// None of the three refusals left a default behind.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM })
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
	}
}
