/*
 * Starts each preference screen under Robolectric, changes a value through its preference as a
 * user would, and checks the static Settings field it sets. Each test then overwrites that field
 * and calls reload to see the stored value come back. click performs the preference click and
 * idles the main looper, so a checkbox has toggled or a dialog is showing before the test goes on.
 * choose then picks an item in that list dialog. The menu test checks only which activity each key
 * starts.
 */
package x19.xlive.messenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import x19.xlive.gui.NumberPickerPreference;
import x19.xlive.gui.adapters.ListContactsAdapter;
import x19.xlive.messenger.Utils;

/**
 * Each screen as the host starts it; every value a screen stores must come back through
 * Settings.loadSettings at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

	static <T extends PreferenceActivity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static Dialog click(PreferenceActivity a, String key) {
		// On a checkbox preference this toggles the value; on a list, text or picker preference it
		// opens the dialog that ShadowDialog then returns.
		a.findPreference(key).performClick(a.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void choose(PreferenceActivity a, String key, int item) {
		click(a, key);
		// Picks the entry at this index in the list dialog the click opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void reload() {
		Settings.loadSettings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void menuOpensEachSubScreen() {
		PreferenceMenu a = start(PreferenceMenu.class);
		String[] keys = { "general_pref", "connection_pref", "contact_list_pref", "chat_pref", "notify_pref", "design_pref" };
		Class<?>[] screens = { PreferenceGeneral.class, PreferenceConnection.class, PreferenceContactList.class, PreferenceChat.class,
				PreferenceNotification.class, PreferenceDesign.class };
		for (int i = 0; i < keys.length; i++) {
			click(a, keys[i]);
			// getNextStartedActivity removes the intent it returns, so each pass sees the activity
			// started by its own click.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void generalSaveModeIsReloaded() {
		// One click must leave save mode on, both in Settings and after a reload.
		click(start(PreferenceGeneral.class), "save_mode");
		assertTrue(Settings.IS_SAVE_MODE);
		Settings.IS_SAVE_MODE = false;
		reload();
		assertTrue(Settings.IS_SAVE_MODE);
	}

	@Test
	public void connectionPortIsStoredAsTextAndReloaded() {
		PreferenceConnection a = start(PreferenceConnection.class);
		((EditTextPreference) a.findPreference("icq_port")).setText("5222");
		click(a, "icq_port");
		assertEquals(5222, Settings.ICQ_PORT);
		Settings.ICQ_PORT = 5190;
		reload();
		assertEquals(5222, Settings.ICQ_PORT);

		// A cleared port keeps the last one, on the screen and at the next start.
		((EditTextPreference) a.findPreference("icq_port")).setText("");
		click(a, "icq_port");
		reload();
		assertEquals(5222, Settings.ICQ_PORT);
	}

	@Test
	public void contactListModesAreShownByTheAdapterAndReloaded() {
		PreferenceContactList a = start(PreferenceContactList.class);
		// Every stored display mode is parsed as an int, and the adapter must build a contact row
		// for it without returning null.
		for (CharSequence mode : ((ListPreference) a.findPreference("display_mode_contacts")).getEntryValues()) {
			Settings.DISPLAY_MODE_CONTACTS = Integer.valueOf(mode.toString());
			ListContactsAdapter adapter = new ListContactsAdapter(a);
			adapter.addGroupView(1, "Friends");
			// A single contact in group 1, so the adapter's child (0, 0) exists; passing no view
			// to convert makes the adapter create one.
			adapter.addContactView(1, 7, "Ann", "7", null, null, null, "", Utils.VisibleStatus.CONTACT_NOT_IN_LIST, 103);
			assertNotNull(mode.toString(), adapter.getChildView(0, 0, true, null, new FrameLayout(a)));
		}
		// Item 1 of each list is expected to store 1002 and 4001.
		choose(a, "display_mode_contacts", 1);
		choose(a, "sorted_mode", 1);
		assertEquals(1002, Settings.DISPLAY_MODE_CONTACTS);
		assertEquals(4001, Settings.SORT_MODE);
		// Reset to other values so that reload has to restore 1002 and 4001.
		Settings.DISPLAY_MODE_CONTACTS = 1001;
		Settings.SORT_MODE = 4000;
		reload();
		assertEquals(1002, Settings.DISPLAY_MODE_CONTACTS);
		assertEquals(4001, Settings.SORT_MODE);
	}

	@Test
	public void chatSendByEnterIsReloaded() {
		click(start(PreferenceChat.class), "send_by_enter");
		assertTrue(Settings.IS_SEND_BY_ENTER);
		Settings.IS_SEND_BY_ENTER = false;
		reload();
		assertTrue(Settings.IS_SEND_BY_ENTER);
	}

	@Test
	public void notificationModeIsReloaded() {
		choose(start(PreferenceNotification.class), "notify_mode", 1);
		assertEquals(3001, Settings.NOTIFY_MODE);
		Settings.NOTIFY_MODE = 3000;
		reload();
		assertEquals(3001, Settings.NOTIFY_MODE);
	}

	@Test
	public void designFontSizeAndBackgroundTypeAreReloaded() {
		PreferenceDesign a = start(PreferenceDesign.class);
		// Starting at 16, one increment must give 17.
		Settings.FONT_SIZE_NAME = 16;
		// The picker dialog is opened first, and then increment is applied to it.
		click(a, "font_size_name");
		((NumberPickerPreference) a.findPreference("font_size_name")).increment();
		assertEquals(17, Settings.FONT_SIZE_NAME);
		choose(a, "background_typex", 1);
		assertEquals(2001, Settings.BACKGROUND_TYPE);
		// Choosing background type 2001 must enable the select_background preference.
		assertTrue(a.findPreference("select_background").isEnabled());
		Settings.FONT_SIZE_NAME = 16;
		Settings.BACKGROUND_TYPE = 2000;
		reload();
		assertEquals(17, Settings.FONT_SIZE_NAME);
		assertEquals(2001, Settings.BACKGROUND_TYPE);
	}
}
