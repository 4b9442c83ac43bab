/*
 * Shows the general preferences screen from a resource. When the "save_mode" preference is tapped,
 * it reads that preference back from the default shared preferences into Settings.IS_SAVE_MODE.
 * Taps on other preferences are only passed to the superclass.
 */
package x19.xlive.messenger.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import x19.xlive.R;

/**
 * Copies the general preferences into Settings fields when one is tapped.
 */
public class PreferenceGeneral extends PreferenceActivity
{
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_general);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		if (preference.getKey().equalsIgnoreCase("save_mode"))
		{
			// The current Settings value is the fallback when the preference is not stored yet.
			Settings.IS_SAVE_MODE = pref.getBoolean("save_mode", Settings.IS_SAVE_MODE);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
