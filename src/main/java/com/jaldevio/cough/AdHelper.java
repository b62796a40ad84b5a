package com.jaldevio.cough;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad, and the banner's space is
 * hidden.
 */
final class AdHelper
{
	private AdHelper() {}

	static void showBanner(Activity activity, LinearLayout layout)
	{
		if (layout != null)
			layout.setVisibility(View.GONE);
	}

	static void reset()
	{
	}
}
