/*
 * Static helpers that resolve attributes through the context's theme, returning either a resource
 * id, a resolved colour value or a styled colour with a fallback.
 */
package com.jaldevio.cough;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Reads colours and resources from the current theme.
 */
final class ThemeHelper
{
	private ThemeHelper() {}

	/**
	 * The resource id the theme attribute points at, or 0.
	 */
	static int getAttrResourceId(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		// With resolveRefs false, data holds the referenced resource id instead of the value it
		// points to.
		return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
	}

	static int getAttrColor(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		// The return value is not checked, so an unresolved attribute gives the fresh TypedValue's
		// data, 0.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}

	static Context obtainThemedContext(Context context, int themeId)
	{
		return new ContextThemeWrapper(context, themeId);
	}

	static int getTextColor(Context context)
	{
		// Falls back to opaque black when the theme gives no primary text colour.
		return getColor(context, android.R.attr.textColorPrimary, 0xff000000);
	}

	static int getSecondaryTextColor(Context context, int defaultColor)
	{
		return getColor(context, android.R.attr.textColorSecondary, defaultColor);
	}

	private static int getColor(Context context, int attr, int defaultColor)
	{
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		int color = a.getColor(0, defaultColor);
		// Recycling hands the array back for reuse, so the colour must be read before this call.
		a.recycle();
		return color;
	}
}
