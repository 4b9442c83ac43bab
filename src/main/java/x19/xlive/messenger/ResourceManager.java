package x19.xlive.messenger;

import android.content.Context;

import x19.xlive.R;
import x19.xlive.messenger.protocols.icq.DataProtocolICQ;

/**
 * Static facade over the int resources the screens show: status icons and names (the account-wide
 * XLive set and the per-protocol sets), x-status icons, smiles, the colour palette and sounds.
 */
public class ResourceManager {

	/**
	 * Account-wide statuses in the row order of UserStatusDialog: row i stands for code
	 * userStatusCodes[i].
	 */
	private static final int[] userStatusCodes = {
		Utils.CONTACT_OFFLINE, Utils.CONTACT_INVISIBLE_ALL, Utils.CONTACT_INVISIBLE, Utils.CONTACT_ONLINE,
		Utils.CONTACT_DND, Utils.CONTACT_OCCUPIED, Utils.CONTACT_NA, Utils.CONTACT_AWAY,
		Utils.CONTACT_EATING, Utils.CONTACT_ATJOB, Utils.CONTACT_ATHOME, Utils.CONTACT_DEPRESSION,
		Utils.CONTACT_EVIL, Utils.CONTACT_FREE4CHAT
	};
	private static final int[] resImgUserStatus = {
		R.drawable.xl_0, R.drawable.xl_invisible, R.drawable.xl_invisible, R.drawable.xl_1,
		R.drawable.xl_dnd, R.drawable.xl_occupied, R.drawable.xl_na, R.drawable.xl_away,
		R.drawable.xl_eating, R.drawable.xl_atwork, R.drawable.xl_athome, R.drawable.xl_depression,
		R.drawable.xl_evil, R.drawable.xl_free4chat
	};
	private static final int[] resStringUserStatus = {
		R.string.offline, R.string.invisible_for_all, R.string.invisible, R.string.online,
		R.string.dnd, R.string.occupied, R.string.na, R.string.away,
		R.string.eating, R.string.at_Job, R.string.at_home, R.string.depression,
		R.string.evil, R.string.free4chat
	};

	/** X-status icons: code 140 + i shows s{i}. */
	private static final int[] resImgXStatus = {
		R.drawable.s0, R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4, R.drawable.s5,
		R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10, R.drawable.s11,
		R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16, R.drawable.s17,
		R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23,
		R.drawable.s24, R.drawable.s25, R.drawable.s26, R.drawable.s27, R.drawable.s28, R.drawable.s29,
		R.drawable.s30, R.drawable.s31, R.drawable.s32, R.drawable.s33, R.drawable.s34, R.drawable.s35
	};

	/** Smile codes are upper case, because Utils.parseTextForSmiles matches on upper-cased text. */
	private static final String[] stringSmiles = {
		":-)", ";-)", ":-(", ":-D", ":-P", ":-O", "8-)", ":'(",
		":-*", ":-[", ":-/", ":-|", ":-X", ":-S", "*BYE*", "*HI*"
	};
	private static final int[] resImgSmiles = {
		R.drawable.x19_smile_aa, R.drawable.x19_smile_ab, R.drawable.x19_smile_ac, R.drawable.x19_smile_ad,
		R.drawable.x19_smile_ae, R.drawable.x19_smile_af, R.drawable.x19_smile_ag, R.drawable.x19_smile_ah,
		R.drawable.x19_smile_ai, R.drawable.x19_smile_aj, R.drawable.x19_smile_ak, R.drawable.x19_smile_al,
		R.drawable.x19_smile_am, R.drawable.x19_smile_aq, R.drawable.x19_smile_bye, R.drawable.x19_smile_hi
	};

	/** Palette of ColorDialog, as ARGB ints. */
	private static final int[] colors = {
		0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF323232, 0xFF000000, 0xFFFF0000, 0xFF800000, 0xFFFFFF00,
		0xFF808000, 0xFF00FF00, 0xFF008000, 0xFF00FFFF, 0xFF008080, 0xFF0000FF, 0xFF000080, 0xFFFF00FF,
		0xFF800080, 0xFFFF8000, 0xB4FF5050, 0xB45050FF, 0xFF1E90B4, 0xFF181818
	};

	private static int indexOfUserStatus(int status) {
		for (int i = 0; i < userStatusCodes.length; i++)
			if (userStatusCodes[i] == status)
				return i;
		return 0;
	}

	/** Icon of an account-wide status; unknown codes show as offline. */
	public static int getResImgUserStatus(int status) {
		return resImgUserStatus[indexOfUserStatus(status)];
	}

	/** Icon of the status in row pos of UserStatusDialog. */
	public static int getResImgUserStatusAt(int pos) {
		return resImgUserStatus[pos];
	}

	/**
	 * Icon of a contact's status for its protocol type: 0 ICQ, 1 XMPP. Both report the codes of
	 * Utils (CONTACT_*).
	 */
	public static int getResImgUserStatus(int type, int status) {
		return DataProtocolICQ.getResImgUserStatus(status);
	}

	/** Name of a status; 122 is the state while connecting. Unknown codes read as offline. */
	public static String getStringUserStatus(Context context, int status) {
		if (status == 122)
			return context.getString(R.string.connecting);
		return context.getString(resStringUserStatus[indexOfUserStatus(status)]);
	}

	/** X-status codes 140 to 175; any other code shows the "none" icon. */
	public static int getImageXStatus(int xstatus, int type) {
		if (xstatus < Utils.CONTACT_X_NONE || xstatus >= Utils.CONTACT_X_NONE + resImgXStatus.length)
			return resImgXStatus[0];
		return resImgXStatus[xstatus - Utils.CONTACT_X_NONE];
	}

	public static int getNumSmiles() {
		return stringSmiles.length;
	}

	public static String getStringSmile(int i) {
		return stringSmiles[i];
	}

	public static int getImageSmile(int i) {
		return resImgSmiles[i];
	}

	public static int getNumSmilesSend() {
		return getNumSmiles();
	}

	public static String getStringSmileSend(int i) {
		return getStringSmile(i);
	}

	public static int getImageSmileSend(int i) {
		return getImageSmile(i);
	}

	public static int getNumColors() {
		return colors.length;
	}

	public static int getColorAt(int i) {
		return colors[i];
	}

	/** Bundled sound of a type (Utils.SND_*), or -1 for none. */
	public static int getResSound(int type) {
		switch (type) {
		case Utils.SND_INCOME_MESSAGE:
			return R.raw.inc_msg;
		case Utils.SND_OUTCOME_MESSAGE:
			return R.raw.send_msg;
		case Utils.SND_SERVICE_MESSAGE:
			return R.raw.service_msg;
		}
		return -1;
	}

	/** The user's sound file of a type, or "" for the bundled one. */
	public static String getSound(int type) {
		switch (type) {
		case Utils.SND_INCOME_MESSAGE:
			return Resources.SND_INC_MSG;
		case Utils.SND_OUTCOME_MESSAGE:
			return Resources.SND_OUT_MSG;
		case Utils.SND_SERVICE_MESSAGE:
			return Resources.SND_SERVICE_MSG;
		}
		return "";
	}
}
