/*
 * Shared static helpers and constants for the messenger UI. It holds the int codes for menus,
 * sounds, protocols, contact statuses and X-statuses, and other classes pass these around. Its
 * methods map those codes to behaviour: online checks, a sort weight, sounds, toasts and
 * status-bar notifications. It also applies the current theme and background from Settings, builds
 * a wallpaper and inserts smiley images into text. The sound and smiley helpers read from
 * ResourceManager, and the theme and alert helpers read static fields of Settings. So those fields
 * must be filled before these helpers are called.
 */
package x19.xlive.messenger;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.XException;
import x19.xlive.messenger.settings.Settings;

public class Utils {
	//Menu items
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
	
	public static final int SND_INCOME_MESSAGE = 600;		//Message - incoming
	public static final int SND_OUTCOME_MESSAGE = 601;		//Message - outcoming
	public static final int SND_SERVICE_MESSAGE = 602;		//Message - service;
	
	//Rename
	public static final int RENAME_METACONTACT = 50;
	public static final int RENAME_PROTOCOL_CONTACT = 51;
	public static final int RENAME_CONTACTS = 52;
	
	//Delete
	public static final int DELETE_METACONTACT = 53;
	public static final int DELETE_PROTOCOL_CONTACT = 54;
	public static final int DELETE_CONTACTS = 55;
	
	//Resourses
	public static final int XLIVE = 123456;
	
	//Temp User list
	public static final String TEMP_LIST = "Not in list";
	/**
	 * Used as a status code for a temporary contact that is absent from the contact list, paired
	 * with the TEMP_LIST group name.
	 */
	public static final int NOT_IN_LIST = 999; 			//Temp contact not in contactlist
	
	//Protocols ID
	public static final int UNKNOWN_PROTOCOL = -1;
	public static final int ICQ_PROTOCOL = 0;
	public static final int MSN_PROTOCOL = 1;
	public static final int JABBER_PROTOCOL = 2;
	public static final int YAHOO_PROTOCOL = 3;
	/**
	 * The value 4 is not assigned to any protocol here.
	 */
	public static final int GTALK_PROTOCOL = 5;
	
	//Contacts statuses
	public final static int CONTACT_X_NOCHANGE = -1;
	public final static int CONTACT_OFFLINE = 100;
	public final static int CONTACT_ONLINE = 101;
	public final static int CONTACT_INVISIBLE= 102;
	public final static int CONTACT_INVISIBLE_ALL= 103;
	public final static int CONTACT_DND = 104;
	public final static int CONTACT_OCCUPIED = 105;
	public final static int CONTACT_NA = 106;
	public final static int CONTACT_AWAY = 107;
	public final static int CONTACT_ATJOB = 108;
	public final static int CONTACT_EATING = 109;
	public final static int CONTACT_ATHOME = 110;
	public final static int CONTACT_DEPRESSION = 111;
	public final static int CONTACT_EVIL = 112;
	public final static int CONTACT_FREE4CHAT = 113;
	public final static int CONTACT_MESSAGE = 121;
	public final static int CONTACT_HISTORY = 120;
	
	//X-status
	public final static int CONTACT_X_NONE = 140;
	public final static int CONTACT_X_THINKING = 141;
	public final static int CONTACT_X_WORK = 142;
	public final static int CONTACT_X_FOLDER = 143;
	public final static int CONTACT_X_TYPEWRITER = 144;
	public final static int CONTACT_X_QUESTION = 145;
	public final static int CONTACT_X_EVIL = 146;
	public final static int CONTACT_X_FOOD = 147;
	public final static int CONTACT_X_CINEMA = 148;
	public final static int CONTACT_X_ILL = 149;
	public final static int CONTACT_X_REST = 150;
	public final static int CONTACT_X_GEOMETRY = 151;
	public final static int CONTACT_X_DUCK = 152;
	public final static int CONTACT_X_TV = 153;
	public final static int CONTACT_X_GREEN = 154;
	public final static int CONTACT_X_SLEEP = 155;
	public final static int CONTACT_X_DEVICE = 156;
	public final static int CONTACT_X_HEART = 157;
	public final static int CONTACT_X_TIRED = 158;
	public final static int CONTACT_X_TWO = 159;
	public final static int CONTACT_X_PHONE = 160;
	public final static int CONTACT_X_BOAT = 161;
	public final static int CONTACT_X_CELLPHONE = 162;
	public final static int CONTACT_X_GOOGLE = 163;
	public final static int CONTACT_X_PARTY = 164;
	public final static int CONTACT_X_CUP = 165;
	public final static int CONTACT_X_JOYSTICK = 166;
	public final static int CONTACT_X_DOG = 167;
	public final static int CONTACT_X_ZZZ = 168;
	public final static int CONTACT_X_PINKHEART = 169;
	public final static int CONTACT_X_BEER = 170;
	public final static int CONTACT_X_MUSIC = 171;
	public final static int CONTACT_X_STUDYING = 172;
	public final static int CONTACT_X_WORKMAN = 173;
	public final static int CONTACT_X_TOILET = 174;
	public final static int CONTACT_X_BOOK = 175;

	
	//Authorization
	public enum Authorization {AUTH, NEEDAUTH};
	
	//Direction for messages
	public enum DirectionMessage {INCOME, OUTCOME};
	
	//Status messages
	public enum StatusMessage {READED, NOT_READED};
	
	/**
	 * A public mutable flag, so any class can switch it at run time.
	 */
	public static boolean DEBUG = true;
	
	//Visible status
	public static final int CONTACT_IN_INVISIBLE_LIST = 1;
	public static final int CONTACT_IN_VISIBLE_LIST = 2;
	public static final int CONTACT_NOT_IN_LIST = 0;
	
	//Visible privacy status
	public static final int VISIBLE_FOR_ALL = 1;
	public static final int INVIS_FOR_ALL = 2;
	public static final int VISIBLE_ONLY_VIS_LIST = 3;
	public static final int VISIBLE_EXCEPT_INVIS_LIST = 4;
	public static final int VISIBLE_FOR_CONTACTLIST = 5;
	
	/**
	 * Carries the same three cases as the CONTACT_*_LIST int constants above, whose values run
	 * from 0 to 2.
	 */
	public enum VisibleStatus {CONTACT_IN_VISIBLE_LIST, CONTACT_IN_INVISIBLE_LIST, CONTACT_NOT_IN_LIST};
	
	
	/**
	 * Next view id to hand out. Being static, it counts across every caller in the process.
	 */
	static int id_view = 3453;
	
	/**
	 * Returns the current value and then increments it, so the first call gives 3453, the next
	 * 3454, and so on.
	 */
	public static int getId () {
		return id_view++;
	}
	
	/**
	 * Check the status
	 * @param status - current status of contact
	 * @return true (if online) or false 
	 */
	public static boolean isOnline(int status) {
		// Every code other than CONTACT_OFFLINE counts as online, including CONTACT_INVISIBLE,
		// X-status codes and -1.
		if (status == CONTACT_OFFLINE) {
			return false;
		} else {
			return true;
		}	
	}
	
	public static String genderToString(Context context, int gender) {
		String str = new String();
		// Gender 1 maps to female and 2 to male. Any other value returns the empty string.
		switch(gender){
			case 1:
				str = context.getString(R.string.female);
				break;
			case 2:
				str = context.getString(R.string.male);
				break;
		}
		
		return str;
	}
	
	public static void playSound(Context context, int type) {
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Settings holds the volume as a percentage, for example 50 becomes 0.5 for both channels.
		float volume = (float) Settings.VOLUME_SOUND / 100;
		
		// Only RINGER_MODE_NORMAL is above RINGER_MODE_VIBRATE, so nothing plays in silent or
		// vibrate mode.
		if (mgr.getRingerMode() > AudioManager.RINGER_MODE_VIBRATE) {
			MediaPlayer player;
			// A non-empty user-chosen sound URI takes priority over the bundled raw resource. A
			// resource id of -1 means no sound for this type.
			if (!ResourceManager.getSound(type).equals("")) {
				player = MediaPlayer.create(context, Uri.parse(ResourceManager.getSound(type))); 
			} else {
				if (ResourceManager.getResSound(type) == -1) {
					return;
				}
				player = MediaPlayer.create(context, ResourceManager.getResSound(type));
			}
			// create gives null when the sound cannot be opened, e.g. a deleted user file.
			if (player == null) {
				return;
			}
			// Each call creates its own player, and releasing it on completion frees it after it
			// finishes playing.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.setVolume(volume, volume);
			player.start();
		}
	}
	
	/**
	 * Show the notification
	 * @param context - global Context
	 * @param text - text for notification
	 */
	public static void notify(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Show the notification of exception
	 * @param context - global Context
	 * @param from - name of method
	 * @param e - exception to show
	 */
	public static void notifyErr(Context context, String from, XException e) 
	{
		// The tag is the caller's method name plus a colon, and the same text is shown in the
		// toast.
		Log.e(from + ":", e.toString());
		Toast.makeText(context, from + ":" + e.toString(), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Show message and send to status bar
	 * @param context - global Context
	 * @param resImg - resourses ID for notification's image
	 * @param idContact - id of sender
	 * @param message - text of message
	 */
	public static void showNotifyMessage(Context context, int resImg, int idContact, String message) 
	{
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Vibration happens in both vibrate and normal ringer modes, but only when the vibro
		// setting is on. It lasts 500 ms.
		if((mgr.getRingerMode() > AudioManager.RINGER_MODE_SILENT) && Settings.IS_VIBRO_ON) 
		{
			Vibrator mVibrator;
			mVibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
			mVibrator.vibrate( 500 );
		}
		
		Intent intent = new Intent(context, ChatWindowActivity.class);
		// The chat screen reads the sender's contact id from the "Id" extra.
		intent.putExtra("Id", idContact);
		
		NotificationManager mNotificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		Notification notification = new Notification(resImg, null, System.currentTimeMillis());
	
		// NEW_TASK is needed because the context may not be an Activity. FLAG_CANCEL_CURRENT
		// replaces the earlier pending intent with request code 0, so the tap opens the latest
		// sender rather than a stale Id.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		notification.setLatestEventInfo(context, "ICQLive", message, contentIntent);
		// FLAG_NO_CLEAR keeps the entry through "clear all", so only closeNotify removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.tickerText = message;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		// XLIVE is the id of every notification here, so message, error and service notifications
		// replace one another, and closeNotify with XLIVE removes any of them.
		mNotificationManager.notify(XLIVE , notification);
	}
	
	/**
	 * Show the error message in status bar
	 * @param context
	 * @param resImg
	 * @param message
	 */
	public static void showNotifyError(Context context, int resImg, String message) 
	{
		Log.d("showNotifyError", message);
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		if((mgr.getRingerMode() > AudioManager.RINGER_MODE_SILENT) && Settings.IS_VIBRO_ON) 
		{
			Vibrator mVibrator;
			mVibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
			mVibrator.vibrate( 500 );
		}
		
		NotificationManager mNotificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		Notification notification = new Notification(resImg, null, System.currentTimeMillis());
	
		// Tapping an error opens the main Messenger screen rather than a chat.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Messenger.class), Intent.FLAG_ACTIVITY_NEW_TASK);
	
		notification.setLatestEventInfo(context, "ICQLive", message, contentIntent);
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.tickerText = message;
		
		mNotificationManager.notify(XLIVE , notification);
	}
	
	/**
	 * Show a service notification in status bar
	 * @param context
	 * @param resImg
	 * @param message
	 */
	public static void showNotifyServiceImg(Context context, int resImg, String message) 
	{
		// Unlike the message and error variants, this one does not vibrate, flash lights or show
		// ticker text.
		NotificationManager mNotificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		Notification notification = new Notification(resImg, null, System.currentTimeMillis());
	
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Messenger.class), Intent.FLAG_ACTIVITY_NEW_TASK);
	
		notification.setLatestEventInfo(context, "ICQLive", message, contentIntent);
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		mNotificationManager.notify(XLIVE , notification);
	}
	
	/**
	 * Close notification
	 * @param context - a global Context
	 * @param id - a id of notification
	 */
	public static void closeNotify(Context context, int id) {
		NotificationManager mNotificationManager = 
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Pass XLIVE to remove whichever notification these helpers last posted.
		mNotificationManager.cancel(id);
	}
	
	public static String makeTwo(int value) {
		String val;
		// Pads to two digits for time display: 5 becomes "05" and 12 stays "12".
		if (value < 10) {
			val = "0" + String.valueOf(value);
		} else {
			val = String.valueOf(value);
		}
		
		return val;
	}
	
	/**
	 * Get the current time
	 * @return time in milliseconds
	 */
	public static long getTime() {
		// Wall-clock time in epoch milliseconds, the same base as the notification timestamps.
		return Calendar.getInstance().getTimeInMillis();
	}
	
    public static Drawable createWallpaperFromPath(Context context, String path) {
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		 
		BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.outHeight = height;
    	opts.outWidth = width;
    	
    	// The options object is not passed here, so the file decodes at its full size.
    	Bitmap bitmap = BitmapFactory.decodeFile(path);
    	// A missing or non-image file gives no wallpaper.
    	if (bitmap == null) {
    		return null;
    	}
    	// Stretches to the exact display size without keeping the aspect ratio. For example, an
    	// 800×600 photo on a 480×800 portrait screen is squeezed wide and stretched tall.
    	Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 
													     width, height, true);
    	
    	BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resizedBitmap);
    	Canvas canvas = new Canvas(resizedBitmap);
    	drawable.draw(canvas);
    	return drawable;
    }
	
	public static void setThemeWithoutBackground(Activity activity) {
		// Android applies a theme only to views inflated after it is set, so callers need to run
		// this before setContentView.
		activity.setTheme(Settings.CURRENT_THEME);
		
		if (Settings.CURRENT_THEME == Settings.ANDROID_LIGHT_THEME) {
				int[] b = new int[1];
				b[0] = Settings.BACKGROUND_COLOR;
				// A 1×1 bitmap of the settings colour, stretched over the window, gives a solid
				// background. Theme values other than the three checked get only the theme.
				BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
				activity.getWindow().setBackgroundDrawable(dr);
		} else if (Settings.CURRENT_THEME == Settings.STANDART_THEME) {
				int[] b = new int[1];
				b[0] = Settings.BACKGROUND_COLOR;
				BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
				activity.getWindow().setBackgroundDrawable(dr);
		} else if (Settings.CURRENT_THEME == Settings.X19SOFT_THEME) {
				int[] b = new int[1];
				b[0] = Settings.BACKGROUND_COLOR;
				BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
				activity.getWindow().setBackgroundDrawable(dr);
		}
	}
	
	public static void setTheme(Activity activity) {
		activity.setTheme(Settings.CURRENT_THEME);
		
		if (Settings.CURRENT_THEME == Settings.ANDROID_LIGHT_THEME) {
				// A non-null path means Settings.Background already holds the prepared wallpaper
				// drawable. Otherwise the solid colour is used, as in setThemeWithoutBackground.
				if (Settings.BACKGROUND_PATH != null) {
					activity.getWindow().setBackgroundDrawable(Settings.Background);
				} else {
					int[] b = new int[1];
					b[0] = Settings.BACKGROUND_COLOR;
					BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
					activity.getWindow().setBackgroundDrawable(dr);
				}
		} else if (Settings.CURRENT_THEME == Settings.STANDART_THEME) {
				if (Settings.BACKGROUND_PATH != null) {
					activity.getWindow().setBackgroundDrawable(Settings.Background);
				} else {
					int[] b = new int[1];
					b[0] = Settings.BACKGROUND_COLOR;
					BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
					activity.getWindow().setBackgroundDrawable(dr);
				}
		} else if (Settings.CURRENT_THEME == Settings.X19SOFT_THEME) {
				if (Settings.BACKGROUND_PATH != null) {
					activity.getWindow().setBackgroundDrawable(Settings.Background);
				} else {
					int[] b = new int[1];
					b[0] = Settings.BACKGROUND_COLOR;
					BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Bitmap.Config.ARGB_8888)); 				       		
					activity.getWindow().setBackgroundDrawable(dr);
				}
		}
	}
	
	public static SpannableString parseTextForSmiles(Context context, String text) {
		SpannableString textWithSmiles = new SpannableString(text);
		// Matching runs on an uppercase copy, so only smiley codes stored in uppercase can match.
		// Spans are then set at the same indices in the original text.
		String str = text.toUpperCase();
		
		String smile = new String();
		
		// Smileys are checked one code at a time over the whole text. A later code that overlaps
		// an earlier match still gets its own span.
		for (int i=0; i<ResourceManager.getNumSmiles(); i++) {
			smile = ResourceManager.getStringSmile(i);
			int j = 0;
			
			while (true) {
				j = str.indexOf(smile, j);
				if (j == -1) {
					break;
				} else {
					ImageSpan span = new ImageSpan(context, ResourceManager.getImageSmile(i));
				
					textWithSmiles.setSpan(span, j, 
										   j+smile.length(),
										   0);
					// Searching resumes after the match, so for a code ":)" the text ":):)" gets
					// two spans, at 0 and 2.
					j = j + smile.length();
				}
			} 
		}
		
		return textWithSmiles;
	}
	
	public static void setTheme(Dialog dialog) {
		// Only the dialog's context is themed; no window background is set here.
		dialog.getContext().setTheme(Settings.CURRENT_THEME);
	}
	
	public static int getWeight(int status) {
		
		// A lower weight marks a contact higher in priority: a pending message is 0, free-for-chat
		// is 1, online is 2 and offline is 20. Any status not listed, such as an X-status, gets
		// 15.
		int weight = 15;
		
		switch (status) {
			case CONTACT_MESSAGE: 
				weight = 0; 
				break;
			case CONTACT_ONLINE:
				weight = 2;
				break;
			case CONTACT_OFFLINE: 
				weight = 20; 
				break;
			case CONTACT_INVISIBLE: 
				weight = 12; 
				break;
			case CONTACT_DND: 
				weight = 11; 
				break;
			case CONTACT_OCCUPIED: 
				weight = 10; 
				break;
			case CONTACT_NA: 
				weight = 9; 
				break;
			case CONTACT_AWAY: 
				weight = 8; 
				break;
			case CONTACT_EATING: 
				weight = 7; 
				break;
			case CONTACT_ATJOB: 
				weight = 6; 
				break;
			case CONTACT_ATHOME: 
				weight = 5; 
				break;
			case CONTACT_DEPRESSION: 
				weight = 4; 
				break;
			case CONTACT_EVIL: 
				weight = 3; 
				break;
			case CONTACT_FREE4CHAT: 
				weight = 1; 
				break;
		}
		
		return weight;
	}
	
	public static String getRealPathFromURI(Activity activity, Uri contentUri)
	{
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
	    Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    // Returns the file path stored in the media DATA column of the first row.
	    return cursor.getString(column_index);
	}
}
