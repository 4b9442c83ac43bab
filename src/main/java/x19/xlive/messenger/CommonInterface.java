/*
 * Calls the screens make on the messaging service: connecting and disconnecting, sending messages,
 * setting statuses, managing accounts, contacts and groups, and registering callbacks. Stub is the
 * Binder the service returns, and asInterface turns the binder a screen receives back into this
 * interface. Methods that take an idService act on one account. The XLive variants of the status
 * calls take no account id.
 */
package x19.xlive.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * What the screens ask of CommonInterfaceService through its binder. The service runs in the
 * application's own process, so the binder is the service's Stub itself and nothing is marshalled.
 */
public interface CommonInterface {

	int connect() throws RemoteException;

	void sendMessage(int idContact, String text) throws RemoteException;

	HashMap<String, Contact> getContact(int id) throws RemoteException;

	/**
	 * Names one account by idService, unlike setAdvSatusXLive, which takes none.
	 */
	void setAdvSatus(int idService, int iconIndex, String desc) throws RemoteException;

	void setAdvSatusXLive(int iconIndex, String desc) throws RemoteException;

	boolean setUserStatusXLive(int status) throws RemoteException;

	boolean setUserStatus(int id, int status) throws RemoteException;

	void addIMService(String login, String password) throws RemoteException;

	void deleteIMService(int idService) throws RemoteException;

	void addContact(int idService, int idGroup, String nick, String uin) throws RemoteException;

	void renameContact(int idService, String uin, String newNick) throws RemoteException;

	void removeContact(int idService, String uin) throws RemoteException;

	void requestAuthoriz(int idService, String uin, String message) throws RemoteException;

	void getContactInfo(int idService, String uin) throws RemoteException;

	void addGroup(int idService, String name) throws RemoteException;

	void renameGroup(int idService, String oldName, String newName) throws RemoteException;

	void removeGroup(int idService, String nameGroup) throws RemoteException;

	void replyAuthoriz(int idService, String uin, boolean yes) throws RemoteException;

	void setVisibilityContact(int idService, String uin, int visibility) throws RemoteException;

	void disconnect() throws RemoteException;

	void setUserInfo(int idService, Map contactInfo) throws RemoteException;

	/**
	 * A callback registered here is removed by passing the same object to unregisterCallback.
	 */
	void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

	void setPrivateStatusXLive(int visibility) throws RemoteException;

	void setPrivateStatus(int idService, int visibility) throws RemoteException;

	/**
	 * The service's side of the binder.
	 */
	public static abstract class Stub extends Binder implements CommonInterface {

		/**
		 * The binder that onServiceConnected receives; null for any other binder.
		 */
		public static CommonInterface asInterface(IBinder obj) {
			// A null binder fails instanceof, and so does a binder proxy from another process, so
			// both give null.
			return (obj instanceof CommonInterface) ? (CommonInterface) obj : null;
		}
	}
}
