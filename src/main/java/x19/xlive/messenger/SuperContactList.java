/*
 * Combines every account's contact list with one temporary group of contacts that are not in any
 * list, and resolves contacts and groups across them. The constructor preloads the temporary group
 * from each registered account's database, named "ContactList:" plus the service id. It reads the
 * rows stored under the group's name. Adding or removing a temporary contact updates both memory
 * and that database. Lookups search the contact lists first, in insertion order, then the
 * temporary group, and return null when nothing matches.
 */
package x19.xlive.messenger;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import x19.xlive.DBHelpers.DBContactListHelper;

public class SuperContactList {
  /**
   * Filled only through addContactList; the constructor leaves it empty.
   */
  Vector<ContactList> contactLists; // Список всех контактлистов
  /**
   * Initialized before the constructor body runs, so group.name is already set when the loading
   * loop uses it.
   */
  TemporyListGroup group = new TemporyListGroup();

  private static final String TAG = "SuperContactList";

  Context context;

  public SuperContactList(Context context) {
    this.context = context;
    contactLists = new Vector<ContactList>();

  // add contacts to temporilyListGroup from db
  for (int i=0; i< Account.getNumIMServices(); i++){
      IMService imService = Account.getServiceAt(i);
      // The database is chosen per account, e.g. service id 12345 opens "ContactList:12345".
      DBContactListHelper db = new DBContactListHelper(context,
        "ContactList:" + String.valueOf(imService.id));
    db.open();
    // Adds straight to the inner class's private vector, bypassing addContact. The outer class may
    // reach that member.
    group.listContacts.addAll(db.fetchAllContacts(group.name));
    db.close();
    }
  }

  public void addContactList(ContactList contactList) {
    contactLists.add(contactList);
  }

  public ContactList getContactList(int index) {
    return contactLists.get(index);
  }

  public ContactList getContactListById(int idService) {
    for (int i = 0; i < contactLists.size(); i++)
      if (contactLists.get(i).getId() == idService)
        return contactLists.get(i);

    return null;
  }

  /**
   * Добавление контакта во временную группу и в БД
   * @param contact
   *           добавляемый контакт
   */
  public void addContactToTemporyList(Contact contact) {
    // The contact goes into memory first, then into the database under the temporary group's name.
    group.addContact(contact);
    DBContactListHelper db = new DBContactListHelper(context,
        "ContactList:" + String.valueOf(contact.getIdService()));
    db.open();
    db.addContact(group.name, contact);
    db.close();
    Log.i(TAG, "addContactToNotInList:" + contact.getUin()); 
  }

  /**
   * Добавление нового сообщения контакту из временной группы
   * @param msg
   *           сообщение
   * @return true, если отправитель найден во временной группе
   */
  public boolean addMessageToTemoryList(Message msg) {
    Log.i(TAG, "addMessageToNotInList:" + msg.fromUi); 
    for (int i=0; i<group.getNumContact(); i++) {
      // Matches only the sender's uin, ignoring case and ignoring the service. The first matching
      // contact receives the message.
      if (group.getContact(i).getUin().equalsIgnoreCase(msg.fromUi)) {
        group.getContact(i).addMessage(msg);

        return true;
      }
    }

    return false;
  }


  public TemporyListGroup getTemporyListGroup() {
    return group;
  }

  public Contact getContact(int id) {
    for (int i=0; i<contactLists.size(); i++) {
      // The first list that knows the id wins; the temporary group is searched only if no list has
      // it.
      if (contactLists.get(i).getContact(id) != null)
        return contactLists.get(i).getContact(id);
    }
    for (int i=0; i<group.getNumContact(); i++) {
      if (group.getContact(i).getId() == id)
        return group.getContact(i);
    }
    return null;
  }

  public Contact getContactFromNotInList(int idService, String uin) {
    for (int i=0; i<group.getNumContact(); i++) {
      Contact contact = group.getContact(i);
      // Both the uin (case-insensitive) and the service id must match, so equal uins on different
      // accounts stay distinct.
      if (contact.getUin().equalsIgnoreCase(uin) && contact.getIdService() == idService)
        return contact;
    }

    return null;
  }
  
  public Contact getContactByUin(int idService, String uin) {
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contacList = contactLists.get(i);
      // Only lists whose id equals idService are asked for the uin.
      if (contacList.getId() == idService && contacList.getContact(uin) != null)
        return contacList.getContact(uin);
    }
    for (int i=0; i<group.getNumContact(); i++) {
      Contact contact = group.getContact(i);
      if (contact.getUin().equalsIgnoreCase(uin) && contact.getIdService() == idService)
        return contact;
    }
    return null;
  }

  public int getNumContactLists() {
    return contactLists.size();
  }

  /**
   * Поиск группы, в которой находится контакт
   * @param idContact
   * @return group или null
   */
  public ContactList.Group getGroupOfContact(int idContact) {
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contactList = contactLists.get(i);
      // Returns the group from the first contact list that reports one for this contact.
      ContactList.Group group = contactList.getGroupOfContact(idContact);
      if (group != null)
        return group;
    }
    return null;
  }

  public ContactList.Group getGroupByName(int idService, String groupName) {
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contactList = this.getContactListById(idService);
      if (contactList != null) {
        ContactList.Group group = contactList.getGroup(groupName);
        if (group != null)
          return group;
      }
    }
    return null;
  }
  
  public ContactList.Group getGroupById(int idGroup) {
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contactList = contactLists.get(i);
      ContactList.Group group = contactList.getGroupById(idGroup);
      if (group != null)
        return group;
    }
      return null;
  }

  /**
   * Удаление контакта из всех контактолистов
   * @param id
   *             id удаляемого контакта
   */
  public void removeContact(int id){
    for (int i=0; i<contactLists.size(); i++) {
      // Only the first list holding the contact removes it. The temporary group is cleaned only
      // when no list had it.
      if (contactLists.get(i).getContact(id) != null) {
        contactLists.get(i).removeContact(id);
        return;
      }
    }
    removeContactFromTemporyList(id);
  }

  /**
   * Удаление контакта из временной группы и из БД
   * @param id
   *           идентификатор контакта, который нужно удалить
   */
  public void removeContactFromTemporyList(int id) {
    for (int i=0; i<group.getNumContact(); i++) {
      if (group.getContact(i).getId() == id) {
          // The database row is deleted before the in-memory removal, because the contact is read
          // from the group by index i.
          DBContactListHelper db = new DBContactListHelper(context,
              "ContactList:" + String.valueOf(group.getContact(i).getIdService()));
          db.open();
          db.deleteContact(group.getContact(i).getUin());
          db.close();
          group.removeContact(i);
        // Stops after the first match, so at most one temporary contact is removed per call.
        break;
      }
    }
  }

  public void renameContact(int id, String newName) {
    for (int i=0; i<contactLists.size(); i++) {
      if (contactLists.get(i).getContact(id) != null) {
        contactLists.get(i).renameContact(id, newName);
        return;
      }
    }
  }

  public void renameGroup(int idService, int idGroup, String newName) {
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contactList = contactLists.get(i);

      // Every list that has a group with this id renames it, whichever service the list belongs
      // to.
      ContactList.Group group = contactList.getGroupById(idGroup);
      if (group != null) {
        contactLists.get(i).renameGroup(idGroup, newName);
      }
    }
  }

  public void removeGroup(int idService, int idGroup) {
    // The NOT_IN_LIST id clears the temporary group, including its database rows and histories.
    // The loop below still runs over the regular lists.
    if (idGroup == Utils.NOT_IN_LIST)
      this.group.clear();
    for (int i=0; i<contactLists.size(); i++) {
      ContactList contactList = contactLists.get(i);

      ContactList.Group group = contactList.getGroupById(idGroup);
      if (group != null)
        contactLists.get(i).removeGroup(idGroup);
    }
  }

  public void deleteContactList(int idService) {
    // Needs a list with this id to exist. The list object stays registered in contactLists;
    // ContactList.clear is called on it.
    getContactListById(idService).clear();
  }


  /**
   * A non-static inner class, so clear can use the outer context to open each contact's database.
   */
  public class TemporyListGroup {
    /**
     * Carries NOT_IN_LIST so removeGroup can recognize a request for this group.
     */
    public int id = Utils.NOT_IN_LIST;
    public String name = Utils.TEMP_LIST;
    public boolean isCollapse = true;

    private Vector<Contact> listContacts = new Vector<Contact>();

    // Добавление нового контакта во временную группу
    public void addContact(Contact contact) {
      listContacts.add(contact);
    }

    /**
     * @return 
     *        сonact
     */
    public Contact getContact(int index) {
      return listContacts.get(index);
    }

    public void removeContact(int index) {
      listContacts.remove(index);
    }

    public int getNumContact() {
      return listContacts.size();
    }

    /**
     * Очищение временной группы
     */
    public void clear(){
      // For each contact, the database row is deleted and the history cleared before the vector is
      // emptied in one step.
      for (int i=0;i<listContacts.size();i++){
        Contact cont = listContacts.get(i);
        DBContactListHelper db = new DBContactListHelper(context,
            "ContactList:" + String.valueOf(cont.getIdService()));
        db.open();
        db.deleteContact(cont.getUin());
        db.close();
        cont.clearHistory();
        }
      listContacts.clear();
    }
  }
}
