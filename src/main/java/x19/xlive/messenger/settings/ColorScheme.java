/*
 * Keeps the app's colour scheme as static state: fourteen ARGB int fields, plus listColor, an
 * ordered list of named ColorElement entries. Position i in listColor corresponds to one field
 * through setColorAt, which updates both the entry and the field so they stay in step. The scheme
 * is persisted in two ways: as ints in SharedPreferences under the field names, and as a JSON file
 * of "#hex" strings under the lower-case entry names. Both loaders rewrite the fields first and
 * then rebuild listColor from them, so a load must run before position-based access works.
 */
package x19.xlive.messenger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import org.json.JSONObject;
import org.json.JSONTokener;

import x19.xlive.R;
import x19.xlive.Utils;

/**
 * All members are static, so every caller in the process shares one scheme; the colour fields are
 * plain ints, while listColor is a Vector that synchronises its own calls.
 */
public class ColorScheme {

    private static final String TAG = "ColorScheme";
    /**
     * Set from the JSON "name" key by loadScheme and written back by saveScheme; the preference
     * methods neither read nor write it.
     */
    public static String NAME = "Default";
    /**
     * Colors are ARGB ints. An alpha byte of 0xb4 is 180 of 255, about 70% opaque, while 0xFF is
     * fully opaque. Contact names and statuses start in the text colour of the default light
     * theme (Settings.TEXT_COLOR), since contact rows have no background of their own.
     */
    public static int COLOR_BACKGROUND = 0xb41e90b4;
    /**
     * Each of these fourteen fields has a fixed position in listColor, fixed keys in preferences
     * and JSON, and a case in setColorAt, so adding a colour means updating all of those places
     * together.
     */
    public static int COLOR_BUTTON = 0xb41e90b4;
    public static int COLOR_TEXT_BUTTON = 0xFFFFFFFF;
    public static int BACKGROUND_GROUP = 0xb4000000;
    public static int COLOR_GROUP_NAME = 0xFFFFFFFF;
    public static int BACKGROUND_CONTACT_ONLINE = 0xb41e90b4;
    public static int BACKGROUND_CONTACT_MESSAGE = 0xb4ffff00;
    public static int BACKGROUND_CONTACT_OFFLINE = 0xb4ff0000;
    public static int COLOR_NAME_CONTACT = 0xFF323232;
    public static int COLOR_STATUS_CONTACT = 0xFF323232;
    public static int BACKGROUND_OUT_MESSAGE = 0xb45050ff;
    public static int BACKGROUND_INC_MESSAGE = 0xb4ff5050;
    public static int COLOR_HEADER_MESSAGE = 0xFFFFFFFF;
    public static int COLOR_MESSAGE = 0xFFFFFFFF;
    // gui
    public static Vector<ColorElement> listColor = new Vector<ColorElement>();

    /**
     * Linear search comparing names without regard to case, so "COLOR_BUTTON" finds the entry
     * "color_button"; returns the first match, or null when the list is empty, nothing matches, or
     * name is null.
     */
    public static ColorElement getColorElement(String name) {
        ColorElement result = null;
        for (int i = 0; i < listColor.size(); i++) {
            if (listColor.get(i).name.equalsIgnoreCase(name)) {
                result = listColor.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when pos is outside 0..size-1, which includes every
     * pos before the list has been loaded.
     */
    public static ColorElement getColorElement(int pos) {
        return listColor.get(pos);
    }

    /**
     * Appends without checking for duplicates; the new entry's position is the list size before
     * the call, and that position decides which setColorAt case it reaches.
     */
    public static void addColorElement(String name, int color, int resName) {
        listColor.add(new ColorElement(name, color, resName));
    }

    /**
     * Empties only the list; the colour fields keep their values.
     */
    public static void clear() {
        listColor.clear();
    }

    /**
     * Throws on an out-of-range pos before any field changes, because the list lookup comes first;
     * for example setColorAt(10, c) changes the entry at position 10 and BACKGROUND_OUT_MESSAGE.
     */
    public static void setColorAt(int pos, int color) {
        listColor.get(pos).color = color;
        // Positions follow the loaders' insertion order, not the field declaration order: 6 is the
        // offline background and 7 the message background. Only entries added beyond the first
        // fourteen reach default, where just the list entry changes.
        switch (pos) {
            case 0:
                COLOR_BACKGROUND = color;
                break;
            case 1:
                COLOR_BUTTON = color;
                break;
            case 2:
                COLOR_TEXT_BUTTON = color;
                break;
            case 3:
                BACKGROUND_GROUP = color;
                break;
            case 4:
                COLOR_GROUP_NAME = color;
                break;
            case 5:
                BACKGROUND_CONTACT_ONLINE = color;
                break;
            case 6:
                BACKGROUND_CONTACT_OFFLINE = color;
                break;
            case 7:
                BACKGROUND_CONTACT_MESSAGE = color;
                break;
            case 8:
                COLOR_NAME_CONTACT = color;
                break;
            case 9:
                COLOR_STATUS_CONTACT = color;
                break;
            case 10:
                BACKGROUND_OUT_MESSAGE = color;
                break;
            case 11:
                BACKGROUND_INC_MESSAGE = color;
                break;
            case 12:
                COLOR_HEADER_MESSAGE = color;
                break;
            case 13:
                COLOR_MESSAGE = color;
                break;
            default:
                break;
        }
    }

    /**
     * Fourteen after either loader succeeds in rebuilding the list; zero before any load or after
     * clear.
     */
    public static int getNumColor() {
        return listColor.size();
    }

    // load/save
    public static void saveSchemeToPreference(SharedPreferences.Editor ed) {
        // Writes the fields rather than listColor, under keys equal to the field names; nothing
        // persists until the caller commits or applies the editor.
        ed.putInt("COLOR_BACKGROUND", COLOR_BACKGROUND);
        ed.putInt("COLOR_BUTTON", COLOR_BUTTON);
        ed.putInt("COLOR_TEXT_BUTTON", COLOR_TEXT_BUTTON);
        ed.putInt("BACKGROUND_GROUP", BACKGROUND_GROUP);
        ed.putInt("COLOR_GROUP_NAME", COLOR_GROUP_NAME);
        ed.putInt("BACKGROUND_CONTACT_ONLINE", BACKGROUND_CONTACT_ONLINE);
        ed.putInt("BACKGROUND_CONTACT_OFFLINE", BACKGROUND_CONTACT_OFFLINE);
        ed.putInt("BACKGROUND_CONTACT_MESSAGE", BACKGROUND_CONTACT_MESSAGE);
        ed.putInt("COLOR_NAME_CONTACT", COLOR_NAME_CONTACT);
        ed.putInt("COLOR_STATUS_CONTACT", COLOR_STATUS_CONTACT);
        ed.putInt("BACKGROUND_OUT_MESSAGE", BACKGROUND_OUT_MESSAGE);
        ed.putInt("BACKGROUND_INC_MESSAGE", BACKGROUND_INC_MESSAGE);
        ed.putInt("COLOR_HEADER_MESSAGE", COLOR_HEADER_MESSAGE);
        ed.putInt("COLOR_MESSAGE", COLOR_MESSAGE);
    }

    /**
     * Each field's current value is the default for a missing key, so absent preferences keep the
     * built-in colors. listColor is rebuilt with the 14 elements in setColorAt order.
     */
    public static void loadSchemeFromPreference(SharedPreferences prefs) {
        COLOR_BACKGROUND = prefs.getInt("COLOR_BACKGROUND", COLOR_BACKGROUND);
        COLOR_BUTTON = prefs.getInt("COLOR_BUTTON", COLOR_BUTTON);
        COLOR_TEXT_BUTTON = prefs.getInt("COLOR_TEXT_BUTTON", COLOR_TEXT_BUTTON);
        BACKGROUND_GROUP = prefs.getInt("BACKGROUND_GROUP", BACKGROUND_GROUP);
        COLOR_GROUP_NAME = prefs.getInt("COLOR_GROUP_NAME", COLOR_GROUP_NAME);
        BACKGROUND_CONTACT_ONLINE = prefs.getInt("BACKGROUND_CONTACT_ONLINE", BACKGROUND_CONTACT_ONLINE);
        BACKGROUND_CONTACT_OFFLINE = prefs.getInt("BACKGROUND_CONTACT_OFFLINE", BACKGROUND_CONTACT_OFFLINE);
        BACKGROUND_CONTACT_MESSAGE = prefs.getInt("BACKGROUND_CONTACT_MESSAGE", BACKGROUND_CONTACT_MESSAGE);
        COLOR_NAME_CONTACT = prefs.getInt("COLOR_NAME_CONTACT", COLOR_NAME_CONTACT);
        COLOR_STATUS_CONTACT = prefs.getInt("COLOR_STATUS_CONTACT", COLOR_STATUS_CONTACT);
        BACKGROUND_OUT_MESSAGE = prefs.getInt("BACKGROUND_OUT_MESSAGE", BACKGROUND_OUT_MESSAGE);
        BACKGROUND_INC_MESSAGE = prefs.getInt("BACKGROUND_INC_MESSAGE", BACKGROUND_INC_MESSAGE);
        COLOR_HEADER_MESSAGE = prefs.getInt("COLOR_HEADER_MESSAGE", COLOR_HEADER_MESSAGE);
        COLOR_MESSAGE = prefs.getInt("COLOR_MESSAGE", COLOR_MESSAGE);
        // Clearing first keeps the list at exactly fourteen entries; without it each load would
        // append another fourteen while positions 0 to 13 still pointed at the older entries.
        clear();
        addColorElement("color_background", COLOR_BACKGROUND, R.string.color_background);
        addColorElement("color_button", COLOR_BUTTON, R.string.color_button);
        addColorElement("color_text_button", COLOR_TEXT_BUTTON, R.string.color_text_button);
        addColorElement("background_group", BACKGROUND_GROUP, R.string.background_group);
        addColorElement("color_group_name", COLOR_GROUP_NAME, R.string.color_group_name);
        addColorElement("background_contact_online", BACKGROUND_CONTACT_ONLINE, R.string.background_contact_online);
        addColorElement("background_contact_offline", BACKGROUND_CONTACT_OFFLINE, R.string.background_contact_offline);
        addColorElement("background_contact_message", BACKGROUND_CONTACT_MESSAGE, R.string.background_contact_message);
        addColorElement("color_name_contact", COLOR_NAME_CONTACT, R.string.color_name_contact);
        addColorElement("color_status_contact", COLOR_STATUS_CONTACT, R.string.color_status_contact);
        addColorElement("background_out_message", BACKGROUND_OUT_MESSAGE, R.string.background_out_message);
        addColorElement("background_inc_message", BACKGROUND_INC_MESSAGE, R.string.background_inc_message);
        addColorElement("color_header_message", COLOR_HEADER_MESSAGE, R.string.color_header_message);
        addColorElement("color_message", COLOR_MESSAGE, R.string.color_message);
    }

    public static void loadScheme(Context ctx, String fileName) {
        try {
            // Expects a file shaped like saveScheme's output: an object holding a "ColorScheme"
            // object with "name" and the fourteen colour strings keyed by the lower-case entry
            // names.
            File f = new File(fileName);
            FileReader fr = new FileReader(f);
            // The buffer is sized from the file length in bytes and filled by a single read.
            char[] tmp = new char[(int) f.length()];
            fr.read(tmp);
            fr.close();
            String input = new String(tmp);
            // A top-level value that is not an object fails the cast with ClassCastException,
            // which the catch below handles like any other error.
            JSONObject json = (JSONObject) new JSONTokener(input).nextValue();

            JSONObject obj = json.getJSONObject("ColorScheme");
            // getString throws JSONException for a missing key, and NAME is assigned before any
            // colour is parsed.
            NAME = obj.getString("name");
            // Color.parseColor takes "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
            // otherwise, so "#ff323232" gives 0xFF323232; a failure part way leaves earlier fields
            // updated and later ones unchanged.
            COLOR_BACKGROUND = Color.parseColor(obj.getString("color_background"));
            COLOR_BUTTON = Color.parseColor(obj.getString("color_button"));
            COLOR_TEXT_BUTTON = Color.parseColor(obj.getString("color_text_button"));
            BACKGROUND_GROUP = Color.parseColor(obj.getString("background_group"));
            COLOR_GROUP_NAME = Color.parseColor(obj.getString("color_group_name"));
            BACKGROUND_CONTACT_ONLINE = Color.parseColor(obj.getString("background_contact_online"));
            BACKGROUND_CONTACT_OFFLINE = Color.parseColor(obj.getString("background_contact_offline"));
            BACKGROUND_CONTACT_MESSAGE = Color.parseColor(obj.getString("background_contact_message"));
            COLOR_NAME_CONTACT = Color.parseColor(obj.getString("color_name_contact"));
            COLOR_STATUS_CONTACT = Color.parseColor(obj.getString("color_status_contact"));
            BACKGROUND_OUT_MESSAGE = Color.parseColor(obj.getString("background_out_message"));
            BACKGROUND_INC_MESSAGE = Color.parseColor(obj.getString("background_inc_message"));
            COLOR_HEADER_MESSAGE = Color.parseColor(obj.getString("color_header_message"));
            COLOR_MESSAGE = Color.parseColor(obj.getString("color_message"));
            // The list is rebuilt only after all fourteen colours have parsed, so a failed load
            // leaves listColor as it was even when some fields have already changed.
            clear();
            addColorElement("color_background", COLOR_BACKGROUND, R.string.color_background);
            addColorElement("color_button", COLOR_BUTTON, R.string.color_button);
            addColorElement("color_text_button", COLOR_TEXT_BUTTON, R.string.color_text_button);
            addColorElement("background_group", BACKGROUND_GROUP, R.string.background_group);
            addColorElement("color_group_name", COLOR_GROUP_NAME, R.string.color_group_name);
            addColorElement("background_contact_online", BACKGROUND_CONTACT_ONLINE, R.string.background_contact_online);
            addColorElement("background_contact_offline", BACKGROUND_CONTACT_OFFLINE, R.string.background_contact_offline);
            addColorElement("background_contact_message", BACKGROUND_CONTACT_MESSAGE, R.string.background_contact_message);
            addColorElement("color_name_contact", COLOR_NAME_CONTACT, R.string.color_name_contact);
            addColorElement("color_status_contact", COLOR_STATUS_CONTACT, R.string.color_status_contact);
            addColorElement("background_out_message", BACKGROUND_OUT_MESSAGE, R.string.background_out_message);
            addColorElement("background_inc_message", BACKGROUND_INC_MESSAGE, R.string.background_inc_message);
            addColorElement("color_header_message", COLOR_HEADER_MESSAGE, R.string.color_header_message);
            addColorElement("color_message", COLOR_MESSAGE, R.string.color_message);
        } catch (Exception e) {
            // Errors are only printed and logged; the caller gets no signal that the scheme was
            // not loaded.
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }

    public static void saveScheme(Context ctx, String fileName) {
        try {
            // Builds the inner object with the same keys loadScheme reads.
            JSONObject json = new JSONObject();
            json.put("name", NAME);
            // Integer.toHexString prints the int as unsigned hex, so 0xb41e90b4 becomes "b41e90b4"
            // and is stored as "#b41e90b4", which parseColor reads back in its eight-digit form.
            json.put("color_background", "#" + Integer.toHexString(COLOR_BACKGROUND));
            json.put("color_button", "#" + Integer.toHexString(COLOR_BUTTON));
            json.put("color_text_button", "#" + Integer.toHexString(COLOR_TEXT_BUTTON));
            json.put("background_group", "#" + Integer.toHexString(BACKGROUND_GROUP));
            json.put("color_group_name", "#" + Integer.toHexString(COLOR_GROUP_NAME));
            json.put("background_contact_online", "#" + Integer.toHexString(BACKGROUND_CONTACT_ONLINE));
            json.put("background_contact_offline", "#" + Integer.toHexString(BACKGROUND_CONTACT_OFFLINE));
            json.put("background_contact_message", "#" + Integer.toHexString(BACKGROUND_CONTACT_MESSAGE));
            json.put("color_name_contact", "#" + Integer.toHexString(COLOR_NAME_CONTACT));
            json.put("color_status_contact", "#" + Integer.toHexString(COLOR_STATUS_CONTACT));
            json.put("background_out_message", "#" + Integer.toHexString(BACKGROUND_OUT_MESSAGE));
            json.put("background_inc_message", "#" + Integer.toHexString(BACKGROUND_INC_MESSAGE));
            json.put("color_header_message", "#" + Integer.toHexString(COLOR_HEADER_MESSAGE));
            json.put("color_message", "#" + Integer.toHexString(COLOR_MESSAGE));
            // Wrapping under "ColorScheme" matches the getJSONObject lookup in loadScheme.
            JSONObject jsonsMain = new JSONObject();
            jsonsMain.putOpt("ColorScheme", json);
            // The JSON text goes to Utils.writeStringOnSD with the given file name.
            Utils.writeStringOnSD(fileName, jsonsMain.toString());
        } catch (Exception e) {
            // As with loading, failures are only printed and logged, so a caller cannot tell
            // whether the file was written.
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }
}
