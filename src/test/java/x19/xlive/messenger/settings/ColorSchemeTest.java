/*
 * Tests the colour scheme editor and its persistence under Robolectric. The tests click list rows
 * and dialog buttons in ColorSchemeEditorActivity, check the static ColorScheme fields and element
 * list, and then reload from preferences or a saved JSON file to show the change survives. Both
 * helpers idle the main looper, so work the editor posts, such as showing a dialog, has run before
 * the next lookup.
 */
package x19.xlive.messenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import x19.xlive.R;

@RunWith(RobolectricTestRunner.class)
public class ColorSchemeTest {

	static Dialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void clickItem(AdapterView<?> list, int position) {
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editorChangesAColorAndAcceptStoresItForTheNextStart() {
		// Both colours start from one known value so that saving without a palette pick can be
		// checked against it.
		ColorScheme.setColorAt(0, 0xb41e90b4);
		ColorScheme.setColorAt(1, 0xb41e90b4);
		ColorSchemeEditorActivity a = Robolectric.buildActivity(ColorSchemeEditorActivity.class).setup().get();
		AdapterView<?> rows = (AdapterView<?>) a.findViewById(R.id.idListView);
		// 14 rows, one per colour element, the same count getNumColor gives.
		assertEquals(14, rows.getAdapter().getCount());

		// Save without a palette pick keeps the colour.
		clickItem(rows, 1);
		latestDialog().findViewById(R.id.btnSave).performClick();
		assertEquals(0xb41e90b4, ColorScheme.COLOR_BUTTON);

		clickItem(rows, 0);
		Dialog colors = latestDialog();
		// The palette cell at position 5 is the one the asserts below expect as 0xFFFF0000.
		clickItem((AdapterView<?>) colors.findViewById(R.id.gridColors), 5);
		colors.findViewById(R.id.btnSave).performClick();
		assertEquals(0xFFFF0000, ColorScheme.COLOR_BACKGROUND);
		assertEquals(0xFFFF0000, ColorScheme.getColorElement(0).color);

		a.findViewById(R.id.idBtnAccept).performClick();
		assertTrue(a.isFinishing());
		// Overwritten in memory, so the next assert can only pass if loadSettings restores the
		// colour that accept stored.
		ColorScheme.setColorAt(0, 0xb41e90b4);
		Settings.loadSettings(RuntimeEnvironment.getApplication());
		assertEquals(0xFFFF0000, ColorScheme.COLOR_BACKGROUND);
		assertEquals(0xFFFF0000, ColorScheme.getColorElement(0).color);
	}

	@Test
	public void schemeSavedUnderANameLoadsBack() {
		ColorSchemeEditorActivity a = Robolectric.buildActivity(ColorSchemeEditorActivity.class).setup().get();
		// Before any save the scheme folder does not exist: an empty list.
		a.loadScheme(a);
		assertEquals(0, ((AdapterView<?>) latestDialog().findViewById(R.id.idListView)).getAdapter().getCount());
		ColorScheme.NAME = "Default";
		ColorScheme.setColorAt(13, 0xFF00FF00);
		// saveScheme asks for a name; pressing OK with "night" must write night.json under ICQLive
		// on external storage.
		a.saveScheme(a);
		Dialog entry = latestDialog();
		((EditText) entry.findViewById(R.id.editText)).setText("night");
		entry.findViewById(R.id.btnOk).performClick();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ICQLive/night.json").exists());

		ColorScheme.NAME = "Default";
		// Changed before loading, so a loaded 0xFF00FF00 can only come from the file.
		ColorScheme.setColorAt(13, 0xFFFFFFFF);
		a.loadScheme(a);
		// night is the only saved scheme, so it is row 0.
		clickItem((AdapterView<?>) latestDialog().findViewById(R.id.idListView), 0);
		assertEquals("night", ColorScheme.NAME);
		assertEquals(0xFF00FF00, ColorScheme.COLOR_MESSAGE);
		assertEquals(0xFF00FF00, ColorScheme.getColorElement(13).color);
		assertEquals(14, ColorScheme.getNumColor());
	}

	@Test
	public void loadingFromPreferencesTwiceKeepsOneEntryPerColor() {
		ColorScheme.loadSchemeFromPreference(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		ColorScheme.loadSchemeFromPreference(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		// Still 14 after two loads, so a second load replaces the entries instead of appending to
		// them.
		assertEquals(14, ColorScheme.getNumColor());
	}
}
