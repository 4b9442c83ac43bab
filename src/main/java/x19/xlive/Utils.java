/*
 * Holds the messenger's shared integer codes and the static helpers built around them. These codes
 * cover statuses, extended statuses, protocols, menus, context menus and sound types. Status
 * pickers index the lookup tables listUserStatus and listAdvStatus, and the weight functions turn
 * a status into an ordering weight chosen by Settings.SORT_MODE. Notification helpers read
 * Settings (NOTIFY_MODE, VOLUME_SOUND, IS_VIBRO_ON) and ResourceManager sounds, and all of them
 * post under the single id XLIVE, so each replaces the previous entry and closeNotifyIcon removes
 * it. Theme helpers paint the activity window from Settings.CURRENT_THEME and ColorScheme. The
 * remaining methods handle images, smiles inside text, files on external storage and screen
 * orientation.
 */
package x19.xlive;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import x19.xlive.messenger.ChatWindowActivity;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.settings.ColorScheme;
import x19.xlive.messenger.settings.Settings;

/**
 * Class contatins methods and constants for work with Messenger
 * 
 */
public class Utils {

	/**
	 * adv status of contacts:definde variable
	 */
	public static final int CONTACT_X_NONE = 140;
	/**
	 * Together with CONTACT_X_NONE, these extended status codes run contiguously from 140 to 175,
	 * the same 36 values held in listAdvStatus.
	 */
	public static final int CONTACT_X_THINKING = 141;
	public static final int CONTACT_X_WORK = 142;
	public static final int CONTACT_X_FOLDER = 143;
	public static final int CONTACT_X_TYPEWRITER = 144;
	public static final int CONTACT_X_QUESTION = 145;
	public static final int CONTACT_X_EVIL = 146;
	public static final int CONTACT_X_FOOD = 147;
	public static final int CONTACT_X_CINEMA = 148;
	public static final int CONTACT_X_ILL = 149;
	public static final int CONTACT_X_REST = 150;
	public static final int CONTACT_X_GEOMETRY = 151;
	public static final int CONTACT_X_DUCK = 152;
	public static final int CONTACT_X_TV = 153;
	public static final int CONTACT_X_GREEN = 154;
	public static final int CONTACT_X_SLEEP = 155;
	public static final int CONTACT_X_DEVICE = 156;
	public static final int CONTACT_X_HEART = 157;
	public static final int CONTACT_X_TIRED = 158;
	public static final int CONTACT_X_TWO = 159;
	public static final int CONTACT_X_PHONE = 160;
	public static final int CONTACT_X_BOAT = 161;
	public static final int CONTACT_X_CELLPHONE = 162;
	public static final int CONTACT_X_GOOGLE = 163;
	public static final int CONTACT_X_PARTY = 164;
	public static final int CONTACT_X_CUP = 165;
	public static final int CONTACT_X_JOYSTICK = 166;
	public static final int CONTACT_X_DOG = 167;
	public static final int CONTACT_X_ZZZ = 168;
	public static final int CONTACT_X_PINKHEART = 169;
	public static final int CONTACT_X_BEER = 170;
	public static final int CONTACT_X_MUSIC = 171;
	public static final int CONTACT_X_STUDYING = 172;
	public static final int CONTACT_X_WORKMAN = 173;
	public static final int CONTACT_X_TOILET = 174;
	public static final int CONTACT_X_BOOK = 175;
	/**
	 * -1 lies outside the 140 to 175 range, so getAdvStatusAt never returns it.
	 */
	public static final int CONTACT_X_NOCHANGE = -1;

	/**
	 * definde variable for type contacts list add contact screen
	 * 
	 */
	public static final int CONTACT_NOT_IN_LIST = 0;
	public static final int CONTACT_IN_INVISIBLE_LIST = 1;
	public static final int CONTACT_IN_VISIBLE_LIST = 2;

	/**
	 * The string of list in temp contact
	 */
	public static final String TEMP_LIST = "Not in list";

	/**
	 * this id of type service
	 */
	public static final int XLIVE_SERVICE = 10;
	/**
	 * Only XMPP_SERVICE gets the reduced status list in getNumUserStatus and getUserStatusAt.
	 * GTALK_PROTOCOL is a separate value, so it is offered every status.
	 */
	public static final int ICQ_SERVICE = 0;
	public static final int XMPP_SERVICE = 1;
	public static final int MSN_PROTOCOL = 2;
	public static final int YAHOO_PROTOCOL = 3;
	public static final int GTALK_PROTOCOL = 5;

	/**
	 * this can be not set contact in any list
	 */
	public static final int NOT_IN_LIST = 999;
	public static final int UNKNOWN_PROTOCOL = -1;

	/**
	 * This define statuses of contact
	 */
	public static final int STATUS_OFFLINE = 100;
	/**
	 * Ordinary status codes run from 100 to 113, and 120 to 122 are used for history, message and
	 * connecting.
	 */
	public static final int STATUS_INVISIBLE_ALL = 101;
	public static final int STATUS_INVISIBLE = 102;
	public static final int STATUS_ONLINE = 103;
	public static final int STATUS_DND = 104;
	public static final int STATUS_OCCUPIED = 105;
	public static final int STATUS_NA = 106;
	public static final int STATUS_AWAY = 107;
	public static final int STATUS_ATJOB = 108;
	public static final int STATUS_EATING = 109;
	public static final int STATUS_ATHOME = 110;
	public static final int STATUS_DEPRESSION = 111;
	public static final int STATUS_EVIL = 112;
	public static final int STATUS_FREE4CHAT = 113;
	public static final int STATUS_HISTORY = 120;
	public static final int STATUS_MESSAGE = 121;
	public static final int STATUS_CONNECTING = 122;
	/**
	 * The typing codes take the same values as STATUS_HISTORY and STATUS_MESSAGE, so a switch or
	 * comparison on a single int cannot tell these pairs apart.
	 */
	public static final int MSG_TYPING_START = 120;
	public static final int MSG_TYPING_END = 121;

	/**
	 * Constants for menu items
	 */
	public static final int MENU_DISPLAY_CONTACTS_SHOW = 300;
	public static final int MENU_DISPLAY_CONTACTS_HIDE = 301;
	public static final int MENU_USER_INFO = 302;
	public static final int MENU_SOUND_ON = 303;
	public static final int MENU_SOUND_OFF = 304;
	public static final int MENU_SETTINGS = 305;
	public static final int MENU_ADD_CONTACT = 306;
	public static final int MENU_REGISTRATION = 307;
	public static final int MENU_EXIT_FROM_XLIVE = 308;
	public static final int MENU_MAIN_WINDOW = 309;

	/**
	 * Defines constants for context menu
	 */
	public static final int RENAME_METACONTACT = 50;
	public static final int RENAME_PROTOCOL_CONTACT = 51;
	public static final int RENAME_CONTACTS = 52;
	public static final int DELETE_METACONTACT = 53;
	public static final int DELETE_PROTOCOL_CONTACT = 54;
	public static final int DELETE_CONTACTS = 55;

	/**
	 * constants for ring
	 */
	public static final int SND_INCOME_MESSAGE = 600;
	/**
	 * SND_OUTCOME_MESSAGE is the one sound type for which playNotify never vibrates.
	 */
	public static final int SND_OUTCOME_MESSAGE = 601;
	public static final int SND_SERVICE_MESSAGE = 602;

	/**
	 * Counter behind getId; it is the only field this class writes.
	 */
	static int id_view = 3453;

	/**
	 * Picker order for user statuses, holding 14 entries read by getNumUserStatus and
	 * getUserStatusAt; EATING is listed before ATJOB, unlike their numeric order.
	 */
	private static int[] listUserStatus = new int[] { STATUS_OFFLINE, STATUS_INVISIBLE_ALL, STATUS_INVISIBLE, STATUS_ONLINE, STATUS_DND, STATUS_OCCUPIED,
			STATUS_NA, STATUS_AWAY, STATUS_EATING, STATUS_ATJOB, STATUS_ATHOME, STATUS_DEPRESSION, STATUS_EVIL, STATUS_FREE4CHAT };
	/**
	 * Picker order for extended statuses: 36 entries, from 140 up to 175.
	 */
	private static int[] listAdvStatus = new int[] { 140, 141, 142, 143, 144, 145,
			146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159,
		 	160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175 };

	/**
	 * These visibility codes are declared out of numeric order; their values run from 1 to 5.
	 */
	public static final int INVIS_FOR_ALL = 2;

	public static final int VISIBLE_FOR_ALL = 1;

	public static final int VISIBLE_FOR_CONTACTLIST = 5;

	public static final int VISIBLE_ONLY_VIS_LIST = 3;

	public static final int VISIBLE_EXCEPT_INVIS_LIST = 4;

	/**
	 * Notification id shared by every notification helper below, so only one such entry is shown
	 * at a time.
	 */
	public static final int XLIVE = 123456;

	/**
	 * Return new id for create new view
	 * 
	 * @return id
	 */
	public static int getId() {
		// Returns the current value and then increments it, so the first call gives 3453 and the
		// next gives 3454. The counter starts over at 3453 in each new process.
		return id_view++;
	}

	/**
	 * Function for return number status depending of type service
	 * 
	 * @param type
	 *            type of service; 1 (XMPP) offers only two statuses
	 * @return
	 */
	public static int getNumUserStatus(int type) {
		int res = 0;
		switch (type) {
		// XMPP is offered offline and online only, matching the two indexes that getUserStatusAt
		// maps for it.
		case XMPP_SERVICE:
			res = 2;
			break;
		default:
			// Every other type, unknown ones included, gets all 14 entries.
			res = listUserStatus.length;
		}
		return res;
	}

	/**
	 * Return status with number i;
	 * 
	 * @param type
	 * @param i
	 * @return
	 */
	public static int getUserStatusAt(int type, int i) {
		int res = STATUS_OFFLINE;
		switch (type) {
		case XMPP_SERVICE:
			// For XMPP, index 0 gives STATUS_OFFLINE and any other index, even one out of range,
			// gives STATUS_ONLINE, which is slot 3 of listUserStatus.
			if (i == 0)
				res = listUserStatus[0];
			else
				res = listUserStatus[3];
			break;
		default:
			// Other types index the table directly, so i must lie in 0..13 or an
			// ArrayIndexOutOfBoundsException is thrown.
			res = listUserStatus[i];
		}
		return res;
	}

	/**
	 * Return lenght of list adv statuses
	 * 
	 * @return
	 */
	public static int getNumAdvStatus() {
		return listAdvStatus.length;
	}

	/**
	 * Return adv status with number i;
	 * 
	 * @param i
	 * @return
	 */
	public static int getAdvStatusAt(int i) {
		// i must lie in 0..35: index 0 gives 140 and index 35 gives 175.
		return listAdvStatus[i];
	}

	/**
	 * Returns status of online
	 * 
	 * @param status
	 * @return
	 */
	public static boolean isOnline(final int status) {
		// Every status except STATUS_OFFLINE counts as online, including invisible, connecting and
		// codes outside the status range.
		if (status != STATUS_OFFLINE)
			return true;
		else
			return false;

	}

	public static String genderToString(Context ctx, int gender) {
		String res;
		// 2 maps to the male string and 1 to the female string. Any other code yields an empty
		// string rather than null, so callers can display the result directly.
		switch (gender) {
		case 2:
			res = ctx.getString(R.string.male);
			break;
		case 1:
			res = ctx.getString(R.string.female);
			break;
		default:
			res = new String();
		}
		return res;
	}

	/**
	 * Notify message with a toast
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void notify(final Context ctx, final String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Notify error
	 * 
	 * @param context
	 * @param msg
	 * @param ex
	 */
	public static void notifyErr(Context context, String msg,
			final XException ex) {
		// The log tag is the message followed by a colon, and the toast adds the exception text
		// after that colon. ex must not be null, because its toString is called.
		StringBuilder s = new StringBuilder();
		s.append(msg);
		s.append(":");
		android.util.Log.e(s.toString(), ex.toString());
		s.append(ex.toString());
		Toast.makeText(context, s.toString(), Toast.LENGTH_LONG).show();
	}

	public static void vibroNotify(Context context, final int millis) {
		Vibrator vibra = (Vibrator) context
				.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// The duration is passed straight through in milliseconds; this vibrates regardless of
		// ringer mode and Settings.
		vibra.vibrate(millis);
	}

	public static void playNotify(Context context, final int type) {
		// Mode 3000 plays a sound and then vibrates, 3001 only vibrates, and any other mode does
		// nothing.
		switch (Settings.NOTIFY_MODE) {
		case 3000:
			AudioManager am = (AudioManager) context
					.getSystemService(android.content.Context.AUDIO_SERVICE);
			// VOLUME_SOUND is treated as a percentage, so 75 becomes 0.75 for both channels;
			// dividing by 100.0 keeps the fraction.
			float volume = (float) (Settings.VOLUME_SOUND / 100.0);
			// Only the normal ringer mode lies above RINGER_MODE_VIBRATE, so silent or vibrate
			// mode skips the sound and goes straight on to the vibration step.
			if (am.getRingerMode() > AudioManager.RINGER_MODE_VIBRATE) {
				MediaPlayer mp = null;
				// A user-chosen sound URI takes precedence over the bundled resource. When neither
				// is set, the method returns here and skips the vibration as well.
				if (!ResourceManager.getSound(type).equals("")) {
					mp = MediaPlayer.create(context, Uri.parse(ResourceManager
							.getSound(type)));

				} else if (ResourceManager.getResSound(type) != -1) {
					mp = MediaPlayer.create(context, ResourceManager
							.getResSound(type));
				} else {
					return;
				}
				// create gives null when the sound cannot be opened; the vibration below still runs.
				if (mp != null) {
					// The player releases itself when playback ends, so no other code has to hold
					// or free it.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
					mp.setVolume(volume, volume);
					mp.start();
				}
			}
			// falls through: sound mode vibrates as well
		case 3001:
			// Sent messages never vibrate, in either mode.
			if (type != Utils.SND_OUTCOME_MESSAGE) {
				Vibrator vibra = (Vibrator) context
						.getSystemService(android.content.Context.VIBRATOR_SERVICE);
				vibra.vibrate(400);
			}
			break;
		default:
			break;

		}
	}

	public static void showNotifyMessage2(Context ctx, int icon, final int id,
			String s) {
		Vibrator vibra = null;
		AudioManager am = (AudioManager) ctx
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Vibrates for 500 ms only when the ringer is not silent and the vibration setting is on;
		// no sound is played here.
		if (am.getRingerMode() > AudioManager.RINGER_MODE_SILENT) {
			if (Settings.IS_VIBRO_ON) {
				vibra = (Vibrator) ctx
						.getSystemService(android.content.Context.VIBRATOR_SERVICE);
				vibra.vibrate(500);
			}
		}

		Intent intent = new Intent(ctx, ChatWindowActivity.class);
		// The Id extra tells ChatWindowActivity which chat to open. The id argument is used only
		// here, never as the notification id.
		intent.putExtra("Id", id);
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(ctx.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, null, System
				.currentTimeMillis());
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
		// newest Id extra is the one delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(ctx, "ICQLive", s, contentIntent);
		// FLAG_NO_CLEAR stops the user from swiping the entry away; closeNotifyIcon removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.tickerText = s;
		notification.defaults = Notification.DEFAULT_LIGHTS;

		// Posting under XLIVE replaces any message, error or icon notification already shown by
		// these helpers.
		nm.notify(XLIVE, notification);
	}

	public static void showNotifyError2(Context ctx, int icon, String s) {
		android.util.Log.d("showNotifyError", s);
		Vibrator vibra = null;
		AudioManager am = (AudioManager) ctx
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Uses the same vibration rule as showNotifyMessage2.
		if (am.getRingerMode() > AudioManager.RINGER_MODE_SILENT) {
			if (Settings.IS_VIBRO_ON) {
				vibra = (Vibrator) ctx
						.getSystemService(android.content.Context.VIBRATOR_SERVICE);
				vibra.vibrate(500);
			}
		}
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(ctx.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, null, System
				.currentTimeMillis());
		// Tapping the entry opens the Messenger activity, not a chat window.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, Messenger.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification
				.setLatestEventInfo(ctx, "ICQLive", s, contentIntent);
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.tickerText = s;
		nm.notify(XLIVE, notification);

	}

	public static void showNotifyIconText(Context ctx, int icon, String s) {

		// Posts a quiet entry with no vibration, ticker text or lights, unlike the two helpers
		// above.
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(ctx.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, null, System
				.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, Messenger.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(ctx, "ICQLive", s, contentIntent);
		notification.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(XLIVE, notification);

	}

	public static void closeNotifyIcon(Context ctx) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(ctx.NOTIFICATION_SERVICE);
		// Cancels the shared XLIVE entry and then every other notification posted by this app.
		nm.cancel(XLIVE);
		nm.cancelAll();
	}

	public static String makeTwo(final int time) {
		// Pads to two digits for time display: 5 gives "05" and 12 gives "12". Any value below 10,
		// negatives included, gets the leading zero.
		if (time < 10)
			return "0" + String.valueOf(time);

		else
			return String.valueOf(time);
	}

	public static long getTime() {
		// Milliseconds since the epoch for the current moment.
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Function for creating wallpaper to main
	 * 
	 * @param ctx
	 * @param path
	 * @return
	 */
	static public Drawable createWallpaperFromPath(final Context ctx,
			String path) {
		WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Width and height are read from the default display at call time, so the wallpaper
		// follows the current orientation.
		int height = display.getHeight();
		int width = display.getWidth();
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.outHeight = height;
		bo.outWidth = width;
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// A missing or non-image file gives no wallpaper.
		if (bmp == null) {
			return null;
		}
		// Scaling to exactly width by height stretches the image without keeping its aspect ratio;
		// for example, 1000x500 on a 480x800 display becomes 480x800.
		bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
		BitmapDrawable bm = new BitmapDrawable(ctx.getResources(), bmp);
		Canvas can = new Canvas(bmp);
		bm.draw(can);

		return bm;

	}

	public static void setTheme2(final Dialog dialog) {
	}

	public static void setThemeWithoutBackground(final Activity a) {
		// The three known themes each get a solid window background in
		// ColorScheme.COLOR_BACKGROUND; any other theme value leaves the window unchanged.
		if (Settings.CURRENT_THEME == Settings.ANDROID_LIGHT_THEME) {
			int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
			// A 1x1 bitmap of the color is drawn by the BitmapDrawable across the whole window.
			BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(bck_color,
					1, 1, Bitmap.Config.ARGB_8888));
			a.getWindow().setBackgroundDrawable(bm);

		} else if (Settings.CURRENT_THEME == Settings.STANDART_THEME) {
			int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
			BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(bck_color,
					1, 1, Bitmap.Config.ARGB_8888));
			a.getWindow().setBackgroundDrawable(bm);

		} else if (Settings.CURRENT_THEME == Settings.X19SOFT_THEME) {
			int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
			BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(bck_color,
					1, 1, Bitmap.Config.ARGB_8888));
			a.getWindow().setBackgroundDrawable(bm);

		}
	}

	public static void setTheme2(final Activity a) {
		// Unlike setThemeWithoutBackground, a non-null BACKGROUND_PATH makes each theme use the
		// shared Settings.Background drawable. The solid color is used only when no path is set.
		if (Settings.CURRENT_THEME == Settings.ANDROID_LIGHT_THEME) {
			if (Settings.BACKGROUND_PATH != null) {
				// Settings.Background is applied as it stands; this method does not build it.
				a.getWindow().setBackgroundDrawable(Settings.Background);
			} else {
				int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
				BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(
						bck_color, 1, 1, Bitmap.Config.ARGB_8888));
				a.getWindow().setBackgroundDrawable(bm);
			}

		} else if (Settings.CURRENT_THEME == Settings.STANDART_THEME) {
			if (Settings.BACKGROUND_PATH != null) {
				a.getWindow().setBackgroundDrawable(Settings.Background);
			} else {
				int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
				BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(
						bck_color, 1, 1, Bitmap.Config.ARGB_8888));
				a.getWindow().setBackgroundDrawable(bm);
			}

		} else if (Settings.CURRENT_THEME == Settings.X19SOFT_THEME) {
			if (Settings.BACKGROUND_PATH != null) {
				a.getWindow().setBackgroundDrawable(Settings.Background);
			} else {
				int[] bck_color = new int[] { ColorScheme.COLOR_BACKGROUND };
				BitmapDrawable bm = new BitmapDrawable(Bitmap.createBitmap(
						bck_color, 1, 1, Bitmap.Config.ARGB_8888));
				a.getWindow().setBackgroundDrawable(bm);
			}

		}
	}

	public static SpannableString parseTextForSmiles(final Context context,
			final String text) {
		SpannableString out = new SpannableString(text);
		// Matching runs on an upper-cased copy while spans are set on the original text. A smile
		// therefore matches regardless of case only if its string is itself in upper case.
		String s = text.toUpperCase();

		int start = 0;
		// Each smile is searched on its own, so spans from different smiles may overlap.
		for (int i = 0; i < ResourceManager.getNumSmiles(); i++) {
			String str = ResourceManager.getStringSmile(i);
			start = 0;
			while (true) {
				// After each hit the search resumes just past it: in "hi :) :)", the smile ":)" is
				// found at 3 and then at 6.
				int out_start = s.indexOf(str, start);
				if (out_start != -1) {
					ImageSpan span = new ImageSpan(context, ResourceManager
							.getImageSmile(i));
					out.setSpan(span, out_start, out_start + str.length(), 0);
					start = out_start + str.length();
				} else
					break;

			}

		}

		return out;
	}

	public static int getWeightForStatus(int status) {

		// Lower weights mark more available states: MESSAGE 0, FREE4CHAT 1, ONLINE 2, and so on up
		// to INVISIBLE 12 and OFFLINE 20. Statuses with no case, such as INVISIBLE_ALL, HISTORY
		// and CONNECTING, keep 15, which places them between invisible and offline.
		int res = 15;
		switch (status) {
		case STATUS_ONLINE:
			res = 2;
			break;
		case Utils.STATUS_FREE4CHAT:
			res = 1;
			break;
		case Utils.STATUS_EVIL:
			res = 3;
			break;
		case Utils.STATUS_DEPRESSION:
			res = 4;
			break;
		case Utils.STATUS_ATHOME:
			res = 5;
			break;
		case Utils.STATUS_ATJOB:
			res = 6;
			break;
		case Utils.STATUS_EATING:
			res = 7;
			break;
		case Utils.STATUS_AWAY:
			res = 8;
			break;
		case Utils.STATUS_NA:
			res = 9;
			break;
		case Utils.STATUS_OCCUPIED:
			res = 10;
			break;
		case Utils.STATUS_DND:
			res = 11;
			break;
		case Utils.STATUS_INVISIBLE:
			res = 12;
			break;
		case Utils.STATUS_OFFLINE:
			res = 20;
			break;
		case Utils.STATUS_MESSAGE:
			res = 0;
			break;

		}
		return res;
	}

	public static int getWeightForAlpabetical(int status) {
		// There are three tiers only: MESSAGE 0, OFFLINE 20 and 10 for everything else, so all
		// other statuses tie with each other.
		int res = STATUS_ONLINE;
		switch (status) {
		case Utils.STATUS_OFFLINE:
			res = 20;
			break;
		case Utils.STATUS_MESSAGE:
			res = 0;
			break;
		default:
			res = 10;
		}

		return res;
	}

	/**
	 * Return weight of status for opimisation performance in sorting
	 * 
	 * @param status
	 * @return value of status
	 */
	public static int getWeight(final int status) {
		int res = 15;
		// SORT_MODE 4000 selects the three alphabetical tiers; any other mode uses the per-status
		// weights.
		if (Settings.SORT_MODE == 4000)
			res = getWeightForAlpabetical(status);
		else
			res = getWeightForStatus(status);

		return res;
	}

	/*
	 * 
	 * Convert Content Uri to Absolute Path
	 */

	public static String getRealPathFromURI(Activity context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, so the cursor is not closed
		// here.
		Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The URI must match at least one row; with an empty result, moveToFirst finds no row and
		// reading the column throws.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	static public String convertinputStreamToString(InputStream ists)
			throws IOException {
		// A null stream yields an empty string instead of an exception.
		if (ists != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader r1 = new BufferedReader(new InputStreamReader(ists,
						"UTF-8"));
				while ((line = r1.readLine()) != null) {
					// A "\n" is appended after every line, including the last, so "a\r\nb" becomes
					// "a\nb\n".
					sb.append(line).append("\n");
				}
			} finally {
				// The stream is closed even when reading fails, so the caller hands over the
				// stream by passing it in.
				ists.close();
			}
			return sb.toString();
		} else {
			return "";
		}

	}

	public static void writeStringOnSD(String sFileName, String sBody) {
		try {
			// Files go to an ICQLive folder at the root of external storage, which is created with
			// any missing parents on first use.
			File root = new File(Environment.getExternalStorageDirectory(),
					"ICQLive");
			if (!root.exists()) {
				root.mkdirs();
			}
			File file = new File(root, sFileName);
			// FileWriter without append overwrites any existing file of that name and writes in
			// the platform default charset.
			FileWriter writer = new FileWriter(file);
			try {
				writer.append(sBody);
				writer.flush();
			} finally {
				writer.close();
			}

		} catch (IOException e) {
			// Failures are only printed, so the caller is not told whether the write succeeded.
			e.printStackTrace();
		}
	}

	public static File[] loadListFiles(String dir_name) {
		// dir_name is relative to the external storage root; listFiles returns null when that path
		// is missing or is not a directory.
		File file = new File(Environment.getExternalStorageDirectory(), dir_name);
		return file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();

				int lastIndexOf = name.lastIndexOf(".");
				// The match is case-sensitive, so ".JSON" is skipped. A name with no dot is
				// compared whole, so a file named "json" is accepted.
				if (name.substring(lastIndexOf + 1).equals("json")) {
					return true;
				}
				return false;
			}
		});

	}

	/*
	 * This method resize bacground image and convert in to BitmapDrawable
	 * @param newWidth is final width
	 * @param newHeight is final height
	 * @param bdImage is image for resize
	 * @return BitmapDrawable
	 */

	public static BitmapDrawable resizeDrawable(final float newWidth,
			final float newHeight, final BitmapDrawable bdImage) {

		Bitmap bitmapOrig = bdImage.getBitmap();
		// resize
		int width = bitmapOrig.getWidth();
		int height = bitmapOrig.getHeight();

		// Separate factors per axis stretch the image to the exact size: resizing 200x100 to
		// 400x300 gives factors of 2.0 and 3.0.
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// With a matrix and filtering, createBitmap returns a new bitmap and leaves the original
		// as it was.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, width,
				height, matrix, true);
		return new BitmapDrawable(resizedBitmap);

	}

	/**
	 * Zooms a Bitmap in BitmapDrawable to a given scale size.
	 * 
	 * 
	 * @param scale
	 *            The factor to scale by.
	 * @param bdImage
	 *            The Bitmap to scale.
	 * @return The scaled Bitmap in BitmapDrawable.
	 */

	public static BitmapDrawable scaleDrawable(final float scale,
			final BitmapDrawable bdImage) {

		Bitmap bitmapOrig = bdImage.getBitmap();

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scale, scale);

		// One factor for both axes keeps the aspect ratio: a scale of 0.5 turns 200x100 into
		// 100x50.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, bitmapOrig
				.getWidth(), bitmapOrig.getHeight(), matrix, true);
		return new BitmapDrawable(resizedBitmap);

	}

	/**
	 * Returns current orientation for either API level 8+ and older
	 * 
	 * @return either Configuration.ORIENTATION_PORTRAIT or
	 *         Configuration.ORIENTATION_LANDSCAPE
	 */

	public static int getOrientation(final Context ctx,
			final Display display) {
		// From API 8 on, rotation 0 or 180 counts as portrait and 90 or 270 as landscape, whatever
		// the device's natural orientation. Build.VERSION.SDK is a string, so it is parsed before
		// the comparison.
		int orientation;
		// Below API level 8, getOrientation gives the rotation: 90 and 270 degrees are landscape,
		// 180 is portrait, and 0 falls back to the configuration and then to the display size.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			orientation = display.getOrientation();
			// Deprecated in API level 8
			if (orientation == 0) {
				Configuration conf = ctx.getResources().getConfiguration();
				// Only ORIENTATION_UNDEFINED goes on to the size check; any other configuration
				// value is returned as it is.
				orientation = conf.orientation;

				// No information available; decide from the display size,
				// a square display counts as portrait.
				if (orientation == Configuration.ORIENTATION_UNDEFINED) {
					if (display.getWidth() == display.getHeight()) {
						orientation = Configuration.ORIENTATION_PORTRAIT;
					} else {
						if (display.getWidth() < display.getHeight()) {
							orientation = Configuration.ORIENTATION_PORTRAIT;
						} else {
							orientation = Configuration.ORIENTATION_LANDSCAPE;
						}
					}
				}
			} else {
				orientation = orientation == Surface.ROTATION_180 ? Configuration.ORIENTATION_PORTRAIT
						: Configuration.ORIENTATION_LANDSCAPE;
			}
		} else {
			// Since API Level 8
			if (display.getRotation() == Surface.ROTATION_0
					|| display.getRotation() == Surface.ROTATION_180)
				orientation = Configuration.ORIENTATION_PORTRAIT;
			else
				orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation;

	}

	/**
	 * Builds an int from four bytes, each taken with an offset of 128
	 */
	public static int toInt(byte[] bytes) {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			// Each byte is shifted up by 128 into 0..255 and the four are packed big-endian:
			// {-128,-128,-128,-127} gives 0,0,0,1 and so 1. At least four entries are needed, and
			// only the first four are read. A first byte of 0 or more sets the sign bit and gives
			// a negative result.
			ret = (ret << 8) + 128 + bytes[i];
		}
		return ret;
	}

	/**
	 * Enum for current activity
	 */
	public enum MessengerState {
		CONNECTING, STATUS, MESSAGE, ERROR
	}

	/**
	 * Define Authorization status between contacts
	 */
	public enum Authorization {
		AUTH, NEEDAUTH
	}

	/**
	 * Define statuses contact in list
	 */
	public enum VisibleStatus {
		/**
		 * These ordinals are 0 for visible, 1 for invisible and 2 for not in list. The CONTACT_*
		 * int codes above use 0 for not in list and 2 for visible, so ordinal() cannot stand in
		 * for those codes.
		 */
		CONTACT_IN_VISIBLE_LIST, CONTACT_IN_INVISIBLE_LIST, CONTACT_NOT_IN_LIST
	}

	/**
	 * Define direction of message.
	 */
	public enum DirectionMessage {
		/**
		 * Income message
		 */
		INCOME,
		/**
		 * Outcome message
		 */
		OUTCOME
	}

	/**
	 * Define readed or not readed status message
	 */
	public enum StatusMessage {
		/**
		 * Message was readed
		 */
		READED,
		/**
		 * Message was not readed
		 */
		NOT_READED
	}
}
