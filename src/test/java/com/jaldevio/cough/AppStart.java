/*
 * Launches the manifest's launcher activity under Robolectric with the app's real services wired
 * through Host, waits for the playlist rows to appear, prints the screen title and each row's
 * title, then draws the window into a bitmap and writes it as a PNG. It asserts nothing; its
 * output is the printed list and the picture.
 */
package com.jaldevio.cough;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric: the launcher screen from the manifest, with the app's
 * real services. Prints what the screen shows and saves a picture of it as target/app-start.png.
 * Run it with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Host comes before the activity so that the services the screen binds during setup() are
		// already registered with the shadow application.
		Host host = new Host(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>)Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		RecyclerView list = (RecyclerView)activity.findViewById(R.id.recycler);
		// Children are required as well as adapter items because the print loop walks laid-out
		// child views; the wait gives up after 10 s.
		host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 10000);

		System.out.println("Screen: " + activity.getTitle());
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("  " + ((TextView)list.getChildAt(i).findViewById(R.id.row_title)).getText());

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		try (OutputStream out = new FileOutputStream(png))
		{
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
