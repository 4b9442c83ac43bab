/*
 * Holds a messenger's contacts and groups in memory, and mirrors contact changes into a database
 * table, message history into a history store and avatar images into an avatar store. The
 * constructor loads groups and contacts once and splits contacts by type into the normal and
 * temporary vectors. After that the vectors answer every lookup, and only some methods write
 * changes back. Lookups match either service id plus uin or the in-memory id from getId(), and
 * most of them check normal contacts before temporary ones. Pending authorization requests wait in
 * a separate first-in, first-out queue that this class never stores.
 */
package x19.xlive.messenger;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

import x19.xlive.DBHelpers.DBContactHistoryHelper;
import x19.xlive.DBHelpers.DBContactListHelper;
import x19.xlive.DBHelpers.DBICQAvatarList;
import x19.xlive.R;
import x19.xlive.XException;

/**
 * Keeps the in-memory contact list in three parts: normal contacts, temporary contacts (group "Not
 * in list") and groups. Contacts are mirrored to the "ContactList" table, while history and
 * avatars go to their own stores. The network threads and the screens both call it, so each
 * method that opens a store runs alone.
 */
public class ContactList
{
	private static final String TAG = "ContactList";

	/**
	 * Group entry. Its id comes from Utils.getId() and is what getGroup(int), deleteGroup and
	 * renameGroup match on, while idService plus name identify the group in addGroup and
	 * getGroup(int, String); isCollapse starts false.
	 */
	public class Group
	{
		public Group(Integer _idService, String _name)
		{
			id = Utils.getId();
			idService = _idService;
			name = _name;
		}

		public Integer id;
		public Integer idService;
		public boolean isCollapse; 
		public String name;
	};
	/**
	 * Each helper is opened just before use and closed right after; only dbHelper is opened in the
	 * constructor.
	 */
	DBContactListHelper dbHelper;
	DBContactHistoryHelper dbHistory;
	DBICQAvatarList dbHelperAvatar;

	Vector<Contact> contacts = new Vector<Contact>();
	Vector<Group> groups = new Vector<Group>();
	/**
	 * Contacts not of type NORMAL, kept apart so getContactAt and getNumContacts cover normal
	 * contacts only.
	 */
	Vector<Contact> temporyList = new Vector<Contact>();
	/**
	 * Authorization requests, each a map with keys idService, uin and reason, added at the end and
	 * taken from the front.
	 */
	Vector<HashMap> listRequestAuth = new Vector<HashMap>();
	Context context;

	/**
	 * Any group row that addGroup rejects, a duplicate or the TEMP_LIST name, is skipped without
	 * notice.
	 */
	public ContactList(Context _context)
	{
		context = _context;
		dbHelperAvatar = new DBICQAvatarList(context,"ICQAvatars");
		dbHistory = new DBContactHistoryHelper(context,"History");
		dbHelper = new DBContactListHelper(context, "ContactList");
		dbHelper.open();
		
		Vector<HashMap> list_groups = dbHelper.fetchAllGroups();
		for(int i = 0; i < list_groups.size(); i++)
		{
			// The row's "id" value is passed as addGroup's idService argument; the Group itself
			// gets a fresh in-memory id.
			addGroup(
				((Integer)list_groups.get(i).get("id")).intValue(),
				(String)list_groups.get(i).get("name")
			);
		}
		list_groups.clear();
		
		Vector<Contact> storedContacts = dbHelper.fetchAllContacts();
		for(int i = 0; i < storedContacts.size(); i++)
		{
			if(storedContacts.get(i).getType() == Contact.TypeContact.NORMAL)
			{
				contacts.add(storedContacts.get(i));
			}else
			{
				temporyList.add(storedContacts.get(i));
			}
			
		}
		storedContacts.clear();
		dbHelper.close();
	}

	public synchronized void AddContactToDB(Contact c)
	{
		dbHelper.open();
		dbHelper.addContact(c);
		dbHelper.close();
	}

	/**
	 * Passes c's fields to the full addContact, so the result is an existing entry or a new
	 * Contact, never c itself.
	 */
	public Contact addContact(Contact c)
	{
		return addContact(
			c.getIdService(),
			c.getGroup(), 
			c.getName(), 
			c.getUin(), 
			c.getAvatar(), 
			c.getAuthorizationFlag(), 
			c.getVisibilityContact()
			);
	}

	/**
	 * Appends to the first contact matching uin and idService, normal list first, and writes the
	 * message to the history store. Throws XException when neither list holds the contact, so the
	 * contact must be added first.
	 */
	public synchronized void addMessage(Message message) throws XException
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getUin().equals(message.uin)
				&& contacts.get(i).getIdService() == message.idService
			)
			{
				contacts.get(i).addMessage(message);
				
				dbHistory.open();
				dbHistory.addMessage(
					message.idService,
					message.uin, 
					message.textMessage, 
					message.time, 
					message.status,
					message.direction
				);
				dbHistory.close();
				return;
			}
		}
		
		for(int i = 0; i < temporyList.size(); i++)
		{
			if(temporyList.get(i).getUin().equals(message.uin)
				&& temporyList.get(i).getIdService() == message.idService
			)
			{
				temporyList.get(i).addMessage(message);
				dbHistory.open();
				dbHistory.addMessage(
					message.idService,
					message.uin, 
					message.textMessage, 
					message.time, 
					message.status,
					message.direction
				);
				dbHistory.close();
				return;
			}
		}
		
		throw new XException("ContactList:addMessage", "ContactNotFound - " + message.uin);
	}

	/**
	 * An unknown contact makes getContact throw; the exception is logged and the database is left
	 * as it was.
	 */
	public synchronized void setAuthorization(int idService, String uin, Utils.Authorization authorization)
	{
		try
		{
			Log.d(TAG, "setAuthorization uin - "+uin+" auth - " + authorization);
			Contact contact = getContact(idService, uin);
			contact.setAuthorization(authorization);
			dbHelper.open();
			dbHelper.updateContact(idService, uin, null, null, authorization);
			dbHelper.close();
		}catch(XException e)
		{
			Log.e(TAG, "setAuthorization", e);
		}
	}

	/**
	 * Returns the entry matching uin and idService, or creates, stores and returns a new one. The
	 * group picks the list: TEMP_LIST, compared ignoring case, selects the temporary list, any
	 * other name the normal list, and group must be non-null.
	 */
	public synchronized Contact addContact(
		int idService,
		String group, 
		String name, 
		String uin, 
		Drawable avatar, 
		Utils.Authorization authorization, 
		Utils.VisibleStatus visible)
	{
		// A null avatar is filled from the avatar store, which falls back to the bundled image, so
		// this lookup runs even when a match is returned.
		if(avatar == null)
		{
			avatar = getAvatar(uin);
		}				
		
		if(!group.equalsIgnoreCase(Utils.TEMP_LIST))
		{
			for(int i = 0; i < contacts.size(); i++)
			{
				if(
					contacts.get(i).getUin().equals(uin)
					&& contacts.get(i).getIdService() == idService
				)
				{
					// Changes to an existing normal contact stay in memory; no database write
					// follows.
					contacts.get(i).setVisibilityContact(visible);
					if(!contacts.get(i).getName().equals(name))
					{
						contacts.get(i).setName(name);
					}
					return contacts.get(i);
				}
			}
			
			Contact contact 
				= new Contact(
					group, 
					name, 
					uin, 
					idService, 
					0, 
					avatar, 
					authorization, 
					Contact.TypeContact.NORMAL, 
					visible
				);

			contacts.add(contact);
					
			AddContactToDB(contact);
			
			return contact;					
		}else
		{
			for(int i = 0; i < temporyList.size(); i++)
			{
				if(temporyList.get(i).getUin().equals(uin)
					&& temporyList.get(i).getIdService() == idService
				)
				{
					// For an existing temporary contact only the name is refreshed.
					temporyList.get(i).setName(name);
					return temporyList.get(i);
				}
			}
			Contact contact 
				= new Contact(
					group, 
					name, 
					uin, 
					idService, 
					0, 
					avatar, 
					authorization, 
					Contact.TypeContact.TEMP, 
					visible
				);
				temporyList.add(contact);
				AddContactToDB(contact);
				return contact;
		}
	}

	/**
	 * Adds to memory only. Returns null and adds nothing for the TEMP_LIST name (ignoring case) or
	 * for an existing group with the same case-sensitive name and idService; adding ("Friends", 1)
	 * twice yields a Group, then null.
	 */
	public Group addGroup(int idService, String name)
	{
		if(!name.equalsIgnoreCase(Utils.TEMP_LIST))
		{
			for(int i = 0; i < groups.size(); i++)
			{
				if(
					groups.get(i).name.equals(name)
					&& groups.get(i).idService == idService
				)
					return null;
			}
			
			Group g = new Group(idService, name);
			groups.add(g);
			return g;			
		}
		
		return null;
	}

	/**
	 * Case-sensitive uin match; throws XException instead of returning null when nothing matches.
	 */
	public Contact getContact(int idService, String uin) throws XException
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getUin().equals(uin)
			  && contacts.get(i).getIdService() == idService
			)
			return contacts.get(i);
		}
		
        for(int i = 0; i < temporyList.size(); i++)
        {
            if(temporyList.get(i).getUin().equals(uin)
            	&& temporyList.get(i).getIdService() == idService
            )
                return temporyList.get(i);
        }
		
		throw new XException("ContactList:getContact", "ContactNotFound - " + uin);
	}

	public Contact getContact(int id) throws XException
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getId() == id)
			return contacts.get(i);
		}
		
        for(int i = 0; i < temporyList.size(); i++)
        {
            if(temporyList.get(i).getId() == id)
                return temporyList.get(i);
        }
		
		throw new XException("ContactList:getContact", "ContactNotFound - " + id);
	}

	/**
	 * Clears memory and the store for every contact with this id in both lists; when nothing
	 * matches, nothing happens and nothing is thrown.
	 */
	public synchronized void clearHistoryContact(int id) throws XException
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getId() == id)
			{
				contacts.get(i).clearHistory();
				dbHistory.open();
				dbHistory.clearHistory(contacts.get(i).getIdService(),contacts.get(i).getUin());
				dbHistory.close();
			}
		}
		
        for(int i = 0; i < temporyList.size(); i++)
        {
            if(temporyList.get(i).getId() == id)
            {
                temporyList.get(i).clearHistory();
				dbHistory.open();
				dbHistory.clearHistory(temporyList.get(i).getIdService(),temporyList.get(i).getUin());
				dbHistory.close();                
            }
        }
	}

	/**
	 * Covers normal contacts only; n must be within 0..getNumContacts()-1, or Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Contact getContactAt(int n)
	{
		return contacts.get(n);
	}

	public Contact getTempContactAt(int n)
	{
		return temporyList.get(n);
	}	

	/**
	 * Returns null when nothing matches, where getGroup(int) throws.
	 */
	public Group getGroup(int idService,String name)
	{
		for(int i = 0; i < groups.size(); i++)
		{
			if(groups.get(i).name.equals(name)
			   && groups.get(i).idService == idService
			)
				return groups.get(i);
		}
		return null;
	}

	public Group getGroup(int id) throws XException
	{
		for(int i = 0; i < groups.size(); i++)
		{
			if(groups.get(i).id == id)
			{
				return groups.get(i);
			}
		}
		
		throw new XException("ContactList:getGroup", "GroupNotFound - " + id);
	}

	public Group getGroupAt(int n)
	{
		return groups.get(n);
	}

	public int getNumContacts()
	{
		return contacts.size();
	}

    public int getNumTemporyContacts()
    {
        return temporyList.size();
    }	

	public int getNumGroups()
	{
		return groups.size();
	}

	/**
	 * Empties the three in-memory lists only; database rows and the authorization queue stay.
	 */
	public void clear()
	{
		contacts.clear();
		groups.clear();
        temporyList.clear();
	}    

	/**
	 * Deletes the rows first, then the matching normal contacts; temporary contacts are left
	 * alone.
	 */
	public synchronized void deleteAllContatcsByGroup(int idService, String group)
	{
		dbHelper.open();
		dbHelper.deleteContactsByGroup(idService, group);
		dbHelper.close();
		
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getGroup().equals(group)
			   && contacts.get(i).getIdService() == idService
			)
			{
				contacts.remove(i);
				// Stepping back rechecks the element that shifted into slot i: with matches at 0
				// and 1, removing 0 moves the second to 0, and i-- makes the next pass look at it.
				i--;
			}
		}
	}

	// id 999 stands for the group of temporary contacts
	public synchronized void deleteGroup(int id)
	{
        // A regular id removes the group's normal contacts and then the group; an id matching no
        // group changes nothing.
        if(id != Utils.NOT_IN_LIST)
        {
            for(int i = 0; i < groups.size(); i++)
            {
                if(groups.get(i).id == id)
                {
                    deleteAllContatcsByGroup(groups.get(i).idService, groups.get(i).name);
                    groups.remove(i);
                    return;
                }
            }
        }else
        if(id == Utils.NOT_IN_LIST)
        {
            dbHelper.open();
            // One open session serves every delete, and the list is cleared only after the rows
            // are gone.
            for(int i = 0; i < temporyList.size(); i++)
                dbHelper.deleteContact(temporyList.get(i).getIdService(), temporyList.get(i).getUin());
            dbHelper.close();
            temporyList.clear();
            return;
        }
	}

	/**
	 * Renames the group, the group stored on each of its contacts, and their database rows. Id 999
	 * is ignored.
	 */
	public synchronized void renameGroup(int id, String newName)
	{
        if(id != Utils.NOT_IN_LIST)
        {
            for(int i = 0; i < groups.size(); i++)
            {
                if(groups.get(i).id == id)
                {
                    // Contacts and the database rename are matched by the old name, so the group's
                    // name field changes last; setting it first would leave them nothing to match.
                    for(int j = 0; j < contacts.size(); j++)
                        if(contacts.get(j).getIdService() == groups.get(i).idService && contacts.get(j).getGroup().equals(groups.get(i).name))
                            contacts.get(j).setGroup(newName);
                    dbHelper.open();
                    dbHelper.renameGroup(groups.get(i).name, newName);
                    dbHelper.close();
                    groups.get(i).name = newName;
                    return;
                }
            }
        }
	}

	/**
	 * Searches normal contacts only, so a temporary contact's id renames nothing.
	 */
	public synchronized void renameContact(int id, String newName)
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getId() == id)
			{
				contacts.get(i).setName(newName);
				dbHelper.open();
				dbHelper.updateContact(
					contacts.get(i).getIdService(),
					contacts.get(i).getUin(),
					null,
					newName,
					null
				);
				dbHelper.close();
				return;
			}
		}
	}

	/**
	 * Removes the service's rows and its entries in both lists; its groups are dropped separately
	 * by deleteGroupsByIdService, which works in memory only.
	 */
	public synchronized void deleteContactsByIdService(int idService)
	{
		dbHelper.open();
		dbHelper.deleteContactsByIdService(idService);
		dbHelper.close();
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getIdService() == idService)
			{
				contacts.remove(i);
				i--;
			}
		}
		
		for(int i = 0; i < temporyList.size(); i++)
		{
			if(temporyList.get(i).getIdService() == idService)
			{
				temporyList.remove(i);
				i--;
			}
		}		
	}

	public void deleteGroupsByIdService(int idService)
	{
		for(int i = 0; i < groups.size(); i++)
		{
			if(groups.get(i).idService == idService)
			{
				groups.remove(i);
				i--;
			}
		}
	}	

	public synchronized void deleteContact(int id)
	{
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getId() == id)
			{
				dbHelper.open();
				dbHelper.deleteContact(contacts.get(i).getIdService(), contacts.get(i).getUin());
				dbHelper.close();
				contacts.remove(i);
				return;
			}
		}
        for(int i = 0; i < temporyList.size(); i++)
        {
            if(temporyList.get(i).getId() == id)
            {
                dbHelper.open();
                dbHelper.deleteContact(temporyList.get(i).getIdService(), temporyList.get(i).getUin());
                dbHelper.close();
                temporyList.remove(i);
                return;
            }
        }		
	}

    /**
     * Sets every normal contact of the service offline in memory, resets its extra status and
     * takes the status text from ResourceManager; temporary contacts and the database are not
     * changed.
     */
    public void setOffline(int idService)
    {
        for(int i = 0; i < contacts.size(); i++)
        {
        	if(contacts.get(i).getIdService() == idService)
        	{
        		contacts.get(i).setStatus(Utils.CONTACT_OFFLINE);
        		contacts.get(i).setAdvStatus(Utils.CONTACT_X_NONE);
        		contacts.get(i).setAdvTxtStatus(ResourceManager.getStringUserStatus(context, Utils.CONTACT_OFFLINE));
        	}
        }	
       
    }

	public synchronized String getIdAvatar(String uin)
	{		
		dbHelperAvatar.open();
		String id = dbHelperAvatar.getIdAvatar(uin);
		dbHelperAvatar.close();
		return id;		
	}

	/**
	 * Returns the stored avatar or, when the store has none, the bundled no_avatar drawable.
	 */
	public synchronized Drawable getAvatar(String uin)
	{
		dbHelperAvatar.open();
		Drawable ava = dbHelperAvatar.getAvatar(uin);
		dbHelperAvatar.close();		
		if(ava == null)
			ava = context.getResources().getDrawable(R.drawable.no_avatar);
		return ava;
	}

	/**
	 * Stores the raw bytes, then decodes them once and sets the same BitmapDrawable on every
	 * contact in both lists whose uin matches ignoring case, whatever its service; avatar must be
	 * non-null, since its length is read.
	 */
	public synchronized void addAvatar(String idAvatar, String uin, byte[] avatar)
	{		
		dbHelperAvatar.open();
		dbHelperAvatar.addAvatar(idAvatar, uin, avatar);
		dbHelperAvatar.close();
		
		BitmapDrawable davatar
			= new BitmapDrawable(
					BitmapFactory.decodeByteArray(
							avatar,
							0,
							avatar.length)
					);
		
		for(int i = 0; i < contacts.size(); i++)
		{
			if(contacts.get(i).getUin().equalsIgnoreCase(uin))
			{
				contacts.get(i).setAvatar(davatar);
			}
		}

        for(int i = 0; i < temporyList.size(); i++)
        {
            if(temporyList.get(i).getUin().equalsIgnoreCase(uin))
            {
                temporyList.get(i).setAvatar(davatar);
            }
        }
		
	}

	/**
	 * Removes the stored image only; avatars already set on contacts stay.
	 */
	public synchronized void deleteAvatar(String uin)
	{
		dbHelperAvatar.open();
		dbHelperAvatar.deleteAvatar(uin);
		dbHelperAvatar.close();
	}

    public int getNumAuth()
    {
        return listRequestAuth.size();
    }

    public void addRequestAuth(int idService, String uin, String reason)
    {
        HashMap map = new HashMap();
        map.put("idService", idService);
        map.put("uin", uin);
        map.put("reason", reason);
        listRequestAuth.add(map);
    }

    /**
     * Returns and removes the oldest request. On an empty queue Vector.get throws
     * ArrayIndexOutOfBoundsException, so check getNumAuth() first.
     */
    public HashMap takeRequestAuth()
    {
        HashMap map = listRequestAuth.get(0);
        listRequestAuth.remove(0);
        return map;        
    }
    
}
