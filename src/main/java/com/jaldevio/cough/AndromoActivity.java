package com.jaldevio.cough;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: the screen fills in its content, the base sets the toolbar as the action bar
 * and adds the app's About entry to the options menu.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	protected Toolbar toolbar;

	protected abstract void setContentView();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * swatchColor and textColor are -1 when there is no swatch and the theme's colours apply.
	 */
	protected void onToolbarSwatchReady(int swatchColor, int textColor)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled())
		{
			this.toolbar = (Toolbar)findViewById(R.id.toolbar);
			if (this.toolbar != null)
				setSupportActionBar(this.toolbar);
		}

		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
			actionbar.setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
	}

	/**
	 * Runs after the screen's onCreate, so its views exist when the swatch is applied. A screen that
	 * handles its window colour itself gets the theme's primary colour as its swatch.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		onToolbarSwatchReady(getHandleCustomWindowColor() ? ThemeHelper.getAttrColor(this, R.attr.colorPrimary) : -1, -1);
	}

	protected void setToolbarTitle(int titleId)
	{
		setTitle(titleId);
	}

	/**
	 * Ends a screen's menu with the About entry, shown as an action when aboutAsAction is set.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean aboutAsAction)
	{
		MenuItem about = menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY,
				getString(R.string.about_dialog_title, getString(R.string.app_name)));
		about.setShowAsAction(aboutAsAction ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.about)
		{
			startActivity(new Intent(this, AndromoAboutActivity.class));
			return true;
		}
		if (item.getItemId() == android.R.id.home && isParentReachable())
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tells whether a screen has a parent to go Up to: a screen listed in its parent class names
	 * after the first entry, the launcher, which has none.
	 */
	static class ParentHelper
	{
		boolean isReachable(Activity activity, String navigationStyle)
		{
			if (!(activity instanceof AndromoActivity))
				return false;
			String[] names = ((AndromoActivity)activity).getParentClassNamesArray();
			String className = activity.getClass().getName();
			for (int i = 1; i < names.length; i++)
				if (className.equals(activity.getPackageName() + "." + names[i]))
					return true;
			return false;
		}
	}
}
