package com.jaldevio.cough;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

final class ActivityLabels
{
	private ActivityLabels() {}

	/**
	 * The label of the screen at index in R.array.activity_000_classes, as the manifest gives it;
	 * the app's name when the index lists no screen.
	 */
	static String getLabel(Context context, int index)
	{
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		if (index >= 0 && index < classes.length)
		{
			PackageManager pm = context.getPackageManager();
			try
			{
				ComponentName name = new ComponentName(context, context.getPackageName() + "." + classes[index]);
				return pm.getActivityInfo(name, 0).loadLabel(pm).toString();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// falls through to the app's name
			}
		}
		return context.getString(R.string.app_name);
	}
}
