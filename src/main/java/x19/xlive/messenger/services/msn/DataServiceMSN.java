/*
 * Maps MSN status codes and list positions to drawable resource ids and labels through two
 * parallel static arrays, in the slot order offline, online, away, dnd, occupied. The index-based
 * methods expose both arrays so every status can be listed, while getResImgUserStatus turns a
 * Utils status constant into the matching slot.
 */
package x19.xlive.messenger.services.msn;

import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.messenger.services.IDataProtocol;

public class DataServiceMSN implements IDataProtocol {

    /** Resource ids of status images */
    private static int[] resImageUserStatus = {
            R.drawable.msn_0,
            R.drawable.msn_1,
            R.drawable.msn_away,
            R.drawable.msn_dnd,
            R.drawable.msn_occupied
    };

    /**
     * Same order and length as resImageUserStatus, because getNumUserStatus counts the images.
     */
    private static String[] stringUserStatus = {
            "Offline",
            "Online",
            "Away",
            "DnD",
            "Occupied"
    };

    @Override
    public int getNumUserStatus () { return resImageUserStatus.length; }

    /**
     * n is used directly as the array index, so it must lie between 0 and getNumUserStatus() minus
     * one; any other value throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getResImgUserStatusAt (int n) {
        return resImageUserStatus[n];
    }

    @Override
    public String getStringUserStatusAt (int n) {
        return stringUserStatus[n];
    }

    /**
     * For example, STATUS_AWAY selects slot 2 and gives R.drawable.msn_away; a code with no case
     * of its own falls back to slot 1, the online image.
     */
    @Override
    public int getResImgUserStatus (int status) {
        int res;
        // status codes: 100 offline, 103 online, 104 dnd, 105 occupied, 107 away
        switch (status) {
            case Utils.STATUS_ONLINE:
                res = resImageUserStatus[1];
                break;
            case Utils.STATUS_OFFLINE:
                res = resImageUserStatus[0];
                break;
            case Utils.STATUS_AWAY:
                res = resImageUserStatus[2];
                break;
            case Utils.STATUS_DND:
                res = resImageUserStatus[3];
                break;
            case Utils.STATUS_OCCUPIED:
                res = resImageUserStatus[4];
                break;
            default:
                res = resImageUserStatus[1];
                break;
        }
        return res;
    }

    @Override
    public String getStringUserStatus (int status) {
        return null;
    }

    @Override
    public int getIconProtocol () {
        return R.drawable.msn;
    }

    @Override
    public String getNameProtocol () {
        return "MSN";
    }
}
