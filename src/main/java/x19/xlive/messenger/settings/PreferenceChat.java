/*
 * Shows the chat preference screen from R.xml.preference_chat and copies a checkbox's stored value
 * into its static Settings field whenever that checkbox is clicked. Each field's current value is
 * the fallback if the key is not stored yet.
 */
package x19.xlive.messenger.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import x19.xlive.R;

public class PreferenceChat extends PreferenceActivity
{
	SharedPreferences  pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_chat);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * A checkbox has already toggled and saved its value by the time the click reaches this
	 * method, so getBoolean returns the new state. The compact_mode_chat test is a separate if, so
	 * its key is also checked against the chain below.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		if (preference.getKey().equalsIgnoreCase("compact_mode_chat"))
		{
			Settings.IS_COMPACT_MODE_CHAT = pref.getBoolean("compact_mode_chat", Settings.IS_COMPACT_MODE_CHAT);
		}

		if (preference.getKey().equalsIgnoreCase("send_by_enter"))
		{
			Settings.IS_SEND_BY_ENTER = pref.getBoolean("send_by_enter", Settings.IS_SEND_BY_ENTER);
		}
		else if (preference.getKey().equalsIgnoreCase("show_button_send"))
		{
			Settings.IS_SHOW_BTN_SEND = pref.getBoolean("show_button_send", Settings.IS_SHOW_BTN_SEND);
		}
		else if (preference.getKey().equalsIgnoreCase("use_cp1251"))
		{
			Settings.IS_USE_CP1251 = pref.getBoolean("use_cp1251", Settings.IS_USE_CP1251);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
