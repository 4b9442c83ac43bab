/*
 * Loads the saved settings once as the application process starts, before any activity.
 */
package x19.xlive;

import android.app.Application;

import x19.xlive.messenger.settings.Settings;

public class XLive extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Settings.loadSettings(this);
		Log.d("START XLIVE");

	}
}
