/*
 * Top-level settings menu: clicking one of six keys opens the matching preference screen (general,
 * connection, contact list, chat, notification or design). Each screen is started with request
 * code 0. Any other key is only passed to the base class.
 */
package x19.xlive.messenger.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import x19.xlive.R;

public class PreferenceMenu extends PreferenceActivity
{
   /** Wird ausgeführt, wenn diese Aktivity * das erste Mal aufgerufen wird */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          addPreferencesFromResource(R.xml.preference);
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	    
    		// Keys are compared ignoring case; a key that matches none of the six starts no
    		// screen.
    		if (preference.getKey().equalsIgnoreCase("general_pref")) {
    			Intent intent = new Intent(this, PreferenceGeneral.class);
    			startActivityForResult(intent, 0);
    		} else if (preference.getKey().equalsIgnoreCase("connection_pref")) {
    			Intent intent = new Intent(this, PreferenceConnection.class);
    			startActivityForResult(intent, 0);
    		} else if (preference.getKey().equalsIgnoreCase("contact_list_pref")) {
    			Intent intent = new Intent(this, PreferenceContactList.class);
    			startActivityForResult(intent, 0);
    		} else if (preference.getKey().equalsIgnoreCase("chat_pref")) {
    			Intent intent = new Intent(this, PreferenceChat.class);
    			startActivityForResult(intent, 0);
    		} else if (preference.getKey().equalsIgnoreCase("notify_pref")) {
    			Intent intent = new Intent(this, PreferenceNotification.class);
    			startActivityForResult(intent, 0);    			
    		}
    		else if (preference.getKey().equalsIgnoreCase("design_pref")) {
    			Intent intent = new Intent(this, PreferenceDesign.class);
    			startActivityForResult(intent, 0);
    		}
        
    		// The base result is returned whether or not a screen was started here.
    		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
