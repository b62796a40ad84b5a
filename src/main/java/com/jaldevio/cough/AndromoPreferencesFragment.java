package com.jaldevio.cough;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Preference fragment that adds no preferences.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat
{
	
	/**
	 * The method is empty and final, so subclasses cannot add preferences through it.
	 */
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}
}
