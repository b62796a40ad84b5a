package com.jaldevio.cough;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppUtils
{
	private AppUtils() {}

	/**
	 * The versionName from the package info, or "" when it cannot be read.
	 */
	static String getVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
