/*
 * Keeps static, process-wide registries of the active messaging accounts and of the contacts that
 * have unread messages, plus one global status pair. addIMService picks the protocol data object
 * for type 0 or 1 and wraps it in an IMService. It appends that service to the list and registers
 * the data object with ResourceManager under the service id. Index accessors assume the index is
 * in range. Id lookups scan the list in order and return null or -1 when nothing matches.
 */
package x19.xlive.messenger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Vector;

import x19.xlive.messenger.protocols.IDataProtocol;
import x19.xlive.messenger.protocols.icq.DataProtocolICQ;
import x19.xlive.messenger.protocols.msn.DataProtocolMSN;

public class Account {
	/**
	 * Shared by every Account instance; index order is insertion order, which getServiceAt and
	 * getProtocolServiceAt expose.
	 */
	static Vector<IMService> listActiveProtocols = new Vector<IMService>();	
	
	/**
	 * Holds each contact id at most once, because addIdContactOfMsg skips ids already present.
	 */
	static Vector<Integer> listNotReadedMessage = new Vector<Integer>(); 
	
	/**
	 * Global status, kept separately from the per-service status held in each IMService.
	 */
	private static int status = Utils.CONTACT_OFFLINE;
	
	private static int advstatus = Utils.CONTACT_X_NONE; 
	
	Context context;
	
	private static final String TAG = "Account";

	public Account(Context context){
		this.context = context;
	} 
	
	/**
	 * An unknown type returns null before anything is created. Otherwise IMService parses uin as
	 * an integer, so a non-numeric uin throws before the list or ResourceManager is touched.
	 */
	public static IMService addIMService(Context context, String name_user, String uin, String password, int typeProtocol, Drawable avatar_user) {
	    IDataProtocol dataProtocol;
	    
	    // 0 - ICQ, 1 - MSN
	    switch (typeProtocol) {
	      case 0 :
	        dataProtocol = new DataProtocolICQ();
	        break;
	      case 1 :
	        dataProtocol = new DataProtocolMSN();
	        break;
	      default :
	        Log.d(TAG, "Protocol not added");
	        return null;    
	    }

	    IMService protocol = new IMService(context, typeProtocol, name_user, uin, password, dataProtocol, avatar_user);
	    listActiveProtocols.add(protocol);
	    
	    // The id used as the key is the one IMService derived from uin, e.g. uin "12345" registers
	    // under 12345.
	    ResourceManager.addDataProtocol(protocol.getId(), dataProtocol);
	    
	    return protocol;
	  }
	  
	  public static void deleteIMServiceAt(int index) {
	    listActiveProtocols.remove(index);
	  }
	  
	  public static void deleteIMService(int id) {
	    for (int i=0; i<getNumIMServices(); i++)
	      if (id == listActiveProtocols.get(i).id)
	        listActiveProtocols.remove(i);
	  }
	  
	  public static void clearIMServices() {
	    listActiveProtocols.clear();
	  }
	  
	  public static IMService getServiceAt(int index) {
	    return listActiveProtocols.get(index);
	  }
	  
	  public static IMService getService(int idService) {
	    
	    for (int i=0; i<getNumIMServices(); i++)
	      if (getServiceAt(i).id == idService)
	        return listActiveProtocols.get(i);
	    
	    return null;
	  }
	  
	  public static int getServiceType(int idService) {
	    
	    for (int i=0; i<getNumIMServices(); i++)
	      if (getServiceAt(i).id == idService)
	        return listActiveProtocols.get(i).type;
	    
	    // -1 means no active service has that id.
	    return -1;
	  }
	  
	  public static IMServiceInterface getProtocolServiceAt(int index) {
		    return listActiveProtocols.get(index).serviceInterface;
		  }
	  
	  public static IMServiceInterface getIMServiceInterface(int idService) {
	    
	    for (int i=0; i<getNumIMServices(); i++)
	      if (getServiceAt(i).id == idService)
	        return listActiveProtocols.get(i).serviceInterface;
	    
	    Log.d(TAG, "ProtocolInterface not find");
	    return null;
	  }
	  
	  public static int getNumIMServices() {
	    return listActiveProtocols.size();
	  }
	 
	
	public static void setAvatar(int id_protocol, Drawable avatar_user){
		// getService returns null for an unknown id, so this and the three accessors below require
		// an id that is present in the list.
		getService(id_protocol).avatar = avatar_user;
	}
	
	public static Drawable getAvatar(int id_protocol){
		return getService(id_protocol).avatar;
	}
	 public static void setName(int id_protocol, String name_user) {
	    getService(id_protocol).name = name_user;
	  }
	  
	  public static String getName(int id_protocol) {
	    return getService(id_protocol).name;
	  }
	
	 public static void setStatus (int status) {
		    Account.status = status;
		  }
	  public static int getStatus () {
		    return status;
		  } 
	  public static void setAdvStatus (int status) {
		    advstatus = status;
		  }
	  public static int getAdvStatus () {
		    return advstatus;
		  } 
	  public static void addIdContactOfMsg(int idContact){
		  boolean isFind = false;
		  for (int i=0; i<listNotReadedMessage.size(); i++)
			  if (listNotReadedMessage.get(i) == idContact){
				  isFind = true;
				  break;  
			  } 
		  if (!isFind)   
			   listNotReadedMessage.add(idContact);
	  }
	  
	   public static void deleteIdFromListNotReadedMsg(int idContact){
		   for (int i=0; i<listNotReadedMessage.size(); i++)
			   if (listNotReadedMessage.get(i) == idContact){
				   // remove(int) removes by index. Breaking after the first hit is enough because
				   // ids are stored only once.
				   listNotReadedMessage.remove(i);
				   break;
			   }
	   }
	   
	   public static int getIdContactOfNotReadedMsg(int index){
		   return listNotReadedMessage.get(index);
	   }  
	  
	  public static int getNumNotReadedMsg(){
		  return listNotReadedMessage.size(); 
	  }

}
