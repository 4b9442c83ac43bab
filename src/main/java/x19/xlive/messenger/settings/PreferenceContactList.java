/*
 * Shows the contact list preference screen and keeps static Settings fields in step with it. List
 * preferences for display mode and sort order, and the column picker, update Settings through
 * change listeners as the value changes. Checkbox clicks for offline contacts, avatars and groups
 * are read back from SharedPreferences in onPreferenceTreeClick. Changing the display mode also
 * enables or disables the num_columns preference.
 */
package x19.xlive.messenger.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import x19.xlive.R;

public class PreferenceContactList extends PreferenceActivity
{
	SharedPreferences			pref;
	OnPreferenceChangeListener	onPreferenceChangeListener	= new OnPreferenceChangeListener()
															{
																@Override
																public boolean onPreferenceChange(Preference preference, Object newValue)
																{
																	// newValue must be a decimal integer string, since
																	// Integer.valueOf throws NumberFormatException
																	// otherwise.
																	Settings.DISPLAY_MODE_CONTACTS = Integer.valueOf(newValue.toString());
	
																	// the column count only applies to the grid display modes
																	Preference pref = findPreference("num_columns");
																	if (Settings.DISPLAY_MODE_CONTACTS == 1000 || Settings.DISPLAY_MODE_CONTACTS == 1003)
																		pref.setEnabled(true);
																	else
																		pref.setEnabled(false);
																	// Returning true lets the ListPreference store the
																	// new value.
																	return true;
																}
															};

	OnPreferenceChangeListener	onPreferenceSortListener	= new OnPreferenceChangeListener()
															{
																@Override
																public boolean onPreferenceChange(Preference preference, Object newValue)
																{
																	// Same parsing rule as the display mode: the list
																	// value must be a decimal integer string.
																	Settings.SORT_MODE = Integer.valueOf(newValue.toString());

																	return true;
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_contact_list);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// All three preferences are looked up by key and cast, so the XML must declare them with
		// these keys and types.
		ListPreference listPref = (ListPreference) findPreference("display_mode_contacts");
		listPref.setOnPreferenceChangeListener(onPreferenceChangeListener);

		ListPreference listSortMode = (ListPreference) findPreference("sorted_mode");
		listSortMode.setOnPreferenceChangeListener(onPreferenceSortListener);

		DialogPreference dialogPref = (DialogPreference) findPreference("num_columns");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.NUM_COLUMNS = Integer.valueOf(newValue.toString());
				// NumberPickerPreference has already stored the value, so returning false
				// undoes nothing.
				return false;
			}
		});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{

		// The checkbox has already saved its toggled value, so getBoolean here reads the new
		// state; the Settings field is only the fallback.
		if (preference.getKey().equalsIgnoreCase("show_offline_contacts"))
		{
			Settings.IS_SHOW_OFFLINE_CONTACTS = pref.getBoolean("show_offline_contacts", Settings.IS_SHOW_OFFLINE_CONTACTS);
		}
		else if (preference.getKey().equalsIgnoreCase("load_avatars"))
		{
			Settings.IS_LOADING_AVATAR = pref.getBoolean("load_avatars", Settings.IS_LOADING_AVATAR);
		}
		else if (preference.getKey().equalsIgnoreCase("show_groups"))
		{
			Settings.IS_SHOW_GROUPS = pref.getBoolean("show_groups", Settings.IS_SHOW_GROUPS);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
