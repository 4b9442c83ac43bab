/*
 * Translates numeric presence codes into the icons and labels shown for contacts and status
 * pickers. Plain statuses 100 to 113 index the parallel imageUserStatus and resStringUserStatus
 * tables. Extended statuses 140 to 175 index imageXStatus, whose labels sit at the same index in
 * listTextStatus. The count and At methods let a picker walk the tables by position, while the
 * code-based methods switch on a protocol value and fall back to the first entry for unknown
 * codes. All state is static and is filled once, when the class initialises.
 */
package x19.xlive.messenger;

import android.content.Context;
import android.graphics.drawable.Drawable;

import x19.xlive.R;
import x19.xlive.messenger.settings.Resource;

public class DataXLive {

	/**
	 * Fourteen status icons, ordered to match resStringUserStatus entry for entry; index 0 is
	 * offline and is the fallback for unknown codes. The references are read from Resource when
	 * this class initialises, so later assignments to those Resource fields are not seen here.
	 */
	private static Drawable imageUserStatus[] = {
			Resource.DRAWABLE_XL_OFFLINE, Resource.DRAWABLE_XL_INVISIBLE_ALL, Resource.DRAWABLE_XL_INVISIBLE,
			Resource.DRAWABLE_XL_ONLINE,  Resource.DRAWABLE_XL_DND, Resource.DRAWABLE_XL_OCCUPIED, Resource.DRAWABLE_XL_NA, Resource.DRAWABLE_XL_AWAY,
			Resource.DRAWABLE_XL_EATING, Resource.DRAWABLE_XL_WORK, Resource.DRAWABLE_XL_HOME, Resource.DRAWABLE_XL_DEPRESSION, Resource.DRAWABLE_XL_EVIL, Resource.DRAWABLE_XL_FREE4CHAT
	        };
	
	/**
	 * Label resource ids in the same order as imageUserStatus, so one index gives both an icon and
	 * its text; they are ids, turned into text only through a Context.
	 */
	private static int resStringUserStatus[] = {
			R.string.offline, R.string.invis_for_all, R.string.invisible,
			R.string.online, R.string.dnd, R.string.occupied, R.string.na, R.string.away,
			R.string.eating, R.string.at_Job, R.string.at_home, R.string.depression, R.string.evil, R.string.free4chat
	};
		
	/**
	 * Thirty-six extended-status icons; entry i belongs to code 140 + i, so code 175 is the last
	 * (index 35) and index 0 is the 'none' entry.
	 */
	private static Drawable imageXStatus[] = {
		Resource.DRAWABLE_X_NONE, Resource.DRAWABLE_X_THINKING, Resource.DRAWABLE_X_WORK, Resource.DRAWABLE_X_FOLDER, Resource.DRAWABLE_X_TYPEWRITER, 
		Resource.DRAWABLE_X_QUESTION, Resource.DRAWABLE_X_EVIL, Resource.DRAWABLE_X_FOOD, Resource.DRAWABLE_X_CINEMA, Resource.DRAWABLE_X_ILL, 
		Resource.DRAWABLE_X_REST, Resource.DRAWABLE_X_GEOMETRY, Resource.DRAWABLE_X_DUCK, Resource.DRAWABLE_X_TV, Resource.DRAWABLE_X_GREEN, 
		Resource.DRAWABLE_X_SLEEP, Resource.DRAWABLE_X_DEVICE, Resource.DRAWABLE_X_HEART, Resource.DRAWABLE_X_TIRED, Resource.DRAWABLE_X_TWO, 
		Resource.DRAWABLE_X_PHONE, Resource.DRAWABLE_X_BOAT, Resource.DRAWABLE_X_CELLPHONE, Resource.DRAWABLE_X_GOOGLE, Resource.DRAWABLE_X_PARTY, 
		Resource.DRAWABLE_X_CUP, Resource.DRAWABLE_X_JOYSTICK, Resource.DRAWABLE_X_DOG, Resource.DRAWABLE_X_ZZZ, Resource.DRAWABLE_X_PINKHEART,
		Resource.DRAWABLE_X_BEER, Resource.DRAWABLE_X_MUSIC, Resource.DRAWABLE_X_STUDYING, Resource.DRAWABLE_X_WORKMAN,Resource.DRAWABLE_X_TOILET,
		Resource.DRAWABLE_X_BOOK
	};
	
	/**
	 * Extended-status labels parallel to imageXStatus, with the same length and order; index 0 is
	 * empty so the 'none' status shows no text. These are fixed literals, not localised resources.
	 */
	private static String listTextStatus[] = {
		"", "Thinking", "Work", "Folder", "Typewriter", 
		"Question", "Evil", "Food", "Cinema", "Ill", 
		"Rest", "Geometry", "Duck", "Tv", "Green", 
		"Sleep", "Device", "Heart", "Tired", "Two",
		"Phone", "Boat", "Cellphone", "Google", "Party",
		"Cup", "Joystik", "Dog", "zzz", "Pinkheart",
		"Beer", "Music", "Studing", "Workman", "Toilet",
		"Book"
	};
	
	/**
	 * Number of plain statuses (14); the upper bound for both positional lookups below.
	 */
	public static int getNumUserStatus() {
		return imageUserStatus.length;
	}
	
	/**
	 * Positional lookup with no range check: idx must lie in 0..getNumUserStatus()-1, otherwise
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static Drawable getResImgUserStatusAt(int idx) {		
		return imageUserStatus[idx];
	}
	
	/**
	 * Resolves the label at the same position as getResImgUserStatusAt, so a picker can pair icon
	 * and text by one index; it needs a Context because the table holds resource ids.
	 */
	public static String getStringUserStatusAt(Context context, int idx) {		
		return context.getString(resStringUserStatus[idx]);
	}
	
	/**
	 * Maps a status code to its icon. Most codes 100 to 113 take index code - 100, but 108 and 109
	 * cross over to indexes 9 and 8, so the mapping is not a plain subtraction. Example: 105 gives
	 * imageUserStatus[5], while 108 gives imageUserStatus[9]. Code 120 gives the history icon, and
	 * any other code gives the offline icon, so no code ever indexes outside the array.
	 */
	public static Drawable getResImgUserStatus(int userStatus) {
		Drawable imageIdx = null;
		
		switch(userStatus) {
			case 100 		: imageIdx = imageUserStatus[0];
									break;	
										
			case 101 		: imageIdx = imageUserStatus[1];
									break;	
									
			case 102 	: imageIdx = imageUserStatus[2];
									break;	
										
			case 103 		: imageIdx = imageUserStatus[3];
									break;	
										
			case 104 			: imageIdx = imageUserStatus[4];
									break;	
										
			case 105 	: imageIdx = imageUserStatus[5];
									break;	
										
			case 106 			: imageIdx = imageUserStatus[6];
									break;	
										
			case 107 		: imageIdx = imageUserStatus[7];
									break;	
										
			case 108 	: imageIdx = imageUserStatus[9];
									break;	
										
			case 109 	: imageIdx = imageUserStatus[8];
									break;	
										
			case 110 	: imageIdx = imageUserStatus[10];
									break;	
										
			case 111 		: imageIdx = imageUserStatus[11];
									break;	
									
			case 112		: imageIdx = imageUserStatus[12];
									break;	
									
			case 113 			: imageIdx = imageUserStatus[13];
									  break;
										
			// The only case that returns an icon outside imageUserStatus; getStringUserStatus has
			// no matching case, so 120 gets the offline label there.
			case 120 : imageIdx = Resource.DRAWABLE_HISTORY;
			
									break;	
									
			// Unknown codes, including values below 100, show as offline.
			default  			: imageIdx = imageUserStatus[0];
		}
		
		return imageIdx;
	}
	
	/**
	 * Label counterpart of getResImgUserStatus, using the same code-to-index table, including the
	 * 108/109 crossover, so an icon and a label fetched for one code stay paired. Example: 109
	 * resolves resStringUserStatus[8]. Every path assigns a label, so the initial empty string is
	 * always replaced; unknown codes get the offline label.
	 */
	public static String getStringUserStatus(Context context, int iconStatus) {
		String textStatus = "";
		
		switch(iconStatus) {
			case 100 		: textStatus = context.getString(resStringUserStatus[0]);
									break;	
										
			case 101: textStatus = context.getString(resStringUserStatus[1]);
									break;	
									
			case 102 	: textStatus = context.getString(resStringUserStatus[2]);
									break;	
										
			case 103 :		textStatus = context.getString(resStringUserStatus[3]);
									break;	
										
			case 104 : 		textStatus = context.getString(resStringUserStatus[4]);
									break;	
										
			case 105 :	textStatus = context.getString(resStringUserStatus[5]);
									break;	
										
			case 106 : 		textStatus = context.getString(resStringUserStatus[6]);
									break;	
										
			case 107 : 		textStatus = context.getString(resStringUserStatus[7]);
									break;	
										
			case 108 : 	textStatus = context.getString(resStringUserStatus[9]);
									break;	
										
			case 109 :	textStatus = context.getString(resStringUserStatus[8]);
									break;	
										
			case 110 : textStatus = context.getString(resStringUserStatus[10]);
									break;	
										
			case 111 : 		textStatus = context.getString(resStringUserStatus[11]);
									break;	
									
			case 112:		textStatus = context.getString(resStringUserStatus[12]);
									break;	
									
			case 113 	:		textStatus = context.getString(resStringUserStatus[13]);
									break;
									
			default : 		textStatus = context.getString(resStringUserStatus[0]);
		}
		
		return textStatus;		
	}
	
	/**
	 * Count of extended statuses (36), the bound for getImageXStatusAt.
	 */
	public static int getNumXStatus() {
		return imageXStatus.length;
	}
	
	/**
	 * No range check; idx must be in 0..getNumXStatus()-1.
	 */
	public static Drawable getImageXStatusAt(int idx) {
		return imageXStatus[idx];
	}
	
	/**
	 * Pairs with getImageXStatusAt by index; it is bounded by getNumTextStatus, which equals
	 * getNumXStatus for the current tables.
	 */
	public static String getTextStatusAt(int idx) {
		return listTextStatus[idx];
	}
	
	public static int getNumTextStatus() {
		return listTextStatus.length;
	}

	/**
	 * Code-based extended-status lookup: each code 140 to 175 maps to index code - 140. Example:
	 * 157 gives imageXStatus[17], the heart icon, whose label 'Heart' is at listTextStatus[17].
	 */
	public static Drawable getImageXStatus(int typeService, int iconStatus) {
		Drawable imageIdx = null;
		
		switch(iconStatus) {
			case 140 		: imageIdx = imageXStatus[0];
									break;	
										
			case 141 	: imageIdx = imageXStatus[1];
									break;	
									
			case 142 		: imageIdx = imageXStatus[2];
									break;	
										
			case 143 	: imageIdx = imageXStatus[3];
									break;	
										
			case 144 : imageIdx = imageXStatus[4];
									break;	
										
			case 145 	: imageIdx = imageXStatus[5];
									break;	
										
			case 146 		: imageIdx = imageXStatus[6];
									break;	
										
			case 147 		: imageIdx = imageXStatus[7];
									break;	
										
			case 148 	: imageIdx = imageXStatus[8];
									break;	
										
			case 149 		: imageIdx = imageXStatus[9];
									break;	
										
			case 150 		: imageIdx = imageXStatus[10];
									break;	
										
			case 151 	: imageIdx = imageXStatus[11];
									break;	
									
			case 152		: imageIdx = imageXStatus[12];
									break;	
																		
			case 153			: imageIdx = imageXStatus[13];
									break;	
									
			case 154		: imageIdx = imageXStatus[14];
									break;	
									
			case 155		: imageIdx = imageXStatus[15];
									break;	
									
			case 156 	: imageIdx = imageXStatus[16];
									break;	
									
			case 157 		: imageIdx = imageXStatus[17];
									break;	
									
			case 158		: imageIdx = imageXStatus[18];
									break;	
									
			case 159		: imageIdx = imageXStatus[19];
									break;	
									
			case 160		: imageIdx = imageXStatus[20];
									break;	
									
			case 161 		: imageIdx = imageXStatus[21];
									break;	
									
			case 162		: imageIdx = imageXStatus[22];
									break;	
									
			case 163		: imageIdx = imageXStatus[23];
									break;	
									
			case 164 		: imageIdx = imageXStatus[24];
									break;	
									
			case 165		: imageIdx = imageXStatus[25];
									break;	
									
			case 166		: imageIdx = imageXStatus[26];
									break;	
			case 167 		: imageIdx = imageXStatus[27];
									break;	
									
			case 168			: imageIdx = imageXStatus[28];
									break;	
									
			case 169		: imageIdx = imageXStatus[29];
									break;	
									
			case 170		 : imageIdx = imageXStatus[30];
									break;	
																		
			case 171 			: imageIdx = imageXStatus[31];
									break;	
									
			case 172		: imageIdx = imageXStatus[32];
									break;	
									
			case 173		: 	imageIdx = imageXStatus[33];
									break;	
			case 174		: imageIdx = imageXStatus[34];
									break;	
									
			case 175		: 	imageIdx = imageXStatus[35];
									break;
									
			// Any other code, including the plain statuses 100 to 113, falls back to index 0, the
			// 'none' icon.
			default 			: imageIdx = imageXStatus[0];
		}
		
		return imageIdx;
		
	}
	
	/**
	 * Returns a resource id, not a Drawable, unlike the status lookups above.
	 */
	public static int getIconService() {
		return R.drawable.xl_1;
	}
	
	/**
	 * Fixed display name for this service.
	 */
	public static String getNameService() {
		return "XLive";
	}
}
