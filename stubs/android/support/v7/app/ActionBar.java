package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar under the short member names the app calls; each
 * hands on to android.app.ActionBar.
 */
public class ActionBar
{
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar)
	{
		this.bar = bar;
	}

	/** Shows the bar. */
	public void a()
	{
		bar.show();
	}

	/** Tells whether the bar shows. */
	public boolean b()
	{
		return bar.isShowing();
	}

	/** Shows the Up arrow. */
	public void a(boolean showHomeAsUp)
	{
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** Makes the home button clickable. */
	public void b(boolean enabled)
	{
		bar.setHomeButtonEnabled(enabled);
	}

	/** Shows the home icon. */
	public void c(boolean showHome)
	{
		bar.setDisplayShowHomeEnabled(showHome);
	}

	public void a(CharSequence title)
	{
		bar.setTitle(title);
	}
}
