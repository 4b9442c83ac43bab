/*
 * Maps ICQ contact status codes to drawable resource ids and display labels through two parallel
 * static arrays indexed by slot. Callers either walk the slots with getNumUserStatus and the At
 * getters, or pass a status code to getResImgUserStatus or getStringUserStatus, whose switches
 * pick the slot. The two switches put each status code in the same slot, except that only the icon
 * lookup handles CONTACT_HISTORY.
 */
package x19.xlive.messenger.protocols.icq;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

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
	/**
	 * Must keep the same length and order as resImageUserStatus, since getNumUserStatus counts
	 * only the icon array and both At getters share one index.
	 */
	private static String[] stringUserStatus = {
		"Offline", "Online", "Invisible", "Invisible all",
		"DnD", "Occupied", "NA", "AWAY",
		"Eating", "At Job", "At home", "Depression",
		"Evil", "Free4Chat"
	};
	
	/**
	 * The icon array's length serves as the slot count for both getters; an index at or past it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static int getNumUserStatus() {
		return resImageUserStatus.length;
	}
	
	/**
	 * Reads the slot directly with no range check, so a negative or too large index throws.
	 */
	public static int getResImgUserStatusAt(int index) {
		return resImageUserStatus[index];
	}
	public static String getStringUserStatusAt(int index) {
		return stringUserStatus[index];
	}
	/**
	 * Any unlisted code falls back to the offline icon in slot 0, while CONTACT_HISTORY returns
	 * R.drawable.history, which is not in the array.
	 */
	public static int getResImgUserStatus(int status) {
		int statusIcon;
		switch(status){
		case Utils.CONTACT_OFFLINE:
			statusIcon = resImageUserStatus[0];
			break;
		case Utils.CONTACT_ONLINE:
			statusIcon = resImageUserStatus[1];
			break;
		case Utils.CONTACT_DND:
			statusIcon = resImageUserStatus[4];
			break;
		case Utils.CONTACT_OCCUPIED:
			statusIcon = resImageUserStatus[5];
			break;
		case Utils.CONTACT_AWAY:
			statusIcon = resImageUserStatus[7];
			break;
		case Utils.CONTACT_NA:
			statusIcon = resImageUserStatus[6];
			break;
		case Utils.CONTACT_FREE4CHAT:
			statusIcon = resImageUserStatus[13];
			break;
		case Utils.CONTACT_INVISIBLE:
			statusIcon = resImageUserStatus[2];
			break;
		case Utils.CONTACT_INVISIBLE_ALL:
			statusIcon = resImageUserStatus[3];
			break;
		case Utils.CONTACT_EVIL:
			statusIcon = resImageUserStatus[12];
			break;
		case Utils.CONTACT_DEPRESSION:
			statusIcon = resImageUserStatus[11];
			break;
		// Eating (109) has slot 8 and at job (108) slot 9, here and in getStringUserStatus.
		case Utils.CONTACT_EATING:
			statusIcon = resImageUserStatus[8];
			break;
		case Utils.CONTACT_ATHOME:
			statusIcon = resImageUserStatus[10];
			break;
		case Utils.CONTACT_ATJOB:
			statusIcon = resImageUserStatus[9];
			break;
		// The only result not taken from resImageUserStatus; getStringUserStatus has no such case,
		// so a history status gets the Offline label.
		case Utils.CONTACT_HISTORY:
			statusIcon = R.drawable.history;
			break;
		default:
			statusIcon = resImageUserStatus[0];
			break;
		}
		return statusIcon;
	}
	/**
	 * Picks the same slot as getResImgUserStatus, so CONTACT_AWAY gives slot 7, "AWAY", and any
	 * unlisted code gives "Offline".
	 */
	public static String getStringUserStatus(int status) {
		String statusString;
		switch(status){
		case Utils.CONTACT_OFFLINE:
			statusString = stringUserStatus[0];
			break;
		case Utils.CONTACT_ONLINE:
			statusString = stringUserStatus[1];
			break;
		case Utils.CONTACT_DND:
			statusString = stringUserStatus[4];
			break;
		case Utils.CONTACT_OCCUPIED:
			statusString = stringUserStatus[5];
			break;
		case Utils.CONTACT_AWAY:
			statusString = stringUserStatus[7];
			break;
		case Utils.CONTACT_NA:
			statusString = stringUserStatus[6];
			break;
		case Utils.CONTACT_FREE4CHAT:
			statusString = stringUserStatus[13];
			break;
		case Utils.CONTACT_INVISIBLE:
			statusString = stringUserStatus[2];
			break;
		case Utils.CONTACT_INVISIBLE_ALL:
			statusString = stringUserStatus[3];
			break;
		case Utils.CONTACT_EVIL:
			statusString = stringUserStatus[12];
			break;
		case Utils.CONTACT_DEPRESSION:
			statusString = stringUserStatus[11];
			break;
		case Utils.CONTACT_EATING:
			statusString = stringUserStatus[8];
			break;
		case Utils.CONTACT_ATHOME:
			statusString = stringUserStatus[10];
			break;
		case Utils.CONTACT_ATJOB:
			statusString = stringUserStatus[9];
			break;
		default:
			statusString = stringUserStatus[0];
			break;
		}
		return statusString;
	}
	
	/**
	 * Reuses the slot 1 online icon as the protocol's icon.
	 */
	public static int getIconProtocol() {
		return R.drawable.icq_1;
	}

	public static String getNameProtocol() {
		return "ICQ";
	}
}
