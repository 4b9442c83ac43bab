/*
 * Shows the connection preference screen and, on each click, copies the stored Wi-Fi, reconnect,
 * server and port values into the matching static Settings fields.
 */
package x19.xlive.messenger.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import x19.xlive.R;

public class PreferenceConnection extends PreferenceActivity
{
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_connection);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{

		// Keys are compared ignoring case, and each click updates at most one Settings field.
		if (preference.getKey().equalsIgnoreCase("support_wifi"))
		{
			Settings.IS_SUPPORT_WIFI = pref.getBoolean("support_wifi", Settings.IS_SUPPORT_WIFI);
		}
		else if (preference.getKey().equalsIgnoreCase("reconnect"))
		{
			Settings.IS_RECONNECT = pref.getBoolean("reconnect", Settings.IS_RECONNECT);
		}
		else if (preference.getKey().equalsIgnoreCase("icq_server"))
		{
			Settings.ICQ_SERVER = pref.getString("icq_server", Settings.ICQ_SERVER);
		}
		else if (preference.getKey().equalsIgnoreCase("icq_port"))
		{
			try {
				// The port is stored as a string; if it does not parse as an integer, the
				// exception is swallowed and ICQ_PORT keeps its previous value.
				Settings.ICQ_PORT = Integer.valueOf(pref.getString("icq_port", String.valueOf(Settings.ICQ_PORT)));
			} catch (NumberFormatException e) {
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
