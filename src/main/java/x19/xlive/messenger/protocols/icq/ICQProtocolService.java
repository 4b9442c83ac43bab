/*
 * Exposes ICQ connections, one per account id, to bound clients through an IMServiceInterface
 * binder, and forwards each call to the ICQ object found by that id. A client calls create for an
 * id, then connect. It then polls isNeedUpdate and fetches queued items with getContact,
 * getMessage or getServiceMessage. listICQ holds the per-account connections and is shared by
 * every client, because onBind hands out the same stub each time.
 */
package x19.xlive.messenger.protocols.icq;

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

import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.IMServiceInterface;
import x19.xlive.messenger.ServiceMessage;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.protocols.IProtocol;

public class ICQProtocolService extends Service implements IProtocol
{
    private static final String TAG = "ICQProtocolService";
    /**
     * Holds one ICQ per id, searched linearly; create does not check for an existing id, so an id
     * can appear more than once.
     */
    Vector<ICQ> listICQ = new Vector<ICQ>();
    Vector<ServiceMessage> listServiceMessages;

    public ICQProtocolService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public void create(int id)
    {
    	listICQ.add(new ICQ(id));
    }

    public void delete(int id)
    {
        // remove(i--) steps back after a removal so the element shifted into slot i is also
        // tested; with ids [3, 3, 5], deleting 3 removes both entries.
        for(int i = 0; i < listICQ.size(); i++)
            if(listICQ.get(i).getID() == id)
                listICQ.remove(i--);
    }

    /**
     * Returns the first match, or null when no entry has the id; callers dereference the result
     * directly, so each operation needs create to have been called for that id first.
     */
    ICQ getICQ(int id)
    {
        ICQ icq = null;
        for(int i = 0; i < listICQ.size(); i++)
            if(listICQ.get(i).getID() == id)
            {
                icq = listICQ.get(i);
                break;
            }
        return icq;
    }    

    public void askInfo(int id, String uin) {
    	getICQ(id).requestInfo(uin);
	}
    
    public void replyAuthorize(int id, String uin, boolean result) {
    	getICQ(id).replyAuthorize(uin, result);
	}
    
    public void requestAuth(int id, String uin, String text) {
    	getICQ(id).requestAuth(uin, text);
	}
    
    public void setXStatus(int id, int XStatus, String text)
    {
    	getICQ(id).setXStatus(XStatus, text);
    }
    
    public int connect(int id, String uin, String password)
    {
    	Log.i("ICQProtocolService", "call connect ("+uin+")");
        Log.i("NEW", "creating ICQ");
        // The login server and port are fixed here; only the uin and password come from the
        // client.
        int ErrCode = getICQ(id).Connect("login.icq.com", "5190", uin, password);
        if( ErrCode == PROTOCOL_NOERROR)
        {
            // run is called directly, so it executes on the calling thread, and only after a
            // successful login; any other code is returned to the client unchanged.
            getICQ(id).run();
        }
        return ErrCode;
    }
    
    /**
     * Hands out the oldest queued contact under the key "Contact" and removes it from the queue;
     * on an empty queue get(0) throws, so call this only when isNeedUpdate reports
     * PROTOCOL_NEW_CONTACT.
     */
    public HashMap getContact(int id)
    {
        HashMap map = new HashMap();
        map.put("Contact", getICQ(id).vectorContact.get(0));
        getICQ(id).vectorContact.remove(0);
        return map; 
    }
    
    public void setStatus(int id, int status)
    {
    	getICQ(id).setStatus(status);
        
    }
    
    public void disconnect(int id)
    {
    	Toast.makeText(this, "disconnect to ICQ server", Toast.LENGTH_SHORT).show();
    	getICQ(id).Disconnect();
    }
    
    public void addContact(int id, String uin, String nick, String groupName)
    {
    	getICQ(id).addContact(uin, nick, groupName);
    }
    
    public HashMap getMessage(int id)
    {
    	return getICQ(id).getMessage();
    }
    public HashMap getServiceMessage(int id)
    {
    	return getICQ(id).getServiceMessage();
    }
    
    public void sendMessage(int id, String uin, String text)
    {
    	getICQ(id).sendMsg(uin, text);
        
    }

	/**
	 * Builds a bit mask from the flags 1, 2 and 4, and queued contacts take priority. While any
	 * contact is queued, only 4 is returned, even if messages wait. With no contacts, one service
	 * message and one chat message give 2|1 = 3.
	 */
	public int isNeedUpdate(int id) {
		
		int needUpd = PROTOCOL_NO_DATA;
		
		if(!getICQ(id).vectorContact.isEmpty())
        {
            needUpd |= PROTOCOL_NEW_CONTACT;
        }
		else 
		{
			if(!getICQ(id).vectorSMessage.isEmpty())
	        	{
				needUpd |= PROTOCOL_NEW_SERVICE_MESSAGE;
			}
			if(!getICQ(id).vectorMessage.isEmpty())
	        {
				needUpd |= PROTOCOL_NEW_MESSAGE;
			}
		}
		return needUpd;
	}

    void deleteContact(int id, String groupName, String uin, String nick)
    {
        getICQ(id).deleteContact(groupName, uin, nick);
    }
    
    void renameContact(int id, String groupName, String uin, String newNick)
    {
        getICQ(id).renameContact(groupName, uin, newNick);
    }
            
    protected void addGroup(int id, String name)
    {
        getICQ(id).addGroup(name);    
    	Log.i("ICQProtocolService", "AddGroup: "+name);
    }
    
    protected void renameGroup(int idService, String oldName, String newName)
	{
		getICQ(idService).renameGroup(oldName,newName);
		Log.i("ICQProtocolService", "renameGroup: "+oldName);
	}

     
    protected void removeGroup(int idService, String name)
	{
        getICQ(idService).deleteGroup(name);
		Log.i("ICQProtocolService", "removeGroup: "+name);
	}
    
    /**
     * Binder entry points for clients; most delegate to the service method of the same name, while
     * isConnect, getAvatar, setVisibilityContact and setUserInfo call the ICQ object directly.
     */
    private final IMServiceInterface.Stub mBinder = new IMServiceInterface.Stub()
	{
    	public void create(int id)
		{
			ICQProtocolService.this.create(id);
		}

		public void delete(int id)
		{
			ICQProtocolService.this.delete(id);
		}

		public boolean isConnect(int id)
		{
			return getICQ(id).isICQConnected();
		}

		public void disconnect(int id)
		{
			ICQProtocolService.this.disconnect(id);
		}

		public HashMap getContact(int id) throws DeadObjectException
		{
			return ICQProtocolService.this.getContact(id);
		}

		public void addContact(int id, String uin, String nick, String groupName) throws DeadObjectException
		{
			ICQProtocolService.this.addContact(id, uin, nick, groupName);
		}
		
		public void deleteContact(int id, String groupName, String uin, String nick)
		{
			ICQProtocolService.this.deleteContact(id, groupName, uin, nick);
		}

		public void renameContact(int id, String groupName, String uin, String newNick)
		{
			ICQProtocolService.this.renameContact(id, groupName, uin, newNick);
		}
		public void addGroup(int id, String name)
		{
			ICQProtocolService.this.addGroup(id, name);
		}
		public void renameGroup(int idService, String oldName, String newName) throws RemoteException
		{
			ICQProtocolService.this.renameGroup(idService,oldName, newName);
		
		}
		public void removeGroup(int idService, String name) throws RemoteException
		{
			ICQProtocolService.this.removeGroup(idService,name);
		}
		

		public HashMap getServiceMessage(int id)
		{
			return ICQProtocolService.this.getServiceMessage(id);
		}

		public void setStatus(int id, int status)
		{
			ICQProtocolService.this.setStatus(id, status);
		}

		public int isNeedUpdate(int id) throws DeadObjectException
		{
			return ICQProtocolService.this.isNeedUpdate(id);
		}

		public HashMap getMessage(int id) throws DeadObjectException
		{
			return ICQProtocolService.this.getMessage(id);
		}

		public void askContactInfo(int id, String uin)
		{
			ICQProtocolService.this.askInfo(id, uin);
		}

		public int connect(int id, String uin, String password) throws DeadObjectException
		{
			return ICQProtocolService.this.connect(id, uin, password);
		}

		public void setXStatus(int id, int XStatus, String text) {
			ICQProtocolService.this.setXStatus(id, XStatus, text);
		}

		public void sendMessage(int id, String uin, String text) throws DeadObjectException
		{
			Log.d("ICQProtocolService", "ICQ send message");
			ICQProtocolService.this.sendMessage(id, uin, text);
		}

		public void replyAuthorize(int id, String uin, boolean result) {
			ICQProtocolService.this.replyAuthorize(id, uin, result);
		}
		
		public void requestAuth(int id, String uin, String text) {
			ICQProtocolService.this.requestAuth(id, uin, text);
		}
		
		public void getAvatar(int id, String uin, String idAvatar) throws RemoteException {
			getICQ(id).avaRequestAva(uin, idAvatar);
		}

        // Shows a notification, then maps the three Utils visibility constants to the codes 0, 1
        // and 2 passed to the ICQ object; any other value does nothing.
        public void setVisibilityContact(int idService, String nick, String uin, int visibleStatus) throws RemoteException 
        {
            switch(visibleStatus)
	        {
		        case Utils.CONTACT_NOT_IN_LIST:
                    Utils.notify(ICQProtocolService.this, "CONTACT_NOT_IN_LIST: "+uin);
		        	getICQ(idService).setVisibilityContact(uin, nick, 0);
		        	break;
		        case Utils.CONTACT_IN_INVISIBLE_LIST:
                    Utils.notify(ICQProtocolService.this, "CONTACT_IN_INVISIBLE_LIST: "+uin);
		        	getICQ(idService).setVisibilityContact(uin, nick, 1);
		        	break;
		        case Utils.CONTACT_IN_VISIBLE_LIST:
                    Utils.notify(ICQProtocolService.this, "CONTACT_IN_VISIBLE_LIST: "+uin);
		        	getICQ(idService).setVisibilityContact(uin, nick, 2);
		        	break;
	        }	
        }
        
        public void setUserInfo(int idService, Map info) throws RemoteException 
        {
        	// The map must be a HashMap carrying a ContactInfo under "contactInfo"; any other Map
        	// type fails the cast.
        	ContactInfo dataCI = (ContactInfo)((HashMap)info).get("contactInfo");
    		getICQ(idService).setSelfData(dataCI);
		}
	};
	
    /**
     * Every bind returns the same stub, so all clients act on the same listICQ.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
