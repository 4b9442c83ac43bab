/*
 * Connects one account to an XMPP server through the Smack library and turns what arrives into
 * calls on the shared UpdateListener, each tagged with this service's id. connect starts run on a
 * new thread, which configures and opens the connection, adds listeners, logs in, sends a
 * presence, loads the roster and then keeps that thread waiting while the connection lasts.
 * Incoming chat messages and presences reach packetListener; a presence carrying a photo hash may
 * start a background vCard load that stores the avatar in the shared ContactList. Sends and avatar
 * requests run on their own threads and check the connection field first, which setDisconnect
 * clears. Many contact and profile methods of IMService are empty or return fixed values here.
 */
package x19.xlive.messenger.services.xmpp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.provider.VCardProvider;

import x19.xlive.Log;
import x19.xlive.Utils;
import x19.xlive.XException;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.settings.Settings;
import x19.xlive.messenger.services.IMService;

public class XMPPService implements IMService, Runnable {
	/**
	 * Set from the account address in the constructor and passed as the first argument of every
	 * onUpdate call through getId.
	 */
	int idService=0;
		
	String uin ="";
	String password = "";
	String name = "";
	/**
	 * Moved to CONNECTING, STATUS or ERROR by sendNotifyProgressConnect and notifyError; getState
	 * and getStateMessage read it back.
	 */
	Utils.MessengerState state = Utils.MessengerState.STATUS;
	String stateMessage = "";
	String textStatus;
	/**
	 * status and textStatus are only kept in these fields for the getters; the presence sent at
	 * login uses fixed values instead.
	 */
	private int status = x19.xlive.messenger.Utils.CONTACT_OFFLINE;
	Context context;
	Drawable avatar;
	/**
	 * Assigned on the run thread and set to null by setDisconnect, while the send and avatar
	 * threads read it.
	 */
	XMPPConnection connection;
	ContactList contactList;
	UpdateListener updateListener;
	
	public XMPPService(Context context, UpdateListener updateListener, ContactList contactList, String name, String uin , String password,Drawable avatar) {
		// The whole address counts, as for ICQService: short names load and no two share an id.
		this.idService = uin.hashCode();
		this.context = context;
		this.name = name;
		this.uin = uin;
		this.password = password;
		this.avatar = avatar;
		this.contactList = contactList;
		this.updateListener = updateListener;
	}
	
	public void connect() throws XException {
		// Returns at once; the outcome reaches the listener later as ACTION_BEGIN_CONNECT, then
		// ACTION_END_CONNECT or ACTION_ERROR.
		new Thread(this).start();
	}
	
	public void run()
    {
    	try
        {	sendNotifyProgressConnect(ACTION_BEGIN_CONNECT, "Connection");
        	ConnectionConfiguration config = new ConnectionConfiguration(Settings.XMPP_SERVER, Settings.XMPP_PORT);
            // TLS is required, and with SASL turned off Smack logs in with the older non-SASL
            // authentication.
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            config.setSASLAuthenticationEnabled(false);
            // With automatic reconnection off, a dropped connection ends the wait loop below and
            // run returns.
            config.setReconnectionAllowed(false);
        	connection = new XMPPConnection(config);
        	// The creation listener is static in Smack: it is set only around this connect.
        	XMPPConnection.addConnectionCreationListener(connectionCreationListener);
        	// Opening the connection fires connectionCreated, which already sends
        	// ACTION_END_CONNECT before login; getContactListFromService sends it again once the
        	// roster is loaded.
        	connection.connect();
        	XMPPConnection.removeConnectionCreationListener(connectionCreationListener);
        	
        	// Registers the vCard parser with the process-wide ProviderManager so VCard.load can
        	// read replies; this runs again on every connect.
        	ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp", new VCardProvider());
        	connection.addConnectionListener(connectionListener);
        	// The filter accepts every packet and only logs its class; packetListener picks out
        	// messages and presences.
        	connection.addPacketListener(packetListener, new PacketFilter() {
				
				public boolean accept(Packet packet) {
					Log.d("Filter packets " + packet.getClass().toString());
					return true;	
				}
			});
            // Login comes after the listeners are added, so packets sent right after
            // authentication reach packetListener.
            connection.login(uin, password);
            Presence presence = new Presence( Presence.Type.available );
            presence.setStatus("Online, Programmatically!");
            presence.setPriority(24);
            connection.sendPacket(presence);
            // Runs on this thread and pauses 100 ms per roster entry, so 50 entries add about 5
            // seconds before the wait loop begins.
            getContactListFromService(connection);
        	
        	while (connection.isConnected())
        		Thread.sleep(10000);  // Ждём, пока соединение активно; при прерывании прекратится
        	
        } catch (XMPPException e) {
        	Log.e(e.getMessage());
        	notifyError(e.getMessage());
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
    }

	/**
	 * Only ACTION_END_CONNECT puts the state back to STATUS; any other action sets CONNECTING. The
	 * text travels under the key "message".
	 */
	public void sendNotifyProgressConnect(int action, String text) {
		if (action == ACTION_END_CONNECT) {
			setState(Utils.MessengerState.STATUS, text);
		} else {
			setState(Utils.MessengerState.CONNECTING, text);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("message", text);
		updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, action, uin, map);
	}
	
	/**
	 * Prefixes the text, so "not-authorized" becomes "Err not-authorized", which is both the state
	 * message and the "error" value sent with ACTION_ERROR.
	 */
	public void notifyError(String text) {
		String err = "Err " + text;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("error", err);
		setState(Utils.MessengerState.ERROR, err);
		updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_ERROR, uin, map);
	}
	
	private ConnectionCreationListener connectionCreationListener = new ConnectionCreationListener() {
		
		public void connectionCreated(Connection connection) {
			sendNotifyProgressConnect(ACTION_END_CONNECT,"");
			Log.d("connectionCreated");
		}
	};
	
	private ConnectionListener connectionListener = new ConnectionListener() {
		
		public void reconnectionSuccessful() {
			Log.d("reconnectionSuccessful");
		}
		
		public void reconnectionFailed(Exception e) {
			Log.d("reconnectionFailed - " + e.getMessage());
			notifyError(e.getMessage());
		}
		
		public void reconnectingIn(int seconds) {
			Log.d("reconnectingIn");
		}
		
		// Sends ACTION_DISCONNECT with no data; the state field is left as it was.
		public void connectionClosedOnError(Exception e) {
			Log.d("connectionClosedOnError - " + e.getMessage());
			updateListener.onUpdate(getId(), TYPE_SERVICE_MESSAGE, ACTION_DISCONNECT, uin, null);
		}
		
		public void connectionClosed() {
			Log.d("connectionClosed");
		}
	};
	
	PacketListener packetListener = new PacketListener() {
		
		
		// Only messages of type chat are handled, so normal, groupchat and other types are
		// dropped; presences of any type are forwarded.
		public void processPacket(Packet packet) {
			if (packet instanceof org.jivesoftware.smack.packet.Message) {
				Message msg = (Message)packet;
				if (msg.getType() == Message.Type.chat) {
					processMessage(msg);
					Log.d("Recive message packet - " + msg.getTo() + " text - " +  msg.getBody());
				}
				
				
			} else  if (packet instanceof org.jivesoftware.smack.packet.Presence) {
				Presence pres = (Presence)packet;
				processPresence(pres);
				Log.d("Recive Presence packet - " + pres.getFrom() + " status - " +  pres.getType());
			}
		}
	};
	
	private void processMessage(Message msg) {
		
        String text = msg.getBody();
        String txtSender = StringUtils.parseBareAddress(msg.getFrom());

        // A missing or empty sender or body, as in a message with no text, ends here with nothing
        // sent to the listener.
        if(txtSender == null || text == null || txtSender.equals("") || text.equals("")) {
            return ;
        }
        // Stored as an unread incoming message stamped with the current time.
        x19.xlive.messenger.Message plainMsg = new x19.xlive.messenger.Message(idService, txtSender, text, Utils.getTime() , x19.xlive.messenger.Utils.CONTACT_ONLINE, x19.xlive.messenger.Utils.StatusMessage.NOT_READED, x19.xlive.messenger.Utils.DirectionMessage.INCOME);
        updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_NEW_MESSAGE, txtSender, plainMsg);
	}

	/**
	 * The uin parameter hides the field and is used as the recipient address as given. Sending
	 * happens off the calling thread; when there is no connection or no logged-in user the message
	 * is dropped without any report.
	 */
	public void sendMessage(String uin, String message, int status) {
		final Message msg = new Message(uin, Message.Type.chat);
		msg.setBody(message);
	    new Thread(){
	      public void run(){
	    	  if (connection != null && connection.getUser() != null )
	    		  connection.sendPacket(msg);
	      }
	    }.start();
	}
	
	private void getContactListFromService(XMPPConnection connection) throws InterruptedException {
 	   Roster roster = connection.getRoster();
 	   Collection<RosterEntry> entries = roster.getEntries();
 	  	// The single group "General" is announced first, since every roster entry is added into
 	  	// it.
 	  	updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_GROUP, "General", null);
 	   for (RosterEntry entry : entries ) {
 		   Contact contact = new Contact("General", entry.getName(), entry.getUser(), getId(), Utils.XMPP_SERVICE, null, x19.xlive.messenger.Utils.Authorization.AUTH, Contact.TypeContact.NORMAL, x19.xlive.messenger.Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
 		  	Presence pres = roster.getPresence(entry.getUser());
 		  	// The initial status comes from the roster's current presence for that address.
 		  	contact.setStatus(Util.getStatusFromPresence (pres.getType()));
 		  	
 		  	updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_ADDED_CONTACT, entry.getUser(), contact);
 		  	// Read after the add: a presence that came before it found no contact and was dropped.
 		  	processPresence(roster.getPresence(entry.getUser()));
 		   Thread.sleep(100);
 	   }
 	   // After the last entry the state returns to STATUS and the listener is told to reload its
 	   // contacts.
 	   sendNotifyProgressConnect(ACTION_END_CONNECT, "");
 	   updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT_LIST, ACTION_RELOAD_CONTACTS, "", null);
	}
	
	/**
	 * Each presence yields one ACTION_STATUS update keyed by bare address, with xstatus always
	 * none and text status always empty.
	 */
	private void processPresence(Presence pres) {
		final String uin = StringUtils.parseBareAddress(pres.getFrom());
		HashMap<String, Object> hm= new HashMap<String, Object>();
		hm.put("status", Util.getStatusFromPresence(pres.getType()));
		hm.put("xstatus", x19.xlive.messenger.Utils.CONTACT_X_NONE);
		hm.put("textstatus", "");
		updateListener.onUpdate(getId(), TYPE_UPDATE_CONTACT, ACTION_STATUS, uin, hm);
		
		// The vcard-temp:x:update extension carries the hash of the contact's current photo in its
		// "photo" child.
		PacketExtension pe =pres.getExtension("x", "vcard-temp:x:update");
		if (pe != null) {
			DefaultPacketExtension dpe = (DefaultPacketExtension)pe;
			final String hash = dpe.getValue("photo");
			if (hash != null) {
				final String idAvatar = contactList.getIdAvatar(uin); 
				// Load the avatar when none is stored yet or its hash has changed
				if (idAvatar == null || !hash.equals(idAvatar)) {
					new Thread(){
				      public void run(){
				    	  try {
				    		   VCard card = new VCard();
				    		   // VCard.load waits for the server's reply, which is why this runs
				    		   // on its own thread.
				    		   card.load(connection, uin);
				    		   if (card.getAvatar() == null) {
				    			   Log.d("XMPP: Got null avatar, ignoring.");
				    			   return;
				    		   }
				    		   // The avatar is stored under the hash from the presence, so a later
				    		   // presence with the same hash skips the load.
				    		   contactList.addAvatar(hash, uin , card.getAvatar());
				    		   HashMap<String, Object> hm= new HashMap<String, Object>();
				    		   hm.put("uin", uin);
				    		   updateListener.onUpdate(XMPPService.this.getId(), TYPE_UPDATE_CONTACT, ACTION_CHANGED_AVATAR, uin, hm);
				    	  } catch (XMPPException e) {
				    		  Log.d("XMPP: Failed to load XMPP avatar: " + e.getMessage());
				    	  }
				      }
					}.start();
				}
			}
		} else { Log.d("No vCard extension for: " + pres.getFrom());}
	
	}
	
	/**
	 * The hash argument is hidden by the hash computed from the loaded card, which is what gets
	 * compared. ACTION_CHANGED_AVATAR is sent even when nothing new was stored.
	 */
	public void requestAvatar(final String uin, String hash) {
		new Thread(){
	      public void run(){
	    	  if (connection != null && connection.getUser() != null ) {	
	    		  try {
	    			  	VCard card = new VCard();
	    			  	card.load(connection, uin);
	    			  	String hash = card.getAvatarHash();
	    			  	String idAvatar = contactList.getIdAvatar(uin);
	    			  	if (hash != null && (idAvatar == null || !idAvatar.equals(hash))) {
	    			  		contactList.addAvatar(hash, uin, card.getAvatar());
	    			  	}
		    		   	HashMap<String, Object> hm= new HashMap<String, Object>();
		    		   	hm.put("uin", uin);
		    		   	updateListener.onUpdate(XMPPService.this.getId(), TYPE_UPDATE_CONTACT, ACTION_CHANGED_AVATAR, uin, hm);
	    		  } catch (XMPPException e) {
	    			  Log.e(e.getMessage());
				  }
	    	  }
	      }
		}.start();
	}
	
	
	// Interface
	public int getId() {
		// The same value every onUpdate call carries, so listeners can tell this account's updates
		// apart.
		return idService;
	}
	public int getType() {
		return Utils.XMPP_SERVICE;
	}
	public String getNameProtocol() {
		return "XMPP Service";
	}
	public String getUin() {
		return uin;
	}
	public String getPassword() {
		return password;
	}
	
	public String getUserName() {
		return name;
	}
	public void setUserName(String name) {
		this.name = name;
		
	}
	/**
	 * Closes and forgets the connection and marks the status offline; the state field is not
	 * changed here.
	 */
	public void setDisconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		status = x19.xlive.messenger.Utils.CONTACT_OFFLINE;
	}
	public boolean isConnect() {
		// False when no connection exists, as before connect or after setDisconnect.
		return connection != null ? connection.isConnected() : false;
	}
	
	/**
	 * Keeps only status and text; advStatus is not stored.
	 */
	public void setStatus(int status, int advStatus, String textStatus) {
		this.status = status;
		this.textStatus = textStatus;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setAdvStatus(int advStatus, String textStatus) {
		this.textStatus = textStatus;
	}
	
	public void setPrivateStatus(int status) {
		
	}
	public int getStatus() {
		return status;
	}
	public int getPrivateStatus() {
		return 0;
	}
	/**
	 * Written by sendNotifyProgressConnect and notifyError as well as by callers of the interface.
	 */
	public void setState(Utils.MessengerState state, String message) {
		this.state = state;
		stateMessage = message;
	}
	public Utils.MessengerState getState() {
		return state;
	}
	public String getStateMessage() {
		return stateMessage;
	}
	
	public int getAdvStatus() {
		return 0;
	}
	public String getAdvTextStatus() {
		return textStatus;
	}
	public ContactInfo getUserInfo() {
		return null;
	}
	public void saveUserInfo(ContactInfo ui) {
	
	}
	public void setAvatar(Drawable avatar) {
		this.avatar = avatar;
	}
	public Drawable getAvatar() {
		return avatar;
	}
	public void setAge(int age) {
		
	}
	public int getAge() {
		return 0;
	}
	public void setGender(int gender) {
		
	}
	public int getGender() {
		return 0;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void addContact(String uinNewContact, String name, String groupCurrentContact) {
		
	}
	public void renameContact(String uin, String newName) {
		
	}
	public void deleteContact(String uin) {
		
	}
	public void setVisibilityContact(String uin, int visibility) {

	}
	public void replyAuthorize(String uin,  boolean result) {
		
	}
	public void deleteGroup(String nameGroup) {
		
	}
	public void renameGroup(String oldNameGroup, String nameGroup) {
		
	}
	public void addGroup(String nameGroup) {
		
	}
	
	/**
	 * Loads the card on the caller's thread, which waits for the server's reply; a failure is
	 * printed and logged.
	 */
	public void requestContactInfo(final String uin) {
		 try {
			   VCard vCard = new VCard();
			   vCard.load(connection, uin);
			   
			  
			   Log.d("Info ");
		  } catch (XMPPException e) {
			  e.printStackTrace();
			  Log.e(e.getMessage());
		  } 
	}
	public void requestAuth(String uin, String textMessage) {
		
	}
}
