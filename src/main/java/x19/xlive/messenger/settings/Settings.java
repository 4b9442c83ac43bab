/*
 * Holds the app's settings as public static fields that other code reads directly, starting from
 * the values written here. loadSettings overwrites part of them from the default shared
 * preferences, each read falling back to the field's current value, and then passes the same
 * preferences to ColorScheme. setBackground and saveColorScheme go the other way, writing the
 * background path or the colour scheme back so the next loadSettings finds them. Until
 * loadSettings runs, the fields keep these initial values unless other code assigns them.
 */
package x19.xlive.messenger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import x19.xlive.R;

public class Settings {
	
	/**
	 * loadSettings reads under its own literal keys, and of these constants only
	 * KEY_BACKGROUND_PATH is used in this class, so editing a constant here does not change what
	 * is loaded.
	 */
	public static String NAME = "";
	public static String KEY_DEBUG = "debug";
	public static String KEY_RECONNECT = "reconnect";
	public static String KEY_SORTED_CONTACT = "sorted_contact";
	public static String KEY_COMPACT_MODE_CHAT = "compact_mode_chat";
	public static String KEY_COMPACT_MODE_CONTACTS = "compact_mode_contacts";
	public static String KEY_SHOW_GROUP = "show_group";
	public static String KEY_STATUS_ON = "status_icon";
	
	public static String KEY_NOTIFY = "notify";
	public static String KEY_SOUND_ON = "sound_notify";
	public static String KEY_VOLUME_SOUND = "volume_sound";
	public static String KEY_VIBRO = "vibro_notify";
	
	public static String KEY_LOADING_AVATAR = "load_avatar";
	public static String KEY_SHOW_OFFLINE_CONTACTS = "show_offline_contacts";
	public static String KEY_BACKGROUND ="background";
	public static String KEY_THEME ="theme";	
	public static String KEY_BACKGROUND_PATH = "background_path";
	public static String KEY_BACKGROUND_COLOR = "background_color";
	public static String KEY_TEXT_COLOR = "text_color";
	public static String KEY_INCOME_COLOR = "income_color";
	public static String KEY_OUTCOME_COLOR = "outcome_color";
	public static String KEY_GROUP_COLOR = "group_color";
	public static String KEY_GROUP_NAME_COLOR = "group_name_color";
	
	
	public static String KEY_NUM_MESSAGES_FROM_HISTORY = "num_messages_history"; 
	
	public static String KEY_BTN_BACK = "btn_back";
	public static String KEY_BTN_SMILE = "btn_smile";
	public static String KEY_BTN_SEND = "btn_send";
	public static String KEY_SAVE_MODE = "save_mode";
	public static String KEY_CP1251 = "cp1251";
	
	public static int RETRY_COUNT_CONNECT = 4;
	
	public static String KEY_INC_MSG = "inc_msg";
	public static String KEY_OUT_MSG = "out_msg";
	public static String KEY_SERVICE_MSG = "service_msg";
	
	public static String KEY_ICQ_SERVER = "icq_server";
	public static String KEY_ICQ_PORT = "icq_port";
	public static String KEY_FONT_SIZE = "font_size";
	
	/**
	 * loadSettings does not read NUM_MSG_FROM_HISTORY, IS_SORTED_CONTACT or
	 * IS_SHOW_GROUP_CONTACTS, so they keep their initial values unless set elsewhere.
	 */
	public static int NUM_MSG_FROM_HISTORY = 3;
	public static boolean IS_SORTED_CONTACT = true;
	public static boolean IS_SHOW_OFFLINE_CONTACTS = true;
	public static boolean IS_SHOW_GROUP_CONTACTS = true;
	public static boolean IS_RECONNECT = true;
	public static boolean IS_STATUS_ICON_ON = true;
	
	public static boolean IS_NOTIFY_ON = true;
	public static boolean IS_SOUND_ON = true;
	public static int VOLUME_SOUND = 50;
	public static boolean IS_VIBRO_ON = true;
	
	public static boolean IS_COMPACT_MODE_CHAT = false;
	public static boolean IS_COMPACT_MODE_CONTACTS = false;
	public static boolean IS_LOADING_AVATAR = true;
	public static boolean IS_BACKGROUND = true;
	public static String BACKGROUND_PATH = null;
	public static Drawable Background = null;
	public static boolean SHOW_BTN_BACK =  false;
	public static boolean SHOW_BTN_SMILE =  true;
	public static boolean SHOW_BTN_SEND =  true;
	public static boolean IS_SAVE_MODE = false;
	public static boolean IS_CP1251 = true;
	/**
	 * loadSettings replaces the ICQ host and port from "icq_server" and "icq_port"; the XMPP pair
	 * below is never loaded here.
	 */
	public static String ICQ_SERVER =  "login.icq.com";
	public static int ICQ_PORT = 5190;
	public static String XMPP_SERVER = "vkmessenger.com";
	public static int XMPP_PORT = 5222;
	public static int AGE_USER = 0;
	public static int GENDER_USER = 0;
	/**
	 * The theme fields hold style resource ids; CURRENT_THEME starts as the AndroidLight style and
	 * loadSettings leaves it unchanged.
	 */
	public static int CURRENT_THEME = R.style.AndroidLight;
	public static int ANDROID_LIGHT_THEME = R.style.AndroidLight;
	public static int STANDART_THEME = R.style.Standart;
	public static int X19SOFT_THEME = R.style.X19soft;
	public static int BACKGROUND_INCOME_MSG = -1258336176;
	public static int BACKGROUND_OUTCOME_MSG = -1269804801;
	public static int BACKGROUND_GROUP = -16777216;
	public static int COLOR_GROUP_NAME = -1;
	public static int BACKGROUND_COLOR = -1;
	public static int TEXT_COLOR = -13487566;
	public static int CHAT_FONT_SIZE = 15;
	/**
	 * Contact rows: 1001 normal (avatar and status text), 1002 compact.
	 */
	public static int DISPLAY_MODE_CONTACTS = 1001;
	/**
	 * 4000 orders contacts of equal status weight by name; any other mode puts a new contact before
	 * those of equal weight, so they show in reverse order of arrival.
	 */
	public static int SORT_MODE = 4000;
	public static int FONT_SIZE_NAME = 16;
	public static int FONT_SIZE_STATUS = 12;
	public static int FONT_SIZE_GROUP = 16;
	/**
	 * 3000 sound and vibration, 3001 vibration only; any other mode is silent.
	 */
	public static int NOTIFY_MODE = 3000;

	public static int FONT_SIZE_HEADER_MSG = 12;
	public static int FONT_SIZE_MESSAGE = 15;
	public static int FONT_SIZE_MENU = 16;
	public static int NUM_COLUMNS = 3;
	/**
	 * loadSettings updates IS_SHOW_GROUPS, IS_SHOW_BTN_SEND and IS_USE_CP1251, not the similar
	 * IS_SHOW_GROUP_CONTACTS, SHOW_BTN_SEND and IS_CP1251 above.
	 */
	public static boolean IS_SUPPORT_WIFI = true;
	public static boolean IS_SHOW_GROUPS = true;
	public static boolean IS_SEND_BY_ENTER = false;
	public static boolean IS_SHOW_BTN_SEND = true;
	public static boolean IS_USE_CP1251 = true;
	/**
	 * 2000 background colour of the colour scheme, 2001 the image at BACKGROUND_PATH.
	 */
	public static int BACKGROUND_TYPE = 2000;

	/**
	 * Reads what the preference screens store in the default preferences, and the colour scheme.
	 * A value that was never stored keeps the field's current value.
	 */
	public static void loadSettings(Context context) {
		// The same default store that setBackground and saveColorScheme write to.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// This mode, SORT_MODE, NOTIFY_MODE and BACKGROUND_TYPE are stored as strings, so the
		// default is turned into a string and the result parsed back; a stored "1002" gives
		// compact rows. A non-numeric value throws NumberFormatException out of loadSettings,
		// because only the port read catches it.
		DISPLAY_MODE_CONTACTS = Integer.valueOf(pref.getString("display_mode_contacts", String.valueOf(DISPLAY_MODE_CONTACTS)));
		SORT_MODE = Integer.valueOf(pref.getString("sorted_mode", String.valueOf(SORT_MODE)));
		// Font sizes and the column count are stored as ints; a key holding another type makes
		// getInt throw ClassCastException.
		FONT_SIZE_NAME = pref.getInt("font_size_name", FONT_SIZE_NAME);
		FONT_SIZE_GROUP = pref.getInt("font_size_group", FONT_SIZE_GROUP);
		FONT_SIZE_STATUS = pref.getInt("font_size_status", FONT_SIZE_STATUS);
		FONT_SIZE_HEADER_MSG = pref.getInt("font_size_header_msg", FONT_SIZE_HEADER_MSG);
		FONT_SIZE_MESSAGE = pref.getInt("font_size_message", FONT_SIZE_MESSAGE);
		FONT_SIZE_MENU = pref.getInt("font_size_menu", FONT_SIZE_MENU);
		NUM_COLUMNS = pref.getInt("num_columns", NUM_COLUMNS);
		NOTIFY_MODE = Integer.valueOf(pref.getString("notify_mode", String.valueOf(NOTIFY_MODE)));
		IS_SAVE_MODE = pref.getBoolean("save_mode", IS_SAVE_MODE);
		IS_SUPPORT_WIFI = pref.getBoolean("support_wifi", IS_SUPPORT_WIFI);
		IS_RECONNECT = pref.getBoolean("reconnect", IS_RECONNECT);
		ICQ_SERVER = pref.getString("icq_server", ICQ_SERVER);
		// Only the port read is guarded: an entry such as "abc" leaves ICQ_PORT at its previous
		// value, 5190 on the first load.
		try {
			ICQ_PORT = Integer.valueOf(pref.getString("icq_port", String.valueOf(ICQ_PORT)));
		} catch (NumberFormatException e) {
		}
		IS_SHOW_OFFLINE_CONTACTS = pref.getBoolean("show_offline_contacts", IS_SHOW_OFFLINE_CONTACTS);
		IS_LOADING_AVATAR = pref.getBoolean("load_avatars", IS_LOADING_AVATAR);
		IS_SHOW_GROUPS = pref.getBoolean("show_groups", IS_SHOW_GROUPS);
		IS_COMPACT_MODE_CHAT = pref.getBoolean("compact_mode_chat", IS_COMPACT_MODE_CHAT);
		IS_SEND_BY_ENTER = pref.getBoolean("send_by_enter", IS_SEND_BY_ENTER);
		IS_SHOW_BTN_SEND = pref.getBoolean("show_button_send", IS_SHOW_BTN_SEND);
		IS_USE_CP1251 = pref.getBoolean("use_cp1251", IS_USE_CP1251);
		IS_STATUS_ICON_ON = pref.getBoolean("status_icon", IS_STATUS_ICON_ON);
		IS_VIBRO_ON = pref.getBoolean("vibro_notify", IS_VIBRO_ON);
		IS_SOUND_ON = pref.getBoolean("sound_on", IS_SOUND_ON);
		BACKGROUND_TYPE = Integer.valueOf(pref.getString("background_typex", String.valueOf(BACKGROUND_TYPE)));
		BACKGROUND_PATH = pref.getString(KEY_BACKGROUND_PATH, BACKGROUND_PATH);
		// With no stored path, Background keeps whatever it held before.
		if (BACKGROUND_PATH != null)
			Background = BitmapDrawable.createFromPath(BACKGROUND_PATH);
		// Runs after the fields above and reads from the same preferences object.
		ColorScheme.loadSchemeFromPreference(pref);
	}

	/**
	 * Any type other than 2001 drops the image path, so the screens show the background colour.
	 * The path is stored for loadSettings.
	 */
	public static void setBackground(Context context, int type) {
		BACKGROUND_TYPE = type;
		// For type 2001 the path and image are left as they are; this method sets no new path.
		if (type != 2001) {
			BACKGROUND_PATH = null;
			Background = null;
		}
		// Only the path is written, not the type, which loadSettings reads from
		// "background_typex"; a null path removes the key, so the next load falls back to the
		// field's value. commit writes before returning.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_BACKGROUND_PATH, BACKGROUND_PATH).commit();
	}

	/**
	 * Stores the current colour scheme where loadSettings reads it at the next start.
	 */
	public static void saveColorScheme(Context context) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// ColorScheme only fills the editor; nothing reaches storage until the commit that
		// follows.
		ColorScheme.saveSchemeToPreference(ed);
		ed.commit();
	}
}
