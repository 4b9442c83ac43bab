/*
 * Keeps process-wide messenger state in static fields: the loaded protocol services, the shared
 * contact list, the user's status values and the ids of contacts with unread messages. The
 * constructor must run before the service and contact-list methods, because it creates the
 * database helper and contact list they use. Each database write opens the helper, writes and
 * closes it again. Services are found by scanning the vector and comparing getId(), so a lookup
 * costs time linear in the number of loaded services.
 */
package x19.xlive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Vector;

import x19.xlive.DBHelpers.DBServicesHelper;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.protocols.icq.ICQService;
import x19.xlive.messenger.services.xmpp.XMPPService;

public class Account {
	private static final String TAG = "Account";
	
	/**
	 * Assigned by every constructor call, so a later Account replaces the helper that all the
	 * static methods use.
	 */
	static DBServicesHelper dbHelper;
	static ContactList contactList;
	
	private static int status = Utils.STATUS_OFFLINE;
	private static int privateStatus = Utils.VISIBLE_EXCEPT_INVIS_LIST;
	public static int oldStatus = Utils.STATUS_OFFLINE;
	
	private static int advstatus = Utils.CONTACT_X_NONE;
	private static String advTextStatus = "";
	
	/**
	 * Positions in this vector are the indexes used by getServiceAt, deleteIMServiceAt and the
	 * account screen's list rows, so its order must match any list built from it.
	 */
	static Vector <IMService> services = new Vector<IMService>();
	
	/**
	 * Contact ids with unread messages, in the order they were first added; addIdContactOfMsg
	 * keeps the list free of duplicates.
	 */
	static Vector <Integer> listNotReadedMessage = new Vector <Integer>();
	
	public Account(Context context) {
		dbHelper = new DBServicesHelper(context, "Services");
		contactList = new ContactList(context);
	}
	
	/**
	 * Protocol type 0 builds an ICQService and type 1 an XMPPService. Any other type logs, adds
	 * nothing and returns null.
	 */
	public static IMService addIMService(Context context, UpdateListener uiListener, String nick, String userName, String password, int typeProtocol, Drawable avatar_user) {
		IMService imService;
		switch(typeProtocol) {
			case 0:
				imService = new ICQService(context, uiListener, contactList, nick, userName, password, avatar_user);
				break;
			case 1:
				imService = new XMPPService(context, uiListener, contactList, nick, userName, password, avatar_user);
				break;
			default:
				imService = null;
				Log.d(TAG, "Protocol not added");
				return imService;
		}
		// Only the two known protocol types reach this line, so this method never adds null to the
		// vector.
		services.add(imService);
		
		return imService;
	}
	
	public static ContactList getContactList() {
		return contactList;
	}
	
	/**
	 * Removes by list position, not by service id, and leaves the contact list and the database
	 * untouched; deleteIMService covers those steps.
	 */
	public static void deleteIMServiceAt(int position) {
		services.remove(position);
	}
	
	/**
	 * The arguments go to the helper as given; the account screen passes null nick and avatar when
	 * only the password changes.
	 */
	public static synchronized void updateIMService(int idService, String nick, String password, byte[] avatar) {
		Account.dbHelper.open();
		Account.dbHelper.updateService(idService, nick, password, avatar);
		Account.dbHelper.close();
	}
	
	public static synchronized void updateAgeAndGender(int idService, int age, int gender) {
		Account.dbHelper.open();
		Account.dbHelper.updateAgeAndGender(idService, age, gender);
		Account.dbHelper.close();
	}
	
	/**
	 * For each loaded service with the id, drops its contacts and groups, disconnects it and
	 * removes it from the vector. The database row is deleted afterwards even when no loaded
	 * service has the id.
	 */
	public static synchronized void deleteIMService(int idService) {
		for (int i = 0; i < getNumIMServices(); i++)
			if (idService == services.get(i).getId()) {
				contactList.deleteContactsByIdService(idService);
				contactList.deleteGroupsByIdService(idService);
				services.get(i).setDisconnect();
				services.remove(i);
			}
		dbHelper.open();
		dbHelper.deleteService(idService);
		dbHelper.close();
	}
	
	/**
	 * Clears only memory; the rows stored through dbHelper stay.
	 */
	public static void clearIMServices() {
		services.clear();
		contactList.clear();
	}
	
	public static IMService getServiceAt(int index) {
		return services.get(index);
	}
	
	/**
	 * Returns null for an unknown id, so setAvatar, getAvatar and getName throw
	 * NullPointerException when given one.
	 */
	public static IMService getService(int idService) {
		for (int i = 0; i < getNumIMServices(); i++)
			if (getServiceAt(i).getId() == idService)
				return services.get(i);
		return null;
	}
	
	/**
	 * Returns -1 when no loaded service has the id.
	 */
	public static int getServiceType(int idService) {
		for (int i = 0; i < getNumIMServices(); i++)
			if (getServiceAt(i).getId() == idService)
				return services.get(i).getType();
		return -1;
	}
	
	public static int getNumIMServices() {
		return services.size();
	}
	
	public static void setAvatar(int idService, Drawable avatar_user) {
		getService(idService).setAvatar(avatar_user);
	}
	
	public static Drawable getAvatar(int idService) {
		return getService(idService).getAvatar();
	}
	
	public static String getName(int idService) {
		return getService(idService).getUserName();
	}
	
	public static void setStatus(int status) {
		Account.status = status;
	}
	
	public static int getStatus() {
		return status;
	}
	
	public static void setPrivateStatus(int status) {
		Account.privateStatus = status;
	}
	
	public static int getPrivateStatus() {
		return privateStatus;
	}
	
	public static void setAdvStatus(int status) {
		Account.advstatus = status;
	}
	
	public static int getAdvStatus() {
		return advstatus;
	}
	
	public static void setAdvTextStatus(String status) {
		Account.advTextStatus = status;
	}
	
	public static String getAdvTextStatus() {
		return advTextStatus;
	}
	
	public static void addIdContactOfMsg(int id) {
		boolean isFind = false;
		for (int i = 0; i < listNotReadedMessage.size(); i++) {
			// get(i) returns an Integer that is unboxed for the comparison with the int id, so the
			// values compare numerically.
			if (listNotReadedMessage.get(i) == id) {
				isFind = true;
				break;
			}
		}
		if (!isFind)
			listNotReadedMessage.add(id);
	}
	
	public static void deleteIdFromListNotReadedMsg(int id) {
		for (int i = 0; i < listNotReadedMessage.size(); i++) {
			if (listNotReadedMessage.get(i) == id) {
				// Only the first match is removed; addIdContactOfMsg never stores a second copy of
				// an id.
				listNotReadedMessage.remove(i);
				break;
			}
		}
	}
	
	/**
	 * index must lie between 0 and getNumNotReadedMsg() - 1, or Vector.get throws.
	 */
	public static int getIdContactOfNotReadedMsg(int index) {
		return listNotReadedMessage.get(index);
	}
	
	public static int getNumNotReadedMsg() {
		return listNotReadedMessage.size();
	}
}
