/*
 * Holds one account's credentials, display data, protocol data object, contact list and status. It
 * also connects the account to a bound remote service. The numeric id is parsed from uin and is
 * also used to key the contact list. When Android delivers the binder to mConnection,
 * serviceInterface is set and create(id) is called. Until then serviceInterface stays null.
 */
package x19.xlive.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;

import x19.xlive.messenger.protocols.IDataProtocol;

public class IMService {
  public int id;
  public int type;
  public String uin;

  public String password;
  public String name;
  public Drawable avatar;

  public IDataProtocol dataProtocol;
  public IMServiceInterface serviceInterface;

  public ContactList contactList;
  ContactInfo contactInfo;

  private int userStatus = Utils.CONTACT_OFFLINE;
  private int advStatus = Utils.CONTACT_X_NONE;
  /**
   * Starts as an empty string, so getAdvTextStatus returns a non-null value before any status text
   * is set.
   */
  private String advTextStatus = "";

  private static final String TAG = "IMService";

  public IMService(Context context, int type, String name, String uin, String password, IDataProtocol dataProtocol, Drawable avatar) {

    this.type = type;
    this.name = name;

    this.uin = uin;
    this.password = password;

    // Integer.valueOf throws NumberFormatException for a non-numeric uin; "12345" yields id 12345.
    id = Integer.valueOf(uin).intValue();

    this.dataProtocol = dataProtocol;

    this.avatar = avatar;
    contactList = new ContactList(context, Integer.valueOf(uin).intValue());

  }

  public int getId() {
    return id;
  }

  public ContactList getContacttList() {
    return contactList;
  }

  public int getIconProtocol() {
    return dataProtocol.getIconProtocol();
  }

  public String getNameProtocol() {
    return dataProtocol.getNameProtocol();
  }

  public void setStatus(int status) {
    userStatus = status;
  }

  public int getStatus() {
    return userStatus;
  }

  public void setAdvStatus(int status) {
    advStatus = status;
  }

  public int getAdvStatus() {
    return advStatus;
  }

  public void setAdvTextStatus(String status) {
    advTextStatus = status;
  }

  public String getAdvTextStatus() {
    return advTextStatus;
  }

  public ServiceConnection mConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Получаем интерфейс сервиса и создаём в нём соединение для этого аккаунта
      serviceInterface = IMServiceInterface.Stub.asInterface(service);

      try {
        // A RemoteException is only printed; serviceInterface stays assigned even though create
        // failed.
        serviceInterface.create(id);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }
  };
}
