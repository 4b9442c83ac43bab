/*
 * Robolectric tests that open the settings screen from the contact list's menu, change its
 * controls, and check what is written to shared preferences. They then check what the service, the
 * chat window and the contact list read back. Most checks overwrite the static Settings fields and
 * call service.initSettings, so a passing assertion can only come from storage. Picked answers the
 * picker's content URIs, and pick feeds them back to the screen. Settings and ColorScheme are
 * static and shared by all tests, so forgetSettings clears the stored file and puts back the
 * values captured when each test instance was built.
 */
package x19.xlive.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import x19.xlive.Account;
import x19.xlive.Host;
import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.XLive;
import x19.xlive.messenger.settings.ColorScheme;
import x19.xlive.messenger.settings.Settings;
import x19.xlive.messenger.settings.SettingsActivity;

/** The settings screen from the contact list's menu, and what the service and screens read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Session {

	/** What the system's file picker hands back: content://picked/path, its file path in _data. */
	public static class Picked extends ContentProvider {
		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		/**
		 * The remaining operations do nothing, since the tests only query.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * JUnit builds a new instance for each test, so these fields hold the values as they stood
	 * before that test, for forgetSettings to put back.
	 */
	final int display = Settings.DISPLAY_MODE_CONTACTS, sort = Settings.SORT_MODE;
	final String icqServer = Settings.ICQ_SERVER;
	/**
	 * Colours of the first 14 scheme elements, captured per test in the same way.
	 */
	final int[] scheme = IntStream.range(0, 14).map(i -> ColorScheme.getColorElement(i).color).toArray();

	/** Back to the defaults, and to the contact list's colours, row mode and order and the server that saving also sets. */
	@After
	public void forgetSettings() {
		// commit writes synchronously, so initSettings then reads the emptied file rather than the
		// test's values.
		stored().edit().clear().commit();
		service.initSettings();
		for (int i = 0; i < scheme.length; i++)
			ColorScheme.setColorAt(i, scheme[i]);
		Settings.DISPLAY_MODE_CONTACTS = display;
		Settings.SORT_MODE = sort;
		Settings.ICQ_SERVER = icqServer;
	}

	static ActivityController<SettingsActivity> fromMenu(ActivityController<Messenger> m) {
		// The menu key opens the contact list's menu dialog, which getLatestDialog then returns;
		// its list item at position 6 opens the settings screen. The contact list must be
		// finishing, and next returns the controller of the activity it started.
		m.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.idListView).performItemClick(null, 6, 6);
		assertTrue(m.get().isFinishing());
		return next(m, SettingsActivity.class);
	}

	/**
	 * Clicks run in argument order, which matters when checkboxes are toggled before btnSave or
	 * btnCancel.
	 */
	static void click(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	/** Palette entry 5 (red) picked in the ColorDialog that the button opens. */
	static void red(Activity a, int button) {
		// The button opens the colour dialog, which both following lookups find as the latest
		// dialog.
		a.findViewById(button).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridColors)).performItemClick(null, 5, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
	}

	/**
	 * The settings screen's own private preferences file; the server key checked in the cancel
	 * test lives in the default preferences instead.
	 */
	SharedPreferences stored() {
		return app.getSharedPreferences("messenger.settings.SettingsActivity", Context.MODE_PRIVATE);
	}

	/** Left the screen for the contact list. */
	static void leftForContactList(ActivityController<SettingsActivity> s) {
		// The screen must be finishing, and its next started intent must name the contact list
		// activity.
		assertTrue(s.get().isFinishing());
		assertEquals(Messenger.class.getName(), shadowOf(s.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachTabSavedAndReadBackByServiceAndChat() throws Exception {
		bobOnline();
		// the host does not switch a TabActivity's tabs: the four tabs' controls are all at hand
		ActivityController<SettingsActivity> s = fromMenu(start());
		// Each click flips a checkbox from its stored value; the reconnect option, for one, ends
		// up false, as asserted after reloading.
		click(s.get(), R.id.checkReconect, R.id.checkCompactModeChat, R.id.checkBtnBack, R.id.checkNotify, R.id.checkVibroNotify);
		((EditText) s.get().findViewById(R.id.editNumMessages)).setText("1");
		((SeekBar) s.get().findViewById(R.id.volumeSound)).setProgress(30);
		red(s.get(), R.id.btnTextColor);
		((EditText) s.get().findViewById(R.id.editFontSize)).setText("20");
		click(s.get(), R.id.btnSave);
		leftForContactList(s);

		// Opposite and zero values are written first, so each following assertion can hold only if
		// initSettings reads the value from storage. For example, volume 0 comes back as the seek
		// bar's 30, and history length 0 comes back as the typed 1.
		Settings.IS_RECONNECT = Settings.IS_COMPACT_MODE_CHAT = Settings.SHOW_BTN_BACK = Settings.IS_NOTIFY_ON = Settings.IS_VIBRO_ON = true;
		Settings.VOLUME_SOUND = Settings.NUM_MSG_FROM_HISTORY = Settings.TEXT_COLOR = Settings.CHAT_FONT_SIZE = 0;
		service.initSettings();
		assertFalse(Settings.IS_RECONNECT);
		assertEquals(30, Settings.VOLUME_SOUND);
		assertEquals(1, Settings.NUM_MSG_FROM_HISTORY);

		ActivityController<ChatWindowActivity> chat = openChat(messenger(), "100002");
		fromBob("hi");
		// Seek bar progress 30 reaches the player as left volume 0.3.
		assertEquals(0.3f, played().getLeftVolume(), 0.001);
		// Waits up to 5000 ms for the incoming message to become the chat's single row.
		assertTrue(Host.await(() -> chat.get().getListAdapter().getCount() == 1, 5000));
		assertEquals(View.VISIBLE, chat.get().findViewById(R.id.btnBack).getVisibility());
		View row = chat.get().getListAdapter().getView(0, null, null);
		// With the compact chat mode toggled above, rows have no status image.
		assertEquals(null, row.findViewById(R.id.imgStatus));
		TextView text = (TextView) row.findViewById(R.id.tvMessage);
		assertEquals(0xFFFF0000, text.getCurrentTextColor());
		// getTextSize is in pixels; dividing by scaledDensity gives back the 20 sp typed on the
		// screen.
		assertEquals(20f, text.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
		// Only the text colour was changed, so the name keeps the incoming-message colour.
		assertEquals(Settings.BACKGROUND_INCOME_MSG, ((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor());
	}

	@Test
	public void serverAndPortFromSettingsUsedAtTheNextLogin() throws Exception {
		ActivityController<SettingsActivity> s = fromMenu(messenger());
		((EditText) s.get().findViewById(R.id.editServer)).setText("127.0.0.1");
		((EditText) s.get().findViewById(R.id.editPort)).setText(String.valueOf(server.getPort()));
		click(s.get(), R.id.btnSave);
		// These overwrite what was just saved, so the login started below can use the loopback
		// address and the test server's port only if the application's onCreate reads them back
		// from storage.
		Settings.ICQ_SERVER = "login.icq.com";
		Settings.ICQ_PORT = 5190;
		((XLive) app).onCreate();
		start();
	}

	@Test
	public void cancelStoresNothingAndDefaultStoresTheDefaults() throws Exception {
		ActivityController<SettingsActivity> s = fromMenu(messenger());
		click(s.get(), R.id.checkReconect, R.id.btnSave);
		// Passing true as the default shows that the false was read from the file.
		assertFalse(stored().getBoolean(Settings.KEY_RECONNECT, true));
		s = fromMenu(messenger());
		// Toggling back and cancelling must leave false stored.
		click(s.get(), R.id.checkReconect, R.id.btnCancel);
		leftForContactList(s);
		assertFalse(stored().getBoolean(Settings.KEY_RECONNECT, true));

		s = fromMenu(messenger());
		// Restoring defaults writes them and returns to the contact list. They are reconnect on, 3
		// history messages, the AndroidLight theme, and the server key, which goes to the default
		// preferences rather than the screen's file.
		click(s.get(), R.id.btnDefaultSettings);
		leftForContactList(s);
		assertTrue(stored().getBoolean(Settings.KEY_RECONNECT, false));
		assertEquals(3, stored().getInt(Settings.KEY_NUM_MESSAGES_FROM_HISTORY, 0));
		assertEquals(R.style.AndroidLight, stored().getInt(Settings.KEY_THEME, 0));
		assertEquals("login.icq.com", PreferenceManager.getDefaultSharedPreferences(app).getString(Settings.KEY_ICQ_SERVER, null));
	}

	@Test
	public void backgroundSoundAndThemeChosenOnTheScreenAreUsed() throws Exception {
		bobOnline();
		ActivityController<Messenger> m = start();
		// A 2×2 PNG in the cache directory serves as the picked background.
		File picture = new File(app.getCacheDir(), "wall.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Robolectric.setupContentProvider(Picked.class, "picked");

		ActivityController<SettingsActivity> s = fromMenu(m);
		click(s.get(), R.id.btnSetBackground);
		// Request code 1 is the background picker started by btnSetBackground, and the chosen path
		// lands in Settings.BACKGROUND_PATH at once.
		pick(s.get(), 1, picture.getPath());
		assertEquals(picture.getPath(), Settings.BACKGROUND_PATH);
		// the wallpaper helpers scale the picture to the display
		assertEquals(320, ((BitmapDrawable) Utils.createWallpaperFromPath(app, picture.getPath())).getBitmap().getWidth());
		assertEquals(320, ((BitmapDrawable) x19.xlive.Utils.createWallpaperFromPath(app, picture.getPath())).getBitmap().getWidth());
		click(s.get(), R.id.btnIncMsg);
		// Item 1 of the sound list starts the sound picker with request code 2.
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.idListView).performItemClick(null, 1, 1);
		pick(s.get(), 2, "/sdcard/ring.wav");
		click(s.get(), R.id.btnSelectTheme);
		// Theme item 1 is Standart; choosing it stores the theme and returns to the contact list
		// without btnSave.
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.idListView).performItemClick(null, 1, 1);
		leftForContactList(s);
		assertEquals(R.style.Standart, stored().getInt(Settings.KEY_THEME, 0));

		// The in-memory sound and background are cleared, so the chat's background and the played
		// file can only come from what initSettings reloads.
		Resources.SND_INC_MSG = "";
		Settings.BACKGROUND_PATH = null;
		service.initSettings();
		ActivityController<ChatWindowActivity> chat = openChat(messenger(), "100002");
		// Drawables are compared as objects, so the window must hold the very drawable kept in
		// Settings.Background.
		assertEquals(Settings.Background, chat.get().getWindow().getDecorView().getBackground());
		fromBob("ring");
		assertEquals(Uri.parse("/sdcard/ring.wav"), played().getSourceUri());
	}

	/** The picker that request code started hands back this file. */
	static void pick(Activity a, int requestCode, String path) {
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, chooser.requestCode);
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked" + path)));
	}

	@Test
	public void trafficCountersAndClearAllData() throws Exception {
		ActivityController<SettingsActivity> s = fromMenu(start());
		for (int id : new int[] { R.id.tvInTraffic, R.id.tvOutTraffic })
			assertTrue(((TextView) s.get().findViewById(id)).getText().toString().matches("(In|Out) traffic: [1-9][0-9.]* (bytes|kb)"));
		// Clearing all data returns to the contact list with no IM services, both databases
		// deleted and the status bar showing offline.
		click(s.get(), R.id.btnClearXLive);
		leftForContactList(s);
		assertEquals(0, Account.getNumIMServices());
		assertFalse(app.getDatabasePath("Services").exists());
		assertFalse(app.getDatabasePath("ContactList").exists());
		assertEquals(app.getString(R.string.offline), statusBarText());
	}
}
