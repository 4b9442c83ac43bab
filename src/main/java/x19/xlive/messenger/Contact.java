/*
 * Holds one contact's identity, presence and in-memory messages. The constructor keeps the given
 * group, name, uin, service ids, avatar and flags, takes its id from Utils.getId() rather than
 * from an argument, and starts presence as offline with no extended status and empty status text.
 * Messages are appended in order and read back by index; ChatWindowActivity uses getNumMessages as
 * a count of messages already shown and setAllMessagesAsReaded to mark them read.
 */
package x19.xlive.messenger;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Vector;

public class Contact
{
    private String name;
    private String group;
    private String uin;
    private int typeService;
    private int idService;
    private int status;
    private int advStatus;
    private String advTxtStatus;
    private int id;    
    private Utils.Authorization auth;
    private Utils.VisibleStatus visibleStatus;
    
    private ContactInfo contactInfo;
    
    private Drawable avatar = null;
    /**
     * Ordered oldest first, since addMessage only appends; getMessage and getLastMessage read this
     * list.
     */
    Vector<Message> messages = new Vector<Message>();
    Vector<Message> notReadedMessages= new Vector<Message>();
    private static final String TAG = "Contact";
    
    TypeContact typeContact;
    
    public enum TypeContact { NORMAL, TEMP }
    
    public Contact(String group, String name, String uin, int idService, int typeProtocol, Drawable avatar,
    		Utils.Authorization auth, TypeContact typeContact, Utils.VisibleStatus vs)
    {
        this.group = group;
        this.name = name;
        this.uin = uin;
        this.idService = idService;        
        this.avatar = avatar;
        this.id = Utils.getId();
        this.typeService = typeProtocol;
        this.auth = auth;
        this.typeContact = typeContact;
        visibleStatus = vs;
        
        status = Utils.CONTACT_OFFLINE;
        advStatus = Utils.CONTACT_X_NONE;
        advTxtStatus = "";
        
        contactInfo = new ContactInfo();  
    }
    
    public TypeContact getType()
    {
    	return typeContact;
    }
    
    public void setType(TypeContact tc)
    {
    	typeContact = tc;
    }

    private void AddMessageToDB(Message message)
    {                    	
    				        	               
    }

    /**
     * Appends at the end, so messages are indexed in the order they are added.
     */
    public void addMessage(Message message)
    {
    	Log.d(TAG, "addMessage - " + message.uin);
    	messages.add(message);
    	AddMessageToDB(message);  
    }
     
    public void clearHistory()
    {
    	// Empties only the messages list; notReadedMessages is left as it is.
    	messages.clear();
    }
    
    public Message getMessage(int n)
    {
        // Vector.get throws ArrayIndexOutOfBoundsException when n is outside 0 to count - 1.
        return messages.get(n);
    }
    
    public Message getLastMessage()
    {
    	int size = messages.size();
    	// Returns null when there are no messages.
    	return (size > 0) ? messages.get(size - 1) : null;
    }
    
    public int getNumMessages()
    {
        return messages.size();
    }  
         
    public void setVisibilityContact(Utils.VisibleStatus vs)
    {
    	Log.d(TAG, "setVisibilityContact - " + uin + ":" + vs);
    	visibleStatus = vs;
    }
    
    public Utils.VisibleStatus getVisibilityContact()
    {
    	return visibleStatus;
    }
    
    public void setContactInfo(ContactInfo ci)
    {
    	contactInfo = ci;
    }
   
    public ContactInfo getContactInfo()
    {
    	return contactInfo;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
       
    public String getName()
    {
        return name;
    }
    
    public void setGroup(String group)
    {
        this.group = group;
    }
           
    public String getGroup()
    {
        return group;
    }
    
    public String getUin()
    {
        return uin;
    }

    public int getIdService()
    {
        return idService;
    }
    
    public int getTypeService()
    {
    	return typeService;
    }
        
    public int getId()
    {
    	return id;
    }
    
    public String getPathDB()
    {
    	return "";
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public int getAdvStatus()
    {
        return advStatus;
    }
    
    public Drawable getAvatar()
    {
    	return this.avatar;
    }

    public void setAvatar(Drawable avatar)
    {
    	this.avatar = avatar;
    }
   
    public String getAdvTxtStatus()
    {
    	return advTxtStatus;
    }
    
    public Utils.Authorization getAuthorizationFlag()
    {
    	return auth;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public void setAdvStatus(int status)
    {
        this.advStatus = status;
    }
    
    public void setAdvTxtStatus(String status)
    {
    	// A null argument is ignored, so advTxtStatus, which starts as "", never becomes null.
    	if(status != null)
    		this.advTxtStatus = status;
    }
  
    // marks messages as read from the end back to the first already read one
    public void setAllMessagesAsReaded()
    {    	
    	// Messages before the first read one found are assumed read already. With statuses unread,
    	// read, unread, unread, indexes 3 and 2 are marked and the loop stops at index 1, so index
    	// 0 stays unread.
    	for(int i = messages.size() - 1; i >= 0; i--)
    	{
    		if(messages.get(i).status == Utils.StatusMessage.READED)
    			break;
    		else
    		{
    			messages.get(i).status = Utils.StatusMessage.READED;
    			Log.d(TAG, "SetReaded");
    		}
    		
    	}
    }
    
    public void setAuthorization(Utils.Authorization auth)
    {
    	this.auth = auth;
    }
}
