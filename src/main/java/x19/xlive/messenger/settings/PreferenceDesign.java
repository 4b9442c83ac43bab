/*
 * Shows the design preference screen, covering background, font sizes and the color scheme editor.
 * Choosing a background type enables select_background only for the value "2001" and applies the
 * type through Settings.setBackground. Each font size picker copies its new value into its
 * Settings field. Clicking select_background starts an image picker with request code 1, and
 * onActivityResult turns the returned image into the background and applies it again with the
 * current type.
 */
package x19.xlive.messenger.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import x19.xlive.R;
import x19.xlive.Utils;

public class PreferenceDesign extends PreferenceActivity
{
	OnPreferenceChangeListener	onPreferenceChangeListener	= new OnPreferenceChangeListener()
															{
																@Override
																public boolean onPreferenceChange(Preference preference, Object newValue)
																{
																	// The new value decides whether a custom image can
																	// be picked: select_background is enabled only when
																	// the value equals "2001".
																	Preference pref = findPreference("select_background");

																	if (newValue.toString().equalsIgnoreCase("2001"))
																		pref.setEnabled(true);
																	else
																		pref.setEnabled(false);

																	// The type is applied at once, before the
																	// ListPreference stores it on return.
																	Settings.setBackground(PreferenceDesign.this, Integer.valueOf(newValue.toString()));

																	return true;
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_design);

		ListPreference listPref = (ListPreference) findPreference("background_typex");
		listPref.setOnPreferenceChangeListener(onPreferenceChangeListener);

		// Every font size listener here returns false, but NumberPickerPreference has already
		// stored the value, which loadSettings reads at the next start.
		DialogPreference dialogPref = (DialogPreference) findPreference("font_size_name");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_NAME = Integer.valueOf(newValue.toString());
				return false;
			}
		});

		dialogPref = (DialogPreference) findPreference("font_size_group");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_GROUP = Integer.valueOf(newValue.toString());
				return false;
			}
		});
		
		dialogPref = (DialogPreference) findPreference("font_size_status");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_STATUS = Integer.valueOf(newValue.toString());
				return false;
			}
		});
		
		dialogPref = (DialogPreference) findPreference("font_size_header_msg");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_HEADER_MSG = Integer.valueOf(newValue.toString());
				return false;
			}
		});
		dialogPref = (DialogPreference) findPreference("font_size_message");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_MESSAGE = Integer.valueOf(newValue.toString());
				return false;
			}
		});
		dialogPref = (DialogPreference) findPreference("font_size_menu");
		dialogPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.FONT_SIZE_MENU = Integer.valueOf(newValue.toString());
				return false;
			}
		});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		// Opens the color scheme editor as a separate screen.
		if (preference.getKey().equalsIgnoreCase("color_scheme_editor"))
		{
			Intent intent = new Intent(this, ColorSchemeEditorActivity.class);
			startActivity(intent);
		}
		else if (preference.getKey().equalsIgnoreCase("select_background"))
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is the one that onActivityResult checks for this picker's result.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		switch (requestCode)
		{
		case 1:
			// Any result other than RESULT_OK, such as a cancelled picker, leaves the background
			// unchanged.
			if (resultCode == RESULT_OK)
			{
				Uri selectedImage = imageReturnedIntent.getData();

				// The content URI is turned into a file path so the image can be loaded from disk
				// and its path saved.
				String path = Utils.getRealPathFromURI(PreferenceDesign.this, selectedImage);
				
				Settings.Background = null;
				Settings.Background = BitmapDrawable.createFromPath(path);
				Settings.BACKGROUND_PATH = path;
				// The background is applied again with the current BACKGROUND_TYPE so that the new
				// image is used.
				Settings.setBackground(this, Settings.BACKGROUND_TYPE);
			}
		}
	}
}
