/*
 * Gives the MSN protocol's status icons, status names, protocol icon and name through
 * IDataProtocol, backed by two static arrays read by position.
 */
package x19.xlive.messenger.protocols.msn;

import x19.xlive.R;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.protocols.IDataProtocol;

public class DataProtocolMSN implements IDataProtocol { 
	/**
	 * Positions are 0 offline, 1 online, 2 away, 3 DnD, 4 occupied; getResImgUserStatus hard-codes
	 * these indexes, so reordering the array changes which icon each status shows.
	 */
	private static int[] resImageUserStatus  = {R.drawable.msn_0, R.drawable.msn_1, R.drawable.msn_away, R.drawable.msn_dnd, R.drawable.msn_occupied};
	/**
	 * Same order and length as resImageUserStatus, because getNumUserStatus counts the images.
	 */
	private static String[] stringUserStatus = {"Offline", "Online", "Away", "DnD", "Occupied"};

	@Override
	public int getNumUserStatus() {
		return resImageUserStatus.length;
	}
	@Override
	public int getResImgUserStatusAt(int index) {
		// The index must lie in 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
		return resImageUserStatus[index];	
	}
	@Override
	public String getStringUserStatusAt(int index) {
		return stringUserStatus[index];
	}
	@Override
	public int getResImgUserStatus(int userStatus) {
		// maps a status code to its icon, unknown codes show as online
		switch(userStatus) {
			case Utils.CONTACT_OFFLINE: return resImageUserStatus[0];
			case Utils.CONTACT_ONLINE: return resImageUserStatus[1];
			case Utils.CONTACT_DND: return resImageUserStatus[3];
			case Utils.CONTACT_OCCUPIED: return resImageUserStatus[4];
			// The case order differs from the array order: away is index 2, so CONTACT_AWAY yields
			// msn_away.
			case Utils.CONTACT_AWAY: return resImageUserStatus[2];
			default: return resImageUserStatus[1];
		}
	}
	@Override
	public String getStringUserStatus(int userStatus) {
		return null;
	}
	@Override
	public int getIconProtocol() {
		return R.drawable.msn;
	}
	@Override
	public String getNameProtocol() {
		return "MSN";
	}
	
	
}
