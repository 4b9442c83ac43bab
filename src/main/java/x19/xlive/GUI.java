package x19.xlive;

import android.app.Activity;
import android.widget.Button;

/**
 * View helpers for the screens.
 */
public class GUI {

	/**
	 * Window background of the current theme and colour scheme, as Utils.setTheme2.
	 */
	public static void setTheme(final Activity a) {
		Utils.setTheme2(a);
	}

	public static Button findButtonById(final Activity a, int id) {
		return (Button) a.findViewById(id);
	}
}
