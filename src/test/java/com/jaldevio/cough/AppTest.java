/*
 * Checks the app's wiring under Robolectric: the application class and its static context, the
 * player screen's title and action bar, the About screen reached from the options menu and closed
 * by Up, and how AspectRatioImageView sizes itself around a fixed 200 x 100 drawable. Tests that
 * open the player screen build a Host first so the screen's service binds reach real service
 * instances.
 */
package com.jaldevio.cough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/** Keeps the app's services alive: a binder holds its service only weakly. */
	private Host host;

	@Test
	public void appStartsWithItsApplicationAndLauncher()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof AndromoApplication);
		// assertSame demands the very instance Robolectric created, not an equal one.
		assertSame(RuntimeEnvironment.getApplication(), AndromoApplication.getContext());
		// Host is built before the activity so its bind targets exist when setup() runs.
		host = new Host(RuntimeEnvironment.getApplication());
		Audio199136 activity = Robolectric.buildActivity(Audio199136.class).setup().get();
		assertEquals("Coughs", activity.getTitle().toString());
		assertNotNull(activity.getSupportActionBar());
	}

	@Test
	public void aboutOpensFromTheOptionsMenuAndUpClosesIt()
	{
		host = new Host(RuntimeEnvironment.getApplication());
		Audio199136 player = Robolectric.buildActivity(Audio199136.class).setup().get();
		assertTrue(shadowOf(player).clickMenuItem(R.id.about));
		// Robolectric records started activities instead of launching them; the recorded intent is
		// then used to build the About screen.
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(AndromoAboutActivity.class.getName(), next.getComponent().getClassName());

		AndromoAboutActivity about = Robolectric.buildActivity(AndromoAboutActivity.class, next).setup().get();
		assertEquals("About Cough", about.getSupportActionBar().getTitle().toString());
		assertEquals("Version 1.0", text(about, R.id.app_version));
		assertEquals("Developed by exampledev", text(about, R.id.app_developer));
		assertEquals("Build 5.0.8/428", text(about, R.id.build_version));
		assertEquals("Copyright © 2017", text(about, R.id.copyright));
		// android.R.id.home stands for the action bar's Up button, which the About screen answers
		// by finishing.
		about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
	}

	private static String text(Activity activity, int id)
	{
		// Throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aspectRatioImageViewKeepsItsDrawablesRatio()
	{
		// A bare Activity is enough, since the view gets its own content tree and is measured
		// directly.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 200 x 100 drawable
		assertEquals("300x150", measure(activity, "width", null, 300, 300));
		// With only height matched, the exact 60 stands and the width follows the drawable's 2:1
		// ratio: 60 × 200 / 100 = 120.
		assertEquals("120x60", measure(activity, "height", null, 300, 60));
		// Matching both dimensions without an ancestor gives the same as width alone: width 300
		// kept, height 300 × 100 / 200 = 150.
		assertEquals("300x150", measure(activity, "width|height", null, 300, 300));
		// the ancestor (400 wide) limits the width to half of it
		assertEquals("200x100", measure(activity, "width|height", "@id/recycler", 300, 300));
		// no ancestor in the window has the id, so the specs stand
		assertEquals("300x150", measure(activity, "width|height", "@id/music_controls", 300, 300));
	}

	/**
	 * Builds the view from attributes, gives it a drawable with a set intrinsic size, nests it in
	 * an ancestor, measures with two exact specs and returns "WxH". The ancestor id and a width
	 * ratio of 0.5 are added together, so only the ancestor cases carry a ratio.
	 */
	private static String measure(Activity activity, String match, String ancestorId, int width, int height)
	{
		Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet().addAttribute(R.attr.matchDimension, match);
		if (ancestorId != null)
			builder.addAttribute(R.attr.ancestorId, ancestorId).addAttribute(R.attr.widthRatio, "0.5");
		AttributeSet attrs = builder.build();
		AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
		// ColorDrawable reports no intrinsic size of its own, so both getters are overridden to
		// give the view a 200 x 100 ratio to keep.
		ColorDrawable drawable = new ColorDrawable(0xff00ff00)
		{
			@Override public int getIntrinsicWidth() { return 200; }
			@Override public int getIntrinsicHeight() { return 100; }
		};
		view.setImageDrawable(drawable);
		view.setAdjustViewBounds(false);
		FrameLayout ancestor = new FrameLayout(activity);
		// The ancestor carries R.id.recycler, so "@id/recycler" finds it and "@id/music_controls"
		// matches nothing in the window.
		ancestor.setId(R.id.recycler);
		ancestor.addView(view);
		// The 400 × 400 layout params are the ancestor size behind the ratio case: 0.5 × 400 = 200
		// wide, 100 high.
		activity.setContentView(ancestor, new FrameLayout.LayoutParams(400, 400));
		// Both specs are EXACTLY, so any size other than the requested one comes from the view's
		// own ratio handling.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
	}
}
