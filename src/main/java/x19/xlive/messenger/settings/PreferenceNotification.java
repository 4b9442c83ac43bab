/*
 * Shows the notification preference screen and keeps static Settings fields in step with it.
 * Clicks on the status icon, vibration and sound checkboxes copy their stored values into
 * Settings. The notification mode list updates Settings.NOTIFY_MODE through a change listener
 * attached in onCreate.
 */
package x19.xlive.messenger.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import x19.xlive.R;

public class PreferenceNotification extends PreferenceActivity
{
	SharedPreferences  pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_notify);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// The field listener is already set, even though it is declared further down, because
		// field initializers run before onCreate.
		ListPreference listPref = (ListPreference) findPreference("notify_mode");
		listPref.setOnPreferenceChangeListener(onPreferenceChangeListener);
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{

		// The checkbox has already saved its toggled value, so getBoolean reads the new state,
		// with the current Settings field as the fallback.
		if (preference.getKey().equalsIgnoreCase("status_icon"))
		{
			Settings.IS_STATUS_ICON_ON = pref.getBoolean("status_icon", Settings.IS_STATUS_ICON_ON);
		}
		else if (preference.getKey().equalsIgnoreCase("vibro_notify"))
		{
			Settings.IS_VIBRO_ON = pref.getBoolean("vibro_notify", Settings.IS_VIBRO_ON);
		}
		else if (preference.getKey().equalsIgnoreCase("sound_on"))
		{
			Settings.IS_SOUND_ON = pref.getBoolean("sound_on", Settings.IS_SOUND_ON);
			
		}
		else if (preference.getKey().equalsIgnoreCase("inc_msg"))
		{
			
		}
		else if (preference.getKey().equalsIgnoreCase("out_msg"))
		{
			
		}
		else if (preference.getKey().equalsIgnoreCase("service_msg"))
		{
			
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	OnPreferenceChangeListener	onPreferenceChangeListener	= new OnPreferenceChangeListener()
															{
																@Override
																public boolean onPreferenceChange(Preference preference, Object newValue)
																{
																	// newValue must be a decimal integer string for
																	// Integer.valueOf; returning true lets the list
																	// store it.
																	Settings.NOTIFY_MODE = Integer.valueOf(newValue.toString());
																	return true;
																}
															};	
}
