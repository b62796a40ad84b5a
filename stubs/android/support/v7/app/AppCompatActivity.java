package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity (not served under these names): only the
 * members the app calls, handed on to android.app.Activity.
 */
public class AppCompatActivity extends Activity
{
	public void setSupportActionBar(Toolbar toolbar)
	{
		setActionBar(toolbar);
	}

	public ActionBar getSupportActionBar()
	{
		android.app.ActionBar bar = getActionBar();
		return bar != null ? new ActionBar(bar) : null;
	}

	public Object onRetainCustomNonConfigurationInstance()
	{
		return null;
	}

	@Override
	public final Object onRetainNonConfigurationInstance()
	{
		return onRetainCustomNonConfigurationInstance();
	}
}
