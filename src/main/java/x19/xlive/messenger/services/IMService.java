/*
 * Contract for one messenger protocol connection. Integer constants tag the kinds of service,
 * update and action messages. The methods connect and disconnect, manage contacts and groups, send
 * messages and authorization requests, request info and avatars, and set or read the user's own
 * status, privacy, profile and connection state. The getters pair with the setters, so a caller
 * can read back what it set.
 */
package x19.xlive.messenger.services;

import android.graphics.drawable.Drawable;

import x19.xlive.Utils;
import x19.xlive.XException;
import x19.xlive.messenger.ContactInfo;

public interface IMService {

    // Type of services
    static final int TYPE_SERVICE_MESSAGE = 200;

    // Type of update information the contact lists
    static final int TYPE_UPDATE_CONTACT_LIST = 201;
    /**
     * Update codes share the 200s with TYPE_SERVICE_MESSAGE, apart from the action codes below.
     */
    static final int TYPE_UPDATE_CONTACT = 202;

    // Langs action
    static final int ACTION_ADDED_GROUP = 300;
    /**
     * Action codes run from 300 to 323 with 304 left out, and ACTION_INFO_FOR_SMATOO sits apart at
     * 340, so no action code overlaps a service or update code.
     */
    static final int ACTION_ADDED_CONTACT = 301;
    static final int ACTION_STATUS = 302;
    static final int ACTION_AVATAR_ID = 303;
    static final int ACTION_NEED_AUTH = 305;
    static final int ACTION_BEGIN_TYPING = 306;
    static final int ACTION_END_TYPING = 307;
    static final int ACTION_NEW_MESSAGE = 308;
    static final int ACTION_CHANGED_AVATAR = 309;
    static final int ACTION_AUTH_REPLY = 310;
    static final int ACTION_AUTH_REQUEST = 311;
    static final int ACTION_USER_INFO = 312;
    static final int ACTION_CONTACT_INFO = 313;
    static final int ACTION_TEMP_CONTACT = 314;
    static final int ACTION_RELOAD_GROUP = 315;
    static final int ACTION_RELOAD_CONTACTS = 316;
    static final int ACTION_UPDATE_ALL_CONTACTS = 317;
    static final int ACTION_BEGIN_CONNECT = 318;
    static final int ACTION_END_CONNECT = 319;
    static final int ACTION_DISCONNECT = 320;
    static final int ACTION_ERROR = 321;
    static final int ACTION_CUR_STATE_CONNECT = 322;
    static final int ACTION_ERROR_CONNECT = 323;

    // Actions for smato
    static final int ACTION_INFO_FOR_SMATOO = 340;

    // Функция погрузки клиента
    void connect() throws XException;

    // Функция принудительного закрытия лока
    void setDisconnect();

    //--------------------------------------------------------------------------
    // Основыне методы для работы с контактами
    //--------------------------------------------------------------------------

    void addContact(String uin, String name, String group);

    void addGroup(String group);

    void renameContact(String uin, String newName);

    void renameGroup(String oldName, String newName);

    void deleteContact(String uin);

    void deleteGroup(String group);

    //--------------------------------------------------------------------------
    // Основные методы для взаимодействия с сообщниями
    //--------------------------------------------------------------------------

    void sendMessage(String uin, String message, int contactStatus);

    void requestAuth(String uin, String message);

    void replyAuthorize(String uin, boolean allow);

    void requestContactInfo(String uin);

    void saveUserInfo(ContactInfo contactInfo);

    void requestAvatar(String uin, String hash);

    void setVisibilityContact(String uin, int visibility);

    boolean isConnect();

    /**
     * Sets status, x-status and x-status text in one call; each of the two overloads below changes
     * only one of these parts.
     */
    void setStatus(int status, int advStatus, String textStatus);

    /**
     * Own status alone; the x-status stays as it is.
     */
    void setStatus(int status);

    /**
     * X-status (140-175) with its text; the status stays as it is.
     */
    void setAdvStatus(int advStatus, String textStatus);

    /**
     * Takes a state together with a free-text message, which getState and getStateMessage return
     * separately.
     */
    void setState(Utils.MessengerState state, String stateMessage);

    void setPrivateStatus(int status);

    void setPassword(String password);

    void setUserName(String userName);

    void setAvatar(Drawable avatar);

    void setAge(int age);

    void setGender(int gender);

    String getUin();

    Utils.MessengerState getState();

    String getStateMessage();

    String getPassword();

    int getStatus();

    /**
     * getAdvStatus and getAdvTextStatus are the read side of setAdvStatus and of the
     * three-argument setStatus.
     */
    int getAdvStatus();

    String getAdvTextStatus();

    int getPrivateStatus();

    String getUserName();

    Drawable getAvatar();

    int getAge();

    int getGender();

    int getType();

    int getId();

    ContactInfo getUserInfo();

    String getNameProtocol();
}
