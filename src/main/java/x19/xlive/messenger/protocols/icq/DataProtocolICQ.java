package x19.xlive.messenger.protocols.icq;

import x19.xlive.R;

/**
 * Maps ICQ status codes 100 to 113 (plus 120 for icons) to icons and labels; any other code shows
 * as offline.
 */
public class DataProtocolICQ {
	
	/**
	 * Icon and label arrays share one order: slot 1 is online (101), 2 invisible (102), 3
	 * invisible for all (103), 8 eating (109) and 9 at job (108).
	 */
	private static int[] resImageUserStatus = {
		R.drawable.icq_0,
		R.drawable.icq_1,
		R.drawable.icq_invisible,
		R.drawable.icq_invisible,
		R.drawable.icq_dnd,
		R.drawable.icq_occupied,
		R.drawable.icq_na,
		R.drawable.icq_away,
		R.drawable.icq_eating,
		R.drawable.icq_atwork,
		R.drawable.icq_athome,
		R.drawable.icq_depression,
		R.drawable.icq_evil,
		R.drawable.icq_free4chat
	};
	private static String[] stringUserStatus = {
		"Offline", "Online", "Invisible", "Invisible all",
		"DnD", "Occupied", "NA", "AWAY",
		"Eating", "At Job", "At home", "Depression",
		"Evil", "Free4Chat"
	};
	
	/**
	 * Count comes from the icon array; the label array must be the same length, or
	 * getStringUserStatusAt throws.
	 */
	public static int getNumUserStatus() {
		return resImageUserStatus.length;
	}
	
	public static int getResImgUserStatusAt(int index) {
		return resImageUserStatus[index];
	}
	public static String getStringUserStatusAt(int index) {
		return stringUserStatus[index];
	}
	public static int getResImgUserStatus(int status) {
		int statusIcon;
		switch(status){
		case 100:
			statusIcon = resImageUserStatus[0];
			break;
		case 101:
			statusIcon = resImageUserStatus[1];
			break;
		case 104:
			statusIcon = resImageUserStatus[4];
			break;
		case 105:
			statusIcon = resImageUserStatus[5];
			break;
		case 107:
			statusIcon = resImageUserStatus[7];
			break;
		case 106:
			statusIcon = resImageUserStatus[6];
			break;
		case 113:
			statusIcon = resImageUserStatus[13];
			break;
		case 102:
			statusIcon = resImageUserStatus[2];
			break;
		case 103:
			statusIcon = resImageUserStatus[3];
			break;
		case 112:
			statusIcon = resImageUserStatus[12];
			break;
		case 111:
			statusIcon = resImageUserStatus[11];
			break;
		// Eating (109) has slot 8 and at job (108) slot 9, here and in getStringUserStatus.
		case 109:
			statusIcon = resImageUserStatus[8];
			break;
		case 110:
			statusIcon = resImageUserStatus[10];
			break;
		case 108:
			statusIcon = resImageUserStatus[9];
			break;
		// 120 has an icon only; getStringUserStatus labels it Offline.
		case 120:
			statusIcon = R.drawable.history;
			break;
		default:
			statusIcon = resImageUserStatus[0];
			break;
		}
		return statusIcon;
	}
	public static String getStringUserStatus(int status) {
		String statusString;
		switch(status){
		case 100:
			statusString = stringUserStatus[0];
			break;
		case 101:
			statusString = stringUserStatus[1];
			break;
		case 104:
			statusString = stringUserStatus[4];
			break;
		case 105:
			statusString = stringUserStatus[5];
			break;
		case 107:
			statusString = stringUserStatus[7];
			break;
		case 106:
			statusString = stringUserStatus[6];
			break;
		case 113:
			statusString = stringUserStatus[13];
			break;
		case 102:
			statusString = stringUserStatus[2];
			break;
		case 103:
			statusString = stringUserStatus[3];
			break;
		case 112:
			statusString = stringUserStatus[12];
			break;
		case 111:
			statusString = stringUserStatus[11];
			break;
		case 109:
			statusString = stringUserStatus[8];
			break;
		case 110:
			statusString = stringUserStatus[10];
			break;
		case 108:
			statusString = stringUserStatus[9];
			break;
		default:
			statusString = stringUserStatus[0];
			break;
		}
		return statusString;
	}
	
	public static int getIconProtocol() {
		return R.drawable.icq_1;
	}

	public static String getNameProtocol() {
		return "ICQ";
	}
}
