package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Stand-in for the support library's PreferenceFragmentCompat: an android.app.Fragment whose
 * abstract a() (where preferences are created) runs when the fragment is created.
 */
public abstract class PreferenceFragmentCompat extends Fragment
{
	public abstract void a();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		a();
	}
}
