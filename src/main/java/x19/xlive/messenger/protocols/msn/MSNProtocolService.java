/*
 * Runs an Android Service that hands clients an IMServiceInterface binder for an MSN session, with
 * each binder call forwarding to the matching method of the outer service. Only connect,
 * isNeedUpdate, getMessage and sendMessage pass ServiceId on; the other calls drop it. Shared
 * state is three queues (contacts, service messages, messages) and a connected flag. Clients
 * connect first, which resets the queues. They then poll isNeedUpdate and drain the queue its bits
 * name through getContact, getServiceMessage or getMessage, one item per call.
 */
package x19.xlive.messenger.protocols.msn;

import android.app.Service;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import x19.xlive.messenger.IMServiceInterface;
import x19.xlive.messenger.Message;
import x19.xlive.messenger.ServiceMessage;
import x19.xlive.messenger.protocols.IContact;
import x19.xlive.messenger.protocols.IProtocol;

public class MSNProtocolService extends Service implements IProtocol {
	/**
	 * The getters read these queues from the front; connect swaps all three for new empty vectors.
	 * They are package-private, so code in the same package can fill them.
	 */
	Vector <IContact> listContacts = new Vector <IContact>();
	Vector <ServiceMessage> listServiceMessage = new Vector <ServiceMessage>();
	Vector <Message> listMessage = new Vector <Message>();
	private final static String TAG = "MSNProtocolService";
	/**
	 * Set by connect and cleared by disconnect; the binder's isConnect reads it directly.
	 */
	private boolean isConnect;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "MSN connect");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("CommonIntefaceService", "getBinder");
		// Every bind gets this same stub instance, so all clients share one set of queues and one
		// connected flag.
		return mBinder;
	}
	
	private final IMServiceInterface.Stub mBinder = new IMServiceInterface.Stub() {
		@Override
		public void create(int ServiceId) {
		}

		@Override
		public void delete(int ServiceId) throws RemoteException {
		}

		@Override
		public int connect(int ServiceId, String uin, String password) throws DeadObjectException {
			return MSNProtocolService.this.connect(ServiceId, uin, password);
		}
		
		@Override
		public void disconnect(int ServiceId) {
			MSNProtocolService.this.disconnect();
		}
		
		@Override
		public boolean isConnect(int ServiceId){
			// Reads the field instead of calling a method: true after connect until disconnect
			// runs.
			return MSNProtocolService.this.isConnect;
		}
		
		@Override
		public void setStatus(int ServiceId, int Status) {
			MSNProtocolService.this.setStatus(Status);
		}
		
		@Override
		public void setXStatus(int ServiceId, int XStatus, String text) {
		}
		
		@Override
		public int isNeedUpdate(int ServiceId) throws DeadObjectException {
		   return MSNProtocolService.this.isNeedUpdate(ServiceId);	
		}
		
		@Override
		public HashMap getMessage(int ServiceId) throws DeadObjectException {
			return MSNProtocolService.this.getMessage(ServiceId);
		}
		
		@Override
		public HashMap getServiceMessage(int ServiceId) throws DeadObjectException {
			return MSNProtocolService.this.getServiceMessage();
		}
		
		@Override
		public void addGroup(int ServiceId, String GroupName) throws RemoteException {
		}
		
		@Override
		public void renameGroup(int ServiceId, String oldGroupName, String newGroupName) throws RemoteException {
		}
		
		@Override
		public void removeGroup(int ServiceId, String GroupName) throws RemoteException {
		}
		
		@Override
		public void getAvatar(int ServiceId, String uid, String idavatar) throws RemoteException {
		}
		
		@Override
		public void requestAuth(int ServiceId, String uin, String text){
		}
		
		@Override
		public void replyAuthorize(int ServiceId, String uin, boolean result){
		}
		
		@Override
		public void setVisibilityContact(int ServiceId, String nick, String uin, int status) throws RemoteException {
		}
		
		@Override
		public void sendMessage(int ServiceId, String uin, String message) throws DeadObjectException {
			Log.d(TAG, "MSN send message");
			MSNProtocolService.this.sendMessage(ServiceId, uin, message);
		}
		
		@Override
		public HashMap getContact(int ServiceId) throws DeadObjectException {
			return MSNProtocolService.this.getContact();
		}
		
		@Override
		public void setUserInfo(int ServiceId, Map value) throws RemoteException {
		}
		
		@Override
		public void addContact(int ServiceId, String uin, String nick, String groupName ) throws DeadObjectException {
			MSNProtocolService.this.addContact(uin, nick, groupName);
		}
		
		@Override
		public void deleteContact(int ServiceId, String groupName, String uin, String nick ) {
			MSNProtocolService.this.deleteContact(groupName, uin, nick);
		}

		
		@Override
		public void renameContact(int ServiceId, String groupName, String uin, String newNick ) {
			MSNProtocolService.this.renameContact(groupName, uin, newNick);
		}
		
		@Override
		public void askContactInfo(int ServiceId, String uin ) {
			MSNProtocolService.this.askInfo(uin);
		}
		
		public HashMap getContactInfo(int ServiceId) {
		  return MSNProtocolService.this.getInfo();
		}
		
		public boolean isNewContact(int ServiceId) throws DeadObjectException {
		  return MSNProtocolService.this.isNewContact();
		}
		
	};

	public void setStatus(int Status) {
		
	}

	@Override
	public int connect(int ServiceId, String uin, String password) {
		// Replacing the vectors drops anything queued in an earlier session, so isNeedUpdate gives
		// 0 right after connect.
		listContacts = new Vector <IContact>();
		listServiceMessage = new Vector <ServiceMessage>();
		listMessage = new Vector <Message>();		
		
		isConnect = true;
		// Returns PROTOCOL_NOERROR whatever uin and password hold.
		return PROTOCOL_NOERROR;
	}
	

	// Flags: 0x04 pending contacts, 0x02 pending service messages, 0x01 pending messages
	@Override
	public int isNeedUpdate(int ServiceId) {
		// Contacts take priority: while any are queued, bits 0x02 and 0x01 are never set. For
		// example, pending contacts and messages give 0x04, while pending service messages and
		// messages give 0x03. Before connect the lists are empty, so this gives 0.
		int needUpd = PROTOCOL_NO_DATA;
		if (!listContacts.isEmpty()) needUpd |= PROTOCOL_NEW_CONTACT;
		else
			{
			if (!listServiceMessage.isEmpty()) needUpd |= PROTOCOL_NEW_SERVICE_MESSAGE;
			if (!listMessage.isEmpty()) needUpd |= PROTOCOL_NEW_MESSAGE;
			}
		return needUpd;
	}

	@Override
	public void sendMessage(int ServiceId, String uin, String message) {
		// Only logs the target and text; nothing is added to any queue.
		Log.d(TAG, "MSN:"+ uin+":"+message);
	}

	@Override
	public HashMap getMessage(int ServiceId) {
		// Call only after isNeedUpdate set PROTOCOL_NEW_MESSAGE: on an empty queue firstElement
		// throws NoSuchElementException. The result is a one-entry map keyed "Message". The head
		// is then removed, so calls return messages in queue order.
		HashMap map = new HashMap();
		map.put("Message", listMessage.firstElement());
		listMessage.remove(0);
		return map;		
	}

	public HashMap getServiceMessage() {
		HashMap map = new HashMap();
		// Same pattern as getMessage, keyed "ServiceMessage"; an empty queue throws
		// NoSuchElementException.
		map.put("ServiceMessage", listServiceMessage.firstElement());
		listServiceMessage.remove(0);
		return map;		
	}
	
	public HashMap getContact() {
		HashMap map = new HashMap();
		// Keyed "Contact"; call only while isNeedUpdate reports PROTOCOL_NEW_CONTACT, because an
		// empty queue throws. Each call removes the contact it returns.
		map.put("Contact", listContacts.firstElement());
		listContacts.remove(0);
		return map;
	}

	public void addContact(String uin, String nick, String groupName) {
		
	}

	public void disconnect() {
		// The service itself is the Context for the Toast; the flag is cleared after the toast is
		// shown.
		Toast.makeText(this, "disconnect to MSN server", Toast.LENGTH_SHORT).show();
		isConnect = false;		
	}

	public void deleteContact(String groupName, String uin, String nick) {
		
	}

	public void renameContact(String groupName, String uin, String newNick) {
		
	}

	public void askInfo(String uin) {
		
	}

	public HashMap getInfo() {
		// Callers of the binder's getContactInfo receive this null.
		return null;
	}

	public boolean isNewContact() {
		return false;
	}
}
