/*
 * Loads saved preferences into static settings, rebuilds each stored IM account from the database
 * when created, and exposes a binder through which bound clients drive statuses, messaging and
 * contact edits. Events from every IMService arrive through one UpdateListener, which routes them
 * by type to processServiceMessage, updateContactList or updateContact. These update the shared
 * ContactList and Account state, then fan the event out to the registered remote callbacks through
 * sendMessageToCallback. An authorization request that arrives while no callback is registered is
 * stored on the contact list instead. initSettings must run before onDestroy can work, because it
 * creates the Wi-Fi lock that onDestroy checks.
 */
package x19.xlive.messenger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import x19.xlive.Account;
import x19.xlive.DBHelpers.DBServicesHelper;
import x19.xlive.R;
import x19.xlive.XException;
import x19.xlive.messenger.CommonInterface;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.IRemoteServiceCallback;
import x19.xlive.messenger.Message;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Resources;
import x19.xlive.messenger.UpdateListener;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

/**
 * Класс-сервис, который работает весь жизненный цикл клиента XLive. Именно сервис отвечает за
 * создание всех экземпляров IMService и получение контакт-листа.
 */
public class CommonInterfaceService extends Service {
	private final static String TAG = "CommonInterfaceService";
	/**
	 * Флаг, уведомляющий о том,что сервис был запущен.
	 */
	public static boolean isStartService = false;
	public static String TEMP_STRING;
	int mValue = 0;
	/**
	 * Remote clients added through the binder's registerCallback; every event is broadcast to all
	 * of them, and onDestroy kills the list.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
	/**
	 * Taken from Account when the service is created; updateContactList, updateContact and the
	 * auth-request handling read this field, while other methods call getContactList() again.
	 */
	ContactList contactList;
	Vector<UpdateListener> updateListeners = new Vector<UpdateListener>();
	/**
	 * Opened and closed around each use rather than held open.
	 */
	DBServicesHelper dbHelper;
	/**
	 * Created in initSettings, held only when save mode is off, and released in onDestroy if it is
	 * held.
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * ID текущего чата.
	 */
	private static int currentActiveChat = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because the status-icon flag checked below and the Wi-Fi lock both come from
		// it.
		initSettings();

		// Set before any service is created, since status-text lookups in the event handlers read
		// this field.
		context = this;

		// The new Account is not stored; the code below reaches it only through static Account
		// calls.
		new Account(this);
		contactList = Account.getContactList();
		dbHelper = new DBServicesHelper(this, "Services");
		dbHelper.open();
		// These are stored records; the loop builds a live service from each, wired to
		// updateListener. Age and gender are copied after creation because addIMService does not
		// take them.
		Vector<IMService> services = dbHelper.fetchAllServices();
		dbHelper.close();

		for (int i = 0; i < services.size(); i++) {
			IMService service = services.get(i);
			IMService imService = Account.addIMService(this, updateListener, service.getUserName(), service.getUin(), service.getPassword(),
					service.getType(), service.getAvatar());
			imService.setAge(service.getAge());
			imService.setGender(service.getGender());
		}

		// The temporary records are dropped once their fields have been copied into the live
		// services.
		services.clear();

		// The icon shows the aggregate Account status, not the status of a single service.
		if (Settings.IS_STATUS_ICON_ON)
			Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()), ResourceManager.getStringUserStatus(context, Account.getStatus()));

		Log.d(TAG, "OnCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters every client so that the disconnects below broadcast to no one.
		mCallbacks.kill();

		for (int i = 0; i < Account.getNumIMServices(); i++) {
			IMService service = Account.getServiceAt(i);
			service.setDisconnect();
		}
		// Each service is disconnected before the list is cleared, so no live connection is left
		// without a holder.
		Account.clearIMServices();
		Utils.closeNotify(this, Utils.XLIVE);
		// The lock is not acquired in save mode, and releasing a lock that is not held would
		// throw.
		if (wifiLock.isHeld()) {
			wifiLock.release();
			Log.d(TAG, "Wi-Fi Unlock");
		}
		isStartService = false;
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Отметить чат как активный.
	 * @param id ID чата
	 */
	public static void setActiveChat(int id) {
		// Static, so a chat screen can set it without a bound service instance.
		currentActiveChat = id;
	}

	/**
	 * Применить установленые настройки.
	 */
	public void initSettings() {
		// Each default applies until the user stores a value under that key.
		SharedPreferences preference = getSharedPreferences("messenger.settings.SettingsActivity", Context.MODE_PRIVATE);
		Utils.DEBUG = preference.getBoolean(Settings.KEY_DEBUG, true);
		Settings.IS_SAVE_MODE = preference.getBoolean(Settings.KEY_SAVE_MODE, false);
		Settings.IS_RECONNECT = preference.getBoolean(Settings.KEY_RECONNECT, true);
		Settings.IS_CP1251 = preference.getBoolean(Settings.KEY_CP1251, true);

		Settings.IS_SORTED_CONTACT = preference.getBoolean(Settings.KEY_SORTED_CONTACT, true);
		Settings.IS_COMPACT_MODE_CONTACTS = preference.getBoolean(Settings.KEY_COMPACT_MODE_CONTACTS, false);
		Settings.IS_COMPACT_MODE_CHAT = preference.getBoolean(Settings.KEY_COMPACT_MODE_CHAT, false);
		Settings.IS_SHOW_GROUP_CONTACTS = preference.getBoolean(Settings.KEY_SHOW_GROUP, false);
		Settings.IS_LOADING_AVATAR = preference.getBoolean(Settings.KEY_LOADING_AVATAR, true);
		Settings.IS_SHOW_OFFLINE_CONTACTS = preference.getBoolean(Settings.KEY_SHOW_OFFLINE_CONTACTS, true);

		Settings.IS_STATUS_ICON_ON = preference.getBoolean(Settings.KEY_STATUS_ON, true);
		Settings.IS_NOTIFY_ON = preference.getBoolean(Settings.KEY_NOTIFY, true);
		Settings.IS_SOUND_ON = preference.getBoolean(Settings.KEY_SOUND_ON, true);
		Settings.IS_VIBRO_ON = preference.getBoolean(Settings.KEY_VIBRO, true);
		Settings.VOLUME_SOUND = preference.getInt(Settings.KEY_VOLUME_SOUND, 50);
		Settings.IS_BACKGROUND = preference.getBoolean(Settings.KEY_BACKGROUND, true);

		Settings.BACKGROUND_PATH = preference.getString(Settings.KEY_BACKGROUND_PATH, null);
		Settings.BACKGROUND_COLOR = preference.getInt(Settings.KEY_BACKGROUND_COLOR, Color.WHITE);
		Settings.TEXT_COLOR = preference.getInt(Settings.KEY_TEXT_COLOR, 0xFF323232);

		Settings.BACKGROUND_INCOME_MSG = preference.getInt(Settings.KEY_INCOME_COLOR, 0xB4FF5050);
		Settings.BACKGROUND_OUTCOME_MSG = preference.getInt(Settings.KEY_OUTCOME_COLOR, 0xB45050FF);
		Settings.BACKGROUND_GROUP = preference.getInt(Settings.KEY_GROUP_COLOR, Color.BLACK);
		Settings.COLOR_GROUP_NAME = preference.getInt(Settings.KEY_GROUP_NAME_COLOR, Color.WHITE);
		Settings.CURRENT_THEME = preference.getInt(Settings.KEY_THEME, R.style.AndroidLight);
		Settings.NUM_MSG_FROM_HISTORY = preference.getInt(Settings.KEY_NUM_MESSAGES_FROM_HISTORY, 3);
		Settings.CHAT_FONT_SIZE = preference.getInt(Settings.KEY_FONT_SIZE, 15);

		Settings.SHOW_BTN_BACK = preference.getBoolean(Settings.KEY_BTN_BACK, false);
		Settings.SHOW_BTN_SMILE = preference.getBoolean(Settings.KEY_BTN_SMILE, true);
		Settings.SHOW_BTN_SEND = preference.getBoolean(Settings.KEY_BTN_SEND, true);

		Resources.SND_INC_MSG = preference.getString(Settings.KEY_INC_MSG, "");
		Resources.SND_OUT_MSG = preference.getString(Settings.KEY_OUT_MSG, "");
		Resources.SND_SERVICE_MSG = preference.getString(Settings.KEY_SERVICE_MSG, "");

		// A new lock is created on each call and acquired only when save mode is off.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("WiFiLock");

		if (!Settings.IS_SAVE_MODE) {
			wifiLock.acquire();

			Log.d(TAG, "Wi-Fi Lock");
		}
	}

	/**
	 * Этот метод создаёт IMService, добавляет его в список и сохраняет в базе.
	 */
	public void addIMService(String uin, String password) {
		// A new service gets the placeholder name "User", type 0 and the default avatar. Its real
		// nickname arrives later with ACTION_USER_INFO, which updates both Account and the
		// service. The service is saved to the database but is not connected here.
		IMService service = Account.addIMService(this, updateListener, "User", uin, password, 0, getResources().getDrawable(R.drawable.no_avatar));
		dbHelper.open();
		dbHelper.addService(service);
		dbHelper.close();
	}

	/**
	 * Этот метод удаляет IMService.
	 */
	public void deleteIMService(int idService) {
		Account.deleteIMService(idService);
	}

	/**
	 * Этот метод получает количество IMService.
	 * 
	 * @return вернает количество IMService.
	 */
	public int getNumIMServices() {
		return Account.getNumIMServices();
	}

	public ContactList getContactList() {
		return Account.getContactList();
	}

	public Contact getContact(int idContact) throws XException {
		return getContactList().getContact(idContact);
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The result is overwritten on each pass, so only the last service's outcome is returned. With
	 * no services it is true. Example: first service fails, last succeeds, result true.
	 */
	protected boolean setUserStatusXLive(int status) {
		boolean result = true;

		for (int i = 0; i < getNumIMServices(); i++) {
			result = setUserStatus(Account.getServiceAt(i).getId(), status);
		}
		return result;
	}

	protected void setPrivateStatusXLive(int visibility) {
		// Stored in Account first, then pushed to every service whether or not it is connected.
		Account.setPrivateStatus(visibility);

		for (int i = 0; i < getNumIMServices(); i++) {
			Account.getServiceAt(i).setPrivateStatus(visibility);
		}
	}

	/**
	 * Takes one of three paths. A disconnected service with a non-offline status is connected,
	 * then given the status. A connected service just gets the new status. An offline status marks
	 * the service's contacts offline, notifies clients and disconnects it. Account holds one
	 * global status, so the last call wins. The result is false only when connect throws.
	 */
	protected boolean setUserStatus(int id, int status) {
		boolean result = true;
		IMService service = Account.getService(id);

		if (!service.isConnect() && status != Utils.CONTACT_OFFLINE) {
			try {
				service.connect();
				// Placed after connect, so a failed connect leaves the global status unchanged.
				Account.setStatus(status);
				service.setStatus(status);
			} catch (XException e) {
				Log.e(TAG, "setUserStatus", e);
				result = false;
				e.printStackTrace();
			}

		} else if (service.isConnect() && status != Utils.CONTACT_OFFLINE) {
			Account.setStatus(status);
			service.setStatus(status);

			if (Utils.DEBUG)
				Log.d(TAG, "setStatus: uin-" + service.getUin() + "status-" + service.getStatus());

		} else if (status == Utils.CONTACT_OFFLINE) {
			ContactList contactList = getContactList();
			contactList.setOffline(id);
			// Here the "uin" key carries the service id as a string, not a contact uin.
			HashMap hash = new HashMap();
			hash.put("uin", String.valueOf(id));
			// Clients hear about the offline contacts before the service is disconnected.
			sendMessageToCallback(service.getId(), IMService.TYPE_UPDATE_CONTACT_LIST, IMService.ACTION_UPDATE_ALL_CONTACTS, hash);
			service.setDisconnect();
			Account.setStatus(status);

			if (Utils.DEBUG)
				Log.d(TAG, "disconnect: uin-" + service.getUin());
		}

		// Refreshed on every path, including a failed connect.
		if (Settings.IS_STATUS_ICON_ON)
			Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()), ResourceManager.getStringUserStatus(context, Account.getStatus()));

		return result;
	}

	/**
	 * Разорвать соединение со всеми IMService
	 */
	private void disconnect() {
		// The global status becomes offline first, so the notification shows offline while the
		// services are torn down.
		Account.setStatus(Utils.CONTACT_OFFLINE);
		ContactList contactList = getContactList();
		if (Settings.IS_STATUS_ICON_ON)
			Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()), ResourceManager.getStringUserStatus(context, Account.getStatus()));

		for (int i = 0; i < getNumIMServices(); i++) {
			IMService service = Account.getServiceAt(i);
			// Only connected services are disconnected and have their contacts set offline.
			if (service.isConnect()) {
				service.setDisconnect();
				contactList.setOffline(service.getId());
			}
		}

		HashMap hash = new HashMap();
		hash.put("uin", "123456");

		// A single broadcast under service id 0 covers all services, instead of one broadcast per
		// service.
		sendMessageToCallback(0, IMService.TYPE_UPDATE_CONTACT_LIST, IMService.ACTION_UPDATE_ALL_CONTACTS, hash);
	}

	/**
	 * Stored in Account even when no service is connected; only connected services are sent the
	 * new status.
	 */
	protected void setAdvStatusXLive(int iconIndex, String desc) {
		Account.setAdvStatus(iconIndex);
		Account.setAdvTextStatus(desc);

		for (int i = 0; i < getNumIMServices(); i++) {
			IMService service = Account.getServiceAt(i);
			if (service.isConnect()) {
				service.setAdvStatus(iconIndex, desc);

				if (Utils.DEBUG)
					Log.i(TAG, "setAdvStatusXLive: xstatus-" + iconIndex);
			}
		}
	}

	protected void setAdvStatus(int idService, int iconIndex, String desc) {
		// This overwrites the global Account extended status even though only one service is
		// targeted.
		Account.setAdvStatus(iconIndex);
		Account.setAdvTextStatus(desc);
		IMService service = Account.getService(idService);

		if (service.isConnect()) {
			service.setAdvStatus(iconIndex, desc);

			if (Utils.DEBUG)
				Log.i(TAG, "setAdvStatus: xstatus-" + iconIndex);
		}
	}

	/**
	 * Обновить состояние XLive
	 * 
	 * @param idService - ID IMService
	 * @param action - действие
	 * @param from - от кого
	 * @param message - сообщение
	 */
	public void updateContactList(int idService, int action, String from, Object message) {
		if (Utils.DEBUG)
			Log.d(TAG, "updateContactList: " + String.valueOf(action) + " arg - " + from);
		HashMap hash;

		// Cases that return send their own broadcast. Any other action, and a new message in the
		// active chat, falls through to the generic TYPE_UPDATE_CONTACT_LIST broadcast below with
		// uin set to from.
		IMService service = Account.getService(idService);
		switch (action) {
		case IMService.ACTION_AVATAR_ID:

			// Three outcomes: a stored hash equal to the announced one tells clients the cached
			// avatar is current; a different stored hash deletes the cached avatar and requests a
			// new one; no stored hash just requests it. Nothing happens when avatar loading is off
			// or from is null or empty.
			if (Settings.IS_LOADING_AVATAR && from != null && !from.equals("")) {
				String uin = from;
				String hash_string = (String) message;
				String id_hash = contactList.getIdAvatar(from);

				if (id_hash != null) {
					if (id_hash.equals(hash_string)) {
						hash = new HashMap();
						hash.put("uin", uin);
						sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT, IMService.ACTION_CHANGED_AVATAR, hash);
					} else {
						contactList.deleteAvatar(uin);

						if (Utils.DEBUG)
							Log.i(TAG, "serviceInterface.requestAvatar: " + uin);
						service.requestAvatar(uin, hash_string);
					}
				} else {
					if (Utils.DEBUG)
						Log.i(TAG, "serviceInterface.requestAvatar: " + uin);
					service.requestAvatar(uin, hash_string);
				}
			}
			// Avatar-id events never reach the generic broadcast.
			return;
		case IMService.ACTION_ADDED_GROUP:

			if (Utils.DEBUG)
				Log.d(TAG, "updateContactList:" + "IMService.ACTION_ADDED_GROUP - " + from);
			contactList.addGroup(idService, from);
			return;
		case IMService.ACTION_ADDED_CONTACT:

			if (Utils.DEBUG)
				Log.d(TAG, "updateContactList:" + "ACTION_ADDED_CONTACT - " + from);
			contactList.addContact((Contact) message);
			return;
		case IMService.ACTION_CHANGED_AVATAR:

			HashMap map = (HashMap) message;
			// The message map must hold "hash" and "avatar" bytes; the avatar is stored under the
			// sender's uin.
			contactList.addAvatar((String) map.get("hash"), from, (byte[]) map.get("avatar"));
			map.clear();

			hash = new HashMap();
			hash.put("uin", from);
			sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT, action, hash);
			return;
		// A known sender has its current status stamped on the message before it is stored. If the
		// chat is not active, the message notifies, marks the contact unread, broadcasts and
		// returns. An unknown sender makes getContact throw, and the catch builds a temporary
		// contact.
		case IMService.ACTION_NEW_MESSAGE:
			Message msg = (Message) message;

			try {
				Contact contact = contactList.getContact(idService, msg.uin);
				// Records the sender's status at the moment the message arrived.
				msg.userStatus = contact.getStatus();

				contactList.addMessage(msg);
				if (Settings.IS_SOUND_ON)
					Utils.playSound(this, Utils.SND_INCOME_MESSAGE);

				// When the message belongs to the open chat, this is skipped and the break below
				// leads to the generic list broadcast.
				if (contact.getId() != currentActiveChat) {
					if (Settings.IS_NOTIFY_ON)
						Utils.showNotifyMessage(this, R.drawable.xlive_msg, contact.getId(), "New message: " + contact.getName());
					
					Account.addIdContactOfMsg(contact.getId());
					hash = new HashMap();
					hash.put("uin", msg.uin);
					sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT, IMService.ACTION_NEW_MESSAGE, hash);
					return;
				}
			} catch (XException e) {
				hash = new HashMap();
				hash.put("uin", msg.uin);

				// The temporary group is added before the contact so the contact has a group to
				// join; this call is repeated for each message from an unknown sender.
				contactList.addGroup(idService, Utils.TEMP_LIST);
				// The uin doubles as the display name. The contact is marked as needing
				// authorization and as not in the list.
				Contact tempContact = contactList.addContact(idService, Utils.TEMP_LIST, msg.uin, msg.uin, null, Utils.Authorization.NEEDAUTH, Utils.VisibleStatus.CONTACT_NOT_IN_LIST);

				if (Settings.IS_NOTIFY_ON)
					Utils.showNotifyMessage(this, R.drawable.xlive_msg, tempContact.getId(), "New message: " + tempContact.getName());
				Account.addIdContactOfMsg(tempContact.getId());

				if (Settings.IS_SOUND_ON)
					Utils.playSound(this, Utils.SND_INCOME_MESSAGE);

				try {
					contactList.addMessage(msg);
				} catch (XException e2) {
					Log.e(TAG, "updateContactList", e2);
				}
				// Clients get ACTION_TEMP_CONTACT, so they can show the newly created contact.
				sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT_LIST, IMService.ACTION_TEMP_CONTACT, hash);
				return;
			}
			break;
		}

		hash = new HashMap();
		hash.put("uin", from);
		sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT_LIST, action, hash);
	}

	/**
	 * Обновить контакт
	 * @param idService - ID которому был отправлен запрос.
	 * @param action - действие.
	 * @param uin - UIN конакта, о котором обновленны данные.
	 * @param message - сообщение, передаваемая с запроса.
	 */
	public void updateContact(int idService, int action, String uin, Object message) {
		if (Utils.DEBUG)
			Log.d(TAG, "updateContact:" + String.valueOf(action) + " arg - " + uin);
		HashMap map;

		try {
			// If the contact is unknown, the XException is swallowed, the switch is skipped and
			// the broadcast below still goes out.
			Contact contact = contactList.getContact(idService, uin);

			switch (action) {
			case IMService.ACTION_STATUS:
				// The map carries "status", "xstatus" and an optional "textstatus".
				map = (HashMap) message;
				contact.setStatus((Integer) map.get("status"));
				contact.setAdvStatus((Integer) map.get("xstatus"));
				String textStatus = (String) map.get("textstatus");
				// Without a text status, the localized name of the status just set is used; this
				// is why setStatus must run before getStatus.
				if (textStatus == null)
					textStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
				contact.setAdvTxtStatus(textStatus);
				break;
			case IMService.ACTION_NEED_AUTH:
				// The authorization cases update by uin through the contact list rather than
				// through the looked-up contact.
				contactList.setAuthorization(idService, uin, Utils.Authorization.NEEDAUTH);
				break;
			case IMService.ACTION_AUTH_REPLY:
				contactList.setAuthorization(idService, uin, Utils.Authorization.AUTH);
				if (Settings.IS_SOUND_ON)
					Utils.playSound(this, Utils.SND_SERVICE_MESSAGE);
				break;
			case IMService.ACTION_CONTACT_INFO:
				map = (HashMap) message;
				contact.setContactInfo((ContactInfo) map.get("info"));
				break;
			}
		} catch (XException e) {

		}

		// Sent for every action, handled or not, and even when the contact was not found.
		map = new HashMap();
		map.put("uin", uin);
		sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT, action, map);
	}

	/**
	 * Обработать сообщение, пришедшее с IMService.
	 * 
	 * @param idService - ID IMService
	 * @param action - действие
	 * @param from - от кого сообщение
	 * @param message - само сообщение
	 */
	public void processServiceMessage(int idService, int action, String from, Object message) {
		if (Utils.DEBUG)
			Log.d(TAG, "processServiceMessage:" + String.valueOf(action));
		HashMap map;
		switch (action) {
		// Marks that service's contacts offline and tells clients, passing the service id as uin.
		// With reconnect on, it waits 5 seconds on the thread that delivered the event, then
		// reconnects unless the service's own status was set to offline meanwhile. With reconnect
		// off, the global status goes offline.
		case IMService.ACTION_DISCONNECT:
			Log.d(TAG, "ProcessServiceMessage:IMService.ACTION_DISCONNECT");

			IMService service = Account.getService(idService);
			ContactList contactList = getContactList();
			contactList.setOffline(idService);
			map = new HashMap();
			map.put("uin", String.valueOf(idService));
			sendMessageToCallback(idService, IMService.TYPE_SERVICE_MESSAGE, IMService.ACTION_DISCONNECT, map);

			if (Settings.IS_RECONNECT) {
				try {
					Thread.sleep(5000);
					if (service.getStatus() != Utils.CONTACT_OFFLINE)
						service.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Account.setStatus(Utils.CONTACT_OFFLINE);
				if (Settings.IS_STATUS_ICON_ON)
					Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()),
							ResourceManager.getStringUserStatus(context, Account.getStatus()));
			}
			return;
		case IMService.ACTION_ERROR_CONNECT:
			Log.d(TAG, "ProcessServiceMessage:IMService.ACTION_ERROR_CONNECT");
			Account.setStatus(Utils.CONTACT_OFFLINE);

			// The map's "message" text is shown in the error notification, which appears only when
			// the status icon is on; clients receive the whole map.
			map = (HashMap) message;
			if (Settings.IS_STATUS_ICON_ON) {
				Utils.showNotifyError(this, ResourceManager.getResImgUserStatus(Account.getStatus()), (String) map.get("message"));
			}
			sendMessageToCallback(idService, IMService.TYPE_SERVICE_MESSAGE, action, map);
			break;
		// The error notification is shown regardless of notification settings, and clients are not
		// told.
		case IMService.ACTION_ERROR:
			Log.d(TAG, "ProcessServiceMessage:IMService.ACTION_ERROR");

			map = (HashMap) message;
			String error = (String) map.get("error");
			Utils.showNotifyError(context, R.drawable.xl_0, error);
			break;
		// Age and gender are applied to the Account record and to the live service; nothing is
		// broadcast.
		case IMService.ACTION_INFO_FOR_SMATOO:

			map = (HashMap) message;
			ContactInfo contactInfo = (ContactInfo) map.get("info");
			Log.d(TAG, "Set age and gender for ADC - " + contactInfo.age + ":" + contactInfo.gender);
			Account.updateAgeAndGender(idService, contactInfo.age, contactInfo.gender);
			Account.getService(idService).setAge(contactInfo.age);
			Account.getService(idService).setGender(contactInfo.gender);
			break;
		case IMService.ACTION_AUTH_REQUEST:

			if (Utils.DEBUG)
				Log.d(TAG, "Request authorization - " + from);
			// An unknown requester gets a temporary contact first, so the request has a contact to
			// attach to.
			try {
				this.contactList.getContact(idService, from);
			} catch (XException e) {
				this.contactList.addContact(idService, Utils.TEMP_LIST, from, from, null, Utils.Authorization.NEEDAUTH, Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
				map = new HashMap();
				map.put("uin", from);
				sendMessageToCallback(idService, IMService.TYPE_UPDATE_CONTACT_LIST, IMService.ACTION_TEMP_CONTACT, map);
			}

			map = (HashMap) message;
			// The original map must contain "uin" and "reason", since sendMessageToCallback stores
			// those when no client is listening.
			sendMessageToCallback(idService, IMService.TYPE_SERVICE_MESSAGE, action, map);
			break;
		case IMService.ACTION_USER_INFO:
			// Обновить имя IMService по полученной информации о пользователе
			HashMap infoMap = (HashMap) message;
			Account.updateIMService(idService, ((ContactInfo) infoMap.get("info")).nickName, null, null);
			Account.getService(idService).setUserName(((ContactInfo) infoMap.get("info")).nickName);
			map = new HashMap();
			map.put("uin", from);
			sendMessageToCallback(idService, IMService.TYPE_SERVICE_MESSAGE, action, map);
			break;
		default:
			// The message is forwarded as is, so it must be a HashMap or the cast fails.
			sendMessageToCallback(idService, IMService.TYPE_SERVICE_MESSAGE, action, (HashMap) message);
			break;
		}
	}

	/**
	 * Отправка сообщения активной Activity с параметрами передаваемыми в HашMap
	 * 
	 * @param idService
	 *            - идентификатор протокола от которого будет отравлено
	 *            сообщение
	 * @param type - тип сообщения рассылки (контакт-листа, определенного контакта, системных сообщений)
	 * @param action - действие
	 * @param hash - набор данных, которые будут передаваться
	 */
	public synchronized void sendMessageToCallback(int idService, int type, int action, HashMap hash) {
		// beginBroadcast must always be paired with finishBroadcast below, even when no callback
		// is registered. Network threads call this at once, so it runs one broadcast at a time. A
		// RemoteException from one client does not stop delivery to the rest.
		final int N = mCallbacks.beginBroadcast();

		for (int i = 0; i < N; i++) {
			try {
				mCallbacks.getBroadcastItem(i).update(idService, type, action, hash);
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}

		// With no listeners, only authorization requests are kept, queued on the contact list with
		// their reason; every other event is dropped. Example: no activity bound, a request from a
		// uin arrives and is stored for later display.
		if (N == 0) {
			if (type == IMService.TYPE_SERVICE_MESSAGE && action == IMService.ACTION_AUTH_REQUEST) {
				String uin = (String) hash.get("uin");
				String reason = (String) hash.get("reason");
				contactList.addRequestAuth(idService, uin, reason);
			}
		}
		mCallbacks.finishBroadcast();
	}

	/*
	 * callback реализация, передающая данные из IMService
	 * в расположенные в RemoteCallbackList callback реализации.
	 */
	UpdateListener updateListener = (new UpdateListener() {

		// Types other than the three below are ignored. This runs on whatever thread the IMService
		// uses to report the event.
		@Override
		public void onUpdate(int idService, int type, int action, String from, Object message) {
			switch (type) {
			case IMService.TYPE_SERVICE_MESSAGE:
				processServiceMessage(idService, action, from, message);
				break;
			case IMService.TYPE_UPDATE_CONTACT_LIST:
				updateContactList(idService, action, from, message);
				break;
			case IMService.TYPE_UPDATE_CONTACT:
				updateContact(idService, action, from, message);
				break;
			}
		}
	});
	/**
	 * Реализация binder'a.
	 */
	private final CommonInterface.Stub mBinder = new CommonInterface.Stub() {

		public int connect() {
			return 0;

		}

		@Override
		public void sendMessage(int idContact, String text) throws RemoteException {
			try {
				Contact contact = getContactList().getContact(idContact);
				int idService = contact.getIdService();
				IMService service = Account.getService(idService);
				Message msg = new Message(idService, contact.getUin(), text, Utils.getTime(), Account.getStatus(), Utils.StatusMessage.READED, Utils.DirectionMessage.OUTCOME);

				contactList.addMessage(msg);
				if (Settings.IS_SOUND_ON)
					Utils.playSound(CommonInterfaceService.this, Utils.SND_OUTCOME_MESSAGE);

				service.sendMessage(msg.uin, text, contact.getStatus());

			} catch (XException e) {
				Utils.notifyErr(CommonInterfaceService.this, "CommonInterface:sendMessaget", e);
			}
		}

		@Override
		public HashMap<String, Contact> getContact(int id) {
			HashMap<String, Contact> hash = new HashMap<String, Contact>();
			try {
				hash.put("Contact", CommonInterfaceService.this.getContact(id));
			} catch (XException e) {
				Utils.notifyErr(CommonInterfaceService.this, "CommonInterface:getContact", e);
			}
			return hash;
		}

		public void setAdvSatus(int idService, int iconIndex, String desc) throws RemoteException {
			CommonInterfaceService.this.setAdvStatus(idService, iconIndex, desc);
		}

		public void setAdvSatusXLive(int iconIndex, String desc) throws RemoteException {
			CommonInterfaceService.this.setAdvStatusXLive(iconIndex, desc);
		}

		public boolean setUserStatusXLive(int status) throws RemoteException {
			return CommonInterfaceService.this.setUserStatusXLive(status);
		}

		public boolean setUserStatus(int id, int status) throws RemoteException {
			return CommonInterfaceService.this.setUserStatus(id, status);
		}

		public void addIMService(String login, String password) throws RemoteException {
			CommonInterfaceService.this.addIMService(login, password);
		}

		public void deleteIMService(int idService) throws RemoteException {
			CommonInterfaceService.this.deleteIMService(idService);
		}

		// The group is resolved by its list-wide id, and the service receives only the group name.
		public void addContact(int idService, int idGroup, String nick, String uin) throws RemoteException {
			try {
				ContactList.Group group = getContactList().getGroup(idGroup);
				Log.d(TAG, "AddContact uin - " + uin + " name - " + nick + " group - " + group.name);
				Account.getService(idService).addContact(uin, nick, group.name);
			} catch (XException e) {
				Utils.notifyErr(CommonInterfaceService.this, "CommonInterface:addContact", e);
			}
		}

		public void renameContact(int idService, String uin, String newNick) throws RemoteException {
			Account.getService(idService).renameContact(uin, newNick);
		}

		public void removeContact(int idService, String uin) throws RemoteException {
			Account.getService(idService).deleteContact(uin);
		}

		public void requestAuthoriz(int idService, String uin, String message) throws RemoteException {
			Account.getService(idService).requestAuth(uin, message);
		}

		public void getContactInfo(int idService, String uin) throws RemoteException {
			Account.getService(idService).requestContactInfo(uin);
		}

		public void addGroup(int idService, String name) throws RemoteException {
			Account.getService(idService).addGroup(name);
		}

		public void renameGroup(int idService, String oldName, String newName) throws RemoteException {
			Account.getService(idService).renameGroup(oldName, newName);
		}

		public void removeGroup(int idService, String nameGroup) throws RemoteException {
			Account.getService(idService).deleteGroup(nameGroup);
		}

		public void replyAuthoriz(int idService, String uin, boolean yes) throws RemoteException {
			Account.getService(idService).replyAuthorize(uin, yes);
		}

		public void setVisibilityContact(int idService, String uin, int visibility) throws RemoteException {
			Account.getService(idService).setVisibilityContact(uin, visibility);
		}

		public void disconnect() throws RemoteException {
			CommonInterfaceService.this.disconnect();
		}

		public void setUserInfo(int idService, Map contactInfo) throws RemoteException {
			// The map must be a HashMap holding a ContactInfo under "contactInfo".
			HashMap map = (HashMap) contactInfo;
			ContactInfo info = (ContactInfo) map.get("contactInfo");
			Account.getService(idService).saveUserInfo(info);
		}

		public void registerCallback(IRemoteServiceCallback cb) {
			// A null callback is ignored.
			if (cb != null)
				mCallbacks.register(cb);
		}

		public void unregisterCallback(IRemoteServiceCallback cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		public void setPrivateStatusXLive(int visibility) throws RemoteException {
			CommonInterfaceService.this.setPrivateStatusXLive(visibility);
		}

		// Unlike setPrivateStatusXLive, this does not update the Account-wide private status.
		public void setPrivateStatus(int idService, int visibility) throws RemoteException {
			Account.getService(idService).setPrivateStatus(visibility);
		}
	};
	/**
	 * Set to this service in onCreate and used for status-string lookups.
	 */
	Context context;
}
