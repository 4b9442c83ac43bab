/*
 * Shows the main contact-list screen of a messenger that handles several account services, and
 * drives it from a bound background service. In onResume the activity starts
 * CommonInterfaceService (once) and binds to it. When the binding arrives, the activity loads
 * Account's ContactList into a ListContactsAdapter, shows any pending authorization requests and
 * registers mCallback; onPause unregisters and unbinds again. Service events reach mCallback and
 * are queued to handlerUpdate, which sends each one by type to processServiceMessage,
 * updateContactList or updateContactView; these patch single rows or rebuild the whole list.
 * Actions from the menu dialog, the context menu and the three top buttons change contactList and
 * the adapter, then forward the change to the service through commonInterface.
 */
package x19.xlive;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.qwapi.adclient.android.requestparams.Age;
import com.qwapi.adclient.android.requestparams.Gender;
import com.qwapi.adclient.android.view.QWAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import x19.xlive.gui.ImageTextButton;
import x19.xlive.gui.adapters.IContactsAdapter;
import x19.xlive.gui.adapters.ListContactsAdapter;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ChatWindowActivity;
import x19.xlive.messenger.CommonInterface;
import x19.xlive.messenger.CommonInterfaceService;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.ContactList;
import x19.xlive.messenger.HistoryActivity;
import x19.xlive.messenger.IRemoteServiceCallback;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.ServiceMessage;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.dialogs.AboutDialog;
import x19.xlive.messenger.dialogs.AddContactDialog;
import x19.xlive.messenger.dialogs.ContactInfoDialog;
import x19.xlive.messenger.dialogs.SelectIMServiceDialog;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog;
import x19.xlive.messenger.dialogs.UserStatusDialog;
import x19.xlive.messenger.dialogs.XStatusDialog;
import x19.xlive.messenger.dialogs.YesCancelDialog;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;
import x19.xlive.messenger.settings.SettingsActivity;

/**
 * Groups are either services or contactList groups, depending on Settings.IS_SHOW_GROUP_CONTACTS,
 * and contacts are their children; the fill methods rebuild either layout from contactList.
 */
public class Messenger extends ExpandableListActivity {
	private final static String TAG = "Messenger";

	/**
	 * Row model for the list, keyed by group id and contact id; every view change goes through it,
	 * while contactList holds the contact data itself.
	 */
	ListContactsAdapter adapter;
	ImageTextButton btnStatus;
	ImageTextButton btnXLiveState;
	ImageButton btnXStatus;
	/**
	 * Null until onServiceConnected assigns it from Account, which is why
	 * fillAdapterFromContactList checks it before rebuilding.
	 */
	ContactList contactList;
	/**
	 * Menu dialog built by showMenuDialog; onKeyDown shows or dismisses it and drops the reference
	 * after dismissing.
	 */
	SelectedDialog menuDialog;
	
	Context context;
	private QWAdView adView;
	boolean isParentOfXLive = false;
	//list which have service message
	Vector<ServiceMessage> listServiceMessage;
	/**
	 * Remote interface to CommonInterfaceService; null before the first binding arrives and after
	 * a disconnect or the exit menu item.
	 */
	CommonInterface commonInterface=null;
	/**
	 * Progress dialog for a connect; created on ACTION_BEGIN_CONNECT and set back to null on end
	 * or error, so a non-null value means one is showing.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Records whether the menu key last opened the menu, so the next press closes it; item clicks
	 * and the dismiss listener reset it to false.
	 */
	private boolean isShowMenu = false;
	
	/**
	 * Item ids for the contact and group context menus; onCreateContextMenu adds them and
	 * onContextItemSelected switches on them, so each value must stay unique.
	 */
	private static final int MENU_ADD_ACCOUNT         = 0;
	private static final int MENU_DETAILS_CONTACT     = 1;
	private static final int MENU_RENAME_CONTACT	  = 2;
	private static final int MENU_DELETE_CONTACT	  = 3;
	private static final int MENU_REQUEST_AUTH		  = 4;
	private static final int MENU_ADD_TO_CONTACTLIST  = 5;
	private final static int MENU_CLEAR_HISTORY		  = 6;
	private final static int MENU_SET_VISIBILITY      = 7;
	private final static int MENU_VIEW_HISTORY 		  = 8;
	private final static int MENU_RENAME_GROUP        = 10;
	private final static int MENU_DELETE_GROUP        = 11;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are copied into the static Settings fields only while the start flag is
		// down; once the service has been started, the values already held there are kept.
		if (!CommonInterfaceService.isStartService)	
			initSettings();
		
		Utils.setTheme(this);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			
		// context must be assigned before setupGUI, which uses it to look up the status string for
		// the status button.
		context = this;
	    setContentView(R.layout.messenger);
	    listServiceMessage = new Vector<ServiceMessage>();
		setupGUI();
		
		// The adapter is created after setupGUI; the expand and collapse listeners registered
		// there read it only when a group is toggled, which happens after setListAdapter.
		adapter = new ListContactsAdapter(this);
		// The adapter hands every row touch to this listener; the list itself handles the touch.
		adapter.setOnTouchPageListener(new IContactsAdapter.OnTouchPageListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
				
		// Registering the list routes long presses to onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(getExpandableListView());
		setListAdapter(adapter);
				
		// The ad view is only looked up here; onStart gives it age and gender targeting.
		adView = (QWAdView) findViewById(R.id.QWAd);
		Log.d(TAG, "onCreate");
	}
	
	/**
	 * Copies each stored preference into a static Settings field. The second argument of each
	 * getter is the default used when the key is missing; for example, a fresh install gets 3
	 * history messages and a chat font size of 15. The menu toggles in showMenuDialog write to the
	 * same preference file name.
	 */
	public void initSettings(){
		SharedPreferences preference = getSharedPreferences("messenger.settings.SettingsActivity", 0);
        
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
        Settings.VOLUME_SOUND = preference.getInt(Settings.KEY_VOLUME_SOUND, 50);
        Settings.IS_STATUS_ICON_ON = preference.getBoolean(Settings.KEY_STATUS_ON, true);
        Settings.IS_NOTIFY_ON = preference.getBoolean(Settings.KEY_NOTIFY, true);
        Settings.IS_SOUND_ON = preference.getBoolean(Settings.KEY_SOUND_ON, true);
        Settings.IS_VIBRO_ON = preference.getBoolean(Settings.KEY_VIBRO, true);
        Settings.IS_BACKGROUND = preference.getBoolean(Settings.KEY_BACKGROUND, true);
        Settings.BACKGROUND_PATH = preference.getString(Settings.KEY_BACKGROUND_PATH, null);
        // The background image is loaded from its file path only when a path was saved; otherwise
        // Settings.Background is left as it was.
        if (Settings.BACKGROUND_PATH != null){
        	Settings.Background = null;
        	Settings.Background = BitmapDrawable.createFromPath(Settings.BACKGROUND_PATH);
        }
        Settings.BACKGROUND_COLOR = preference.getInt(Settings.KEY_BACKGROUND_COLOR, -1);
        Settings.TEXT_COLOR = preference.getInt(Settings.KEY_TEXT_COLOR, -13487566);
        Settings.BACKGROUND_INCOME_MSG = preference.getInt(Settings.KEY_INCOME_COLOR, -1258336176);
        Settings.BACKGROUND_OUTCOME_MSG = preference.getInt(Settings.KEY_OUTCOME_COLOR, -1269804801);
        Settings.BACKGROUND_GROUP = preference.getInt(Settings.KEY_GROUP_COLOR, -16777216);
        Settings.COLOR_GROUP_NAME = preference.getInt(Settings.KEY_GROUP_NAME_COLOR, -1);
        Settings.CURRENT_THEME = preference.getInt(Settings.KEY_THEME, R.style.AndroidLight);
        Settings.NUM_MSG_FROM_HISTORY = preference.getInt(Settings.KEY_NUM_MESSAGES_FROM_HISTORY, 3);
        Settings.CHAT_FONT_SIZE = preference.getInt(Settings.KEY_FONT_SIZE, 15);
        Settings.SHOW_BTN_BACK = preference.getBoolean(Settings.KEY_BTN_BACK, false);
        Settings.SHOW_BTN_SMILE = preference.getBoolean(Settings.KEY_BTN_SMILE, true);
        Settings.SHOW_BTN_SEND = preference.getBoolean(Settings.KEY_BTN_SEND, true);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each menu-key press flips isShowMenu. The first press builds and shows the menu dialog;
		// the next dismisses it and drops the reference, so a fresh dialog is built next time. The
		// key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			isShowMenu = !isShowMenu;
			if (isShowMenu){
				showMenuDialog();
				menuDialog.show();
			}else{
				menuDialog.dismiss();
				menuDialog=null;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// Initialize ad view...
		// supports Age and Gender...
		for(int i=0; i<Account.getNumIMServices(); i++){
			// Targeting runs once per account service, and each pass overwrites the last, so the
			// last service with a known value wins. A gender of 1 sets female and 2 sets male; any
			// other value leaves gender unchanged. Ages map to brackets: 30 fails the 12-17 and
			// 18-24 tests and sets 25-34, and an age of 11 or less sets no bracket. An ad is
			// requested once per service.
			IMService service = Account.getServiceAt(i);
			if(service.getGender() == 1){
				adView.setGender(Gender.female);
			}
			else if(service.getGender() == 2){
				adView.setGender(Gender.male);
			}
			int age = service.getAge();
			if(age>11 && age<18){
				adView.setAge(Age.age_12_to_17);
			}
			else if(age>17 && age<25){
				adView.setAge(Age.age_18_24);
			}
			else if(age>24 && age<35){
				adView.setAge(Age.age_25_34);
			}
			else if(age>34 && age<50){
				adView.setAge(Age.age_35_49);
			}
			else if(age>49 && age<55){
				adView.setAge(Age.age_50_54);
			}
			else if(age>54){
				adView.setAge(Age.ageE_55_over);
			}
			Log.v("QUATTRO WIRELESS", "Age - " + age + " Gender - " + service.getGender());
			adView.displayNextAd();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Binding happens on every resume and is undone in onPause, so the callback is registered
		// only while this screen is in front.
		bindToService();
		updateButtonState();
		btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Account.getStatus()));
		btnStatus.setText(ResourceManager.getStringUserStatus(context, Account.getStatus()));
		// The status notification is refreshed only when the status-icon setting is on.
		if (Settings.IS_STATUS_ICON_ON)
			Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()), ResourceManager.getStringUserStatus(context, Account.getStatus()));
		Log.d(TAG, "onResume");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The callback is unregistered before unbinding so the service stops sending updates to
		// this activity.
		try {
			Log.d(TAG, "unregisterCallback");
			if (commonInterface != null)
				commonInterface.unregisterCallback(mCallback);

		} catch (RemoteException e) {
			// There is nothing special we need to do if the service
			// has crashed.
			Log.e(TAG, "onDestry", e);
			e.printStackTrace();
		}
		// Matches the bindService call that bindToService makes from onResume.
		unbindService(mConnection);
		Log.e(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		Log.v("SOMA", "Game stopped.");
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	/**
	 * Receives the binding result; everything that needs commonInterface or the contact list
	 * starts from onServiceConnected.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established...
			commonInterface = CommonInterface.Stub.asInterface(service);
	        // With no configured services the account screen is opened, but loading below still
	        // continues with the empty account.
	        if(Account.getNumIMServices() == 0){
	        	Intent intent = new Intent(Messenger.this, AccountActivity.class);
	    		startActivity(intent);
	    	}
	        // contactList is re-read from Account on every connection, so a rebind refreshes the
	        // reference before the adapter is filled.
	        contactList = Account.getContactList();
	        fillAdapterFromContactList();
	        
	        // Shows one authorization dialog per pending request. The loop ends only when
	        // takeRequestAuth lowers getNumAuth.
	        while(contactList.getNumAuth() > 0){
	        	// Each request is a map with idService, uin and reason keys, the same keys
	        	// processServiceMessage reads for ACTION_AUTH_REQUEST.
	        	HashMap map = contactList.takeRequestAuth();
	        	int idService = (Integer)map.get("idService");
	        	String uin = (String)map.get("uin");
	        	String reason = (String)map.get("reason");
	        	ShowDialogRequestAuthoriz(uin, idService,reason);
		   	}
	        
	        try {
				Log.d(TAG,"registerCallback");
				// The callback is registered only after the list is filled, so events handled by
				// handlerUpdate find the adapter already built.
				commonInterface.registerCallback(mCallback);
				
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
				// There is nothing special we need to do if the service
				// has crashed.
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			Log.e(TAG, "onServiceDisconnected");
			// Only the interface is dropped; the next onResume binds again and restores it.
			commonInterface = null;
		}
	};
	
	/**
	 * Starts the service only while the static flag is down, so the service keeps running after
	 * this activity unbinds; then it binds. The flag outlives activity instances and is cleared
	 * only by the exit menu item. Any exception while starting or binding is logged, and the
	 * screen stays unbound.
	 */
	public void bindToService() {
		try{
	        Intent intent = new Intent(this, CommonInterfaceService.class);
	        if (!CommonInterfaceService.isStartService)
	        {
		        startService(new Intent(this, CommonInterfaceService.class));
		        CommonInterfaceService.isStartService=true;
	        }
	        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
        	Log.e(TAG,"bind failed with "+e.toString());
        }
	}
	
	/**
	 * While any message is unread, the account button shows the message icon with empty text.
	 * Otherwise the button gets the accounts label with no image, and the status notification is
	 * refreshed or closed depending on the status-icon setting.
	 */
	public void updateButtonState(){
		if (Account.getNumNotReadedMsg() > 0){
			btnXLiveState.setImageText(R.drawable.xlive_msg,"");
		}else{
			if (Settings.IS_STATUS_ICON_ON)
				Utils.showNotifyServiceImg(this, ResourceManager.getResImgUserStatus(Account.getStatus()), ResourceManager.getStringUserStatus(context, Account.getStatus()));
			else Utils.closeNotify(this, Utils.XLIVE);
			btnXLiveState.setImageText(0, getString(R.string.accounts));
		}
	}
	
	/**
	 * Wires the three top buttons to their listeners and initial images. It also stores each
	 * group's collapse state in contactList so fillAdapterWithGroup can restore it after a
	 * rebuild.
	 */
	public void setupGUI(){
		btnStatus = (ImageTextButton)findViewById(R.id.idBtnUserStatus);
		btnStatus.setOnClickListener(cmdUserStatus);
		btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Account.getStatus()));
		btnStatus.setText(ResourceManager.getStringUserStatus(context, Account.getStatus()));
		btnXStatus = (ImageButton)findViewById(R.id.idAdvUserStatus);
		btnXStatus.setOnClickListener(cmdXStatus);
		btnXStatus.setImageResource(R.drawable.s0);
		btnXLiveState = (ImageTextButton)findViewById(R.id.btnXLiveState);
		btnXLiveState.setOnClickListener(cmdState);
		getExpandableListView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				try {
					// Collapse state is recorded only in grouped mode; in flat mode the groups are
					// services, and they are all expanded on every rebuild.
					if(Settings.IS_SHOW_GROUP_CONTACTS){
						contactList.getGroup(adapter.getGroup(groupPosition).id).isCollapse = true;
					}
				} catch (XException e) {
					Log.e(TAG, "onGroupCollapse", e);
				}
			}});
		getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Mirrors the collapse listener by clearing isCollapse, so the group reopens after
				// the next rebuild; a view with no matching contactList group throws XException,
				// which is only logged.
				try {
					if(Settings.IS_SHOW_GROUP_CONTACTS){					
						contactList.getGroup(adapter.getGroup(groupPosition).id).isCollapse = false;
					}
				} catch (XException e) {
					Log.e(TAG, "onGroupExpand", e);
				}
			}			
		});
	}
	
	/**
	 * Builds one adapter row from a contact. An unread last message overrides everything else: the
	 * row gets the message icon, the fixed new-message text and CONTACT_MESSAGE as its status.
	 * Otherwise the icon is the auth icon for NEEDAUTH contacts or the contact's x-status image.
	 * The text is the contact's own status text, or the status name when that text is null or
	 * empty.
	 */
	public void addContactView(Contact contact){
		int resIconStatus = ResourceManager.getResImgUserStatus(contact.getTypeService(), contact.getStatus());
		boolean isNotReadedMsg = false;
		if (contact.getLastMessage() != null && contact.getLastMessage().status == Utils.StatusMessage.NOT_READED)
			isNotReadedMsg = true;
		int resIconAdvStatus = (isNotReadedMsg) ? R.drawable.msg_icq : ((contact.getAuthorizationFlag() != Utils.Authorization.NEEDAUTH) ? ResourceManager.getImageXStatus(contact.getAdvStatus(), 0) : R.drawable.auth);
		String AdvStatus = "";
		if (!isNotReadedMsg){
			if (contact.getAdvTxtStatus() != null){
				if(contact.getAdvTxtStatus().equals(""))
					AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
				else AdvStatus = contact.getAdvTxtStatus();
			}else AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
		} else AdvStatus = "У вас новое сообщение";
		// The group id must match a group view already added by the fill methods. In grouped mode
		// it is the contact's group id, or 0 when no group is found; in flat mode it is the
		// service id; any non-NORMAL contact goes to NOT_IN_LIST.
		int idGroup = 0;
		if (contact.getType() == Contact.TypeContact.NORMAL){
			if (Settings.IS_SHOW_GROUP_CONTACTS ){
				ContactList.Group g = contactList.getGroup(contact.getIdService(), contact.getGroup());
				if (g != null)
					idGroup = g.id;
		}
		else idGroup = contact.getIdService();
		}else idGroup = Utils.NOT_IN_LIST;
		int status = (isNotReadedMsg) ? Utils.CONTACT_MESSAGE : contact.getStatus();
		adapter.addContactView(idGroup, contact.getId(), contact.getName(),
				contact.getUin(), contact.getAvatar(),
				resIconStatus, resIconAdvStatus,
				AdvStatus, contact.getVisibilityContact(), status);
	
	}
	
	/**
	 * Applies the same icon, text and status rules as addContactView, but updates the existing row
	 * by contact id and leaves its group alone.
	 */
	public void updateContactView(Contact contact){
		int resIconStatus = ResourceManager.getResImgUserStatus(contact.getTypeService(), contact.getStatus());
		boolean isNotReadedMsg = false;
		if (contact.getLastMessage() != null && contact.getLastMessage().status == Utils.StatusMessage.NOT_READED)
			isNotReadedMsg = true;
		int resIconAdvStatus = (isNotReadedMsg) ? R.drawable.msg_icq : ((contact.getAuthorizationFlag() != Utils.Authorization.NEEDAUTH) ? ResourceManager.getImageXStatus(contact.getAdvStatus(), 0) : R.drawable.auth);
		String AdvStatus = "";
		if (!isNotReadedMsg){
			if (contact.getAdvTxtStatus() != null){
				if(contact.getAdvTxtStatus().equals(""))
					AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
				else AdvStatus = contact.getAdvTxtStatus();
			}else AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
		} else AdvStatus = "У вас новое сообщение";
		int status = (isNotReadedMsg) ? Utils.CONTACT_MESSAGE : contact.getStatus();
		adapter.updateContact(
				contact.getId(), contact.getName(),
				contact.getUin(), contact.getAvatar(),
				resIconStatus, resIconAdvStatus,
				AdvStatus, contact.getVisibilityContact(),
				status);
		
	}
	
	/**
	 * Entry point for full rebuilds. It does nothing before onServiceConnected has set
	 * contactList, and it picks the layout from the group setting.
	 */
	public void fillAdapterFromContactList(){
		if (contactList != null){
		Log.i(TAG, "fillAdapterFromContactList");
		if (Settings.IS_SHOW_GROUP_CONTACTS)
			fillAdapterWithGroup();
		else fillAdapterWithoutGroup();
		}
	}
	
	/**
	 * Adds the NOT_IN_LIST group only when temporary contacts exist, then adds one row per
	 * temporary contact through addContactView.
	 */
	public void fillAddapterFromTemporyList(){
		if (contactList.getNumTemporyContacts() != 0){
			adapter.addGroupView(Utils.NOT_IN_LIST, "Not in list");
		for (int j=0; j< contactList.getNumTemporyContacts(); j++)
			addContactView(contactList.getTempContactAt(j));
		}
	}
	
	/**
	 * Flat layout: one group per service, keyed by service id and labelled with that service's
	 * uin, which is the group id addContactView uses in this mode.
	 */
	public void fillAdapterWithoutGroup(){
		//remove all and append all from account list
		for(int i=0; i <adapter.getGroupCount(); i++){
			getExpandableListView().collapseGroup(i);			
		}
		// Groups were collapsed by position before clearing, and every group is expanded after
		// refilling, so no expansion state from the old layout carries over.
		adapter.clear();
		for(int i=0; i<Account.getNumIMServices(); i++){
			IMService service = Account.getServiceAt(i);
			adapter.addGroupView(service.getId(), service.getUin());
		}
		
		for (int n=0; n<contactList.getNumContacts(); n++){
			Contact contact = contactList.getContactAt(n);
			
			// 100 - offline status
			if (!Settings.IS_SHOW_OFFLINE_CONTACTS){
				if (contact.getStatus() != Utils.CONTACT_OFFLINE || Account.getStatus() == Utils.CONTACT_OFFLINE){
					addContactView(contact);
				}
			}else addContactView(contact);
			
		}
		fillAddapterFromTemporyList();
		for(int i=0; i<adapter.getGroupCount(); i++){
			getExpandableListView().expandGroup(i);
		}
	}
	
	/**
	 * Grouped layout: one view per contactList group, then the contacts and temporary contacts,
	 * then only groups whose isCollapse flag is false are expanded.
	 */
	public void fillAdapterWithGroup(){
		//remove all and append all from account list
		adapter.clear();
		for(int i=0; i<contactList.getNumGroups(); i++){
			ContactList.Group group = contactList.getGroupAt(i);
			String g_name = group.name;
			// With several services, the service id is appended so groups with the same name stay
			// apart; a group Friends on service 2 becomes Friends(2).
			if(Account.getNumIMServices() > 1)
				g_name += "("+String.valueOf(group.idService)+")";
			adapter.addGroupView(group.id, g_name);
		}
		for (int n=0; n<contactList.getNumContacts(); n++){
			Contact contact = contactList.getContactAt(n);
			if (!Settings.IS_SHOW_OFFLINE_CONTACTS){
				if (contact.getStatus() != Utils.CONTACT_OFFLINE || Account.getStatus() == Utils.CONTACT_OFFLINE){
					addContactView(contact);
				}
			}else addContactView(contact);
		}
		fillAddapterFromTemporyList();
		for(int i=0; i<adapter.getGroupCount(); i++){
			try {
				// A view with no matching contactList group throws XException, which is logged,
				// and that group stays collapsed.
				if (!contactList.getGroup(adapter.getGroup(i).id).isCollapse)
					getExpandableListView().expandGroup(i);
			} catch (XException e) {
				Log.e(TAG, "Collapse groupe - group not find");
			}
			
		}
	}
	
	/**
	 * The row id supplied by the adapter is used directly as the contact id.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		runChatWindow((int)id);
		return true;
	}
	
	/**
	 * Marks the contact's messages read and refreshes its row before opening the chat. The contact
	 * id is passed both as the Id extra and as the request code. Any failure, including an unknown
	 * id, is logged, and no chat opens.
	 */
	public void runChatWindow(int id){
		try{
		Contact contact = contactList.getContact(id);
		contact.setAllMessagesAsReaded();
		updateContactView(contact);
		Intent intent = new Intent(this, ChatWindowActivity.class);
		intent.putExtra("Id", id);
		intent.putExtra("activity", "Messenger");
		startActivityForResult(intent,id);
		}catch(Exception e){
			Log.e(TAG, "onChildClick", e);
		}
	}
	
	/**
	 * Offers three visibility choices: positions 0, 1 and 2 map to CONTACT_NOT_IN_LIST,
	 * CONTACT_IN_INVISIBLE_LIST and CONTACT_IN_VISIBLE_LIST. Picking the current value only closes
	 * the dialog. Any other value is stored on the contact, shown in its row and sent to the
	 * service.
	 */
	public void setVisibilityContact(final int idContact){
		final List<String> list = new ArrayList<String>();
		try {
			final Contact contact = contactList.getContact(idContact);
			list.add(getString(R.string.delete_from_visible));
			list.add(getString(R.string.add_in_invis));
			list.add(getString(R.string.add_in_visible));			
			// This local adapter shadows the field, which is why the row updates below go through
			// Messenger.this.adapter.
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
	                android.R.layout.simple_list_item_1, list);
			
			final SelectedDialog dialog = new SelectedDialog(this, adapter,null);
			dialog.setTitle(getString(R.string.select_visible));
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				switch(position){
					case 0: {
						if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_NOT_IN_LIST){
							contact.setVisibilityContact(Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
							// Null and -1 are passed for every field except visibility, the same
							// pattern the other single-field row updates in this class use.
							Messenger.this.adapter.updateContact(idContact, null, null, null, -1, -1, null, Utils.VisibleStatus.CONTACT_NOT_IN_LIST, -1);
						}
						else {
							dialog.dismiss();
							return;
						}
					}
					break;
					case 1:{
						if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST){
							contact.setVisibilityContact(Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST);
							Messenger.this.adapter.updateContact(idContact, null, null, null, -1, -1, null, Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST, -1);
						}
						else {
							dialog.dismiss();
							return;
						}
					}
					break;
					case 2:{
						if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST){
							contact.setVisibilityContact(Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST);
							Messenger.this.adapter.updateContact(idContact, null, null, null, -1, -1, null, Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST, -1);
						}
						else {
							dialog.dismiss();
							return;
						}
					}			
					break;
				}
			    try {
					// The list position itself is sent as the visibility value, so reordering the
					// three options changes what the service receives.
					commonInterface.setVisibilityContact(contact.getIdService(), contact.getUin(), position);
				} catch (RemoteException e) {
					Log.e(TAG, "commonInterface.setVisibilityContact", e);
					e.printStackTrace();
				}
			    dialog.dismiss();
				}
			});
			dialog.show();
		} catch (XException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Renames the contact in contactList and in its row first, then tells the service. If the
	 * remote call fails, the local rename stays and the error is only logged. An unknown id raises
	 * XException before anything changes.
	 */
	public void renameContact(int idContact, String newName){
		try {
			Contact contact = contactList.getContact(idContact);
			contactList.renameContact(idContact, newName);
			adapter.updateContact(idContact, newName, null, null, -1, -1, null, null, -1);
			commonInterface.renameContact(contact.getIdService(), contact.getUin(), newName);
		} catch (XException e1) {
			Utils.notifyErr(context, "Messenger:renameContact", e1);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * The NOT_IN_LIST group is removed locally only, with no service call. For any other group,
	 * the group is read before deletion because the remote call needs its service id and name.
	 */
	public void deleteGroup(int idGroup){
		if(idGroup == Utils.NOT_IN_LIST){
			contactList.deleteGroup(idGroup);
			adapter.removeGroupViewById(idGroup);
		}else{
			try {
				ContactList.Group group = contactList.getGroup(idGroup);
				contactList.deleteGroup(idGroup);
				adapter.removeGroupViewById(idGroup);
				commonInterface.removeGroup(group.idService, group.name);
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
			catch(XException e1){
				Utils.notifyErr(context, "deleteGroup", e1);
			}
		}
	}
	
	/**
	 * The service is told first, using the old name. contactList and the view are renamed only
	 * after that call returns, so a RemoteException leaves both unchanged.
	 */
	public void renameGroup(int idGroup, String newName){
		try {
			ContactList.Group group = contactList.getGroup(idGroup);
			commonInterface.renameGroup(group.idService, group.name, newName);
			contactList.renameGroup(idGroup, newName);
			adapter.renameGroupView(idGroup, newName);
			
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}catch (XException e1) {
			Utils.notifyErr(context, "renameGroup", e1);
		}
	}
	
	/**
	 * The contact is read before deletion so its service id and uin are still available for the
	 * remote call; the local removal stays even if that call then fails.
	 */
	public void deleteContact(int idGroup, int idContact){
		try {
			Contact contact = contactList.getContact(idContact);
			contactList.deleteContact(idContact);
			adapter.removeContactView(idContact);
			commonInterface.removeContact(contact.getIdService(), contact.getUin());
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}catch (XException e) {
			Utils.notifyErr(context, "removeContact", e);
		}
	}
	
	/**
	 * Asks the service first, then adds the group to contactList and as a view, with the
	 * service-id suffix when several services exist. Returns null, with nothing added, when the
	 * remote call throws.
	 */
	public ContactList.Group addGroup(int idService, String name){
		ContactList.Group g = null;
		try {
			commonInterface.addGroup(idService, name);
			g = contactList.addGroup(idService, name);
			String g_name = g.name;
			if(Account.getNumIMServices() > 1)
				g_name += "("+String.valueOf(idService)+")";
			adapter.addGroupView(g.id, g_name);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return g;
	}
	
	/**
	 * Sends a fixed request text; an unknown contact id is reported through Utils.notifyErr.
	 */
	public void requestAuthoriz(int idContact){
		try {
			Contact contact = contactList.getContact(idContact);
			commonInterface.requestAuthoriz(contact.getIdService(), contact.getUin(), "Please authorize my request");
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}catch(XException e1){
			Utils.notifyErr(context, "requestAuthoriz", e1);
		}
	}
	
	public void contactMovieToGroup(){
		
	}
	
	/**
	 * Offers the groups of the temporary contact's service as targets for moving the contact into
	 * the list, leaving out any group named Not in list in any letter case.
	 */
	public void addToContactFromTempory(final int id){
		try {
			final Contact tmpcontact = contactList.getContact(id);
			final int idService = tmpcontact.getIdService();
			final List<String> list = new ArrayList<String>();
			String nameGroup;
			for (int i=0; i< contactList.getNumGroups(); i++){
				if ( contactList.getGroupAt(i).idService  == idService){
					nameGroup = contactList.getGroupAt(i).name;
					if (!nameGroup.equalsIgnoreCase("Not in list"))
						list.add(nameGroup);
				}
			}				
			new AddContactDialog(this, AddContactDialog.TypeDialogAddContact.ADD_TO_CONTACTLIST, list, new AddContactDialog.OnAddContactListener(){

				public void onAddContact(String group, String name, String uin) {
					try {
						// The uin and authorization flag are read before the temporary entry is
						// deleted, because the new contact is re-created from them; the target
						// group is created through addGroup when missing.
						Contact contact = contactList.getContact(id);
						String contactUin = contact.getUin();
						Utils.Authorization auth = contact.getAuthorizationFlag();
						adapter.removeContactView(id);
						contactList.deleteContact(id);
						ContactList.Group g = contactList.getGroup(idService, group);
						if (g == null)
							g = addGroup(idService, group);
						
						// The server call uses the group's id. The contact is then added locally
						// under the same group name, with CONTACT_NOT_IN_LIST visibility, the
						// saved flag and the temporary entry's uin.
						commonInterface.addContact(idService, g.id, name, contactUin);
						contact = contactList.addContact(idService, group, name, contactUin,null,auth,Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
						addContactView(contact);
						Log.d(TAG,"addToContactList");
					} catch (Exception e) {
						Log.e(TAG, "addToContactFromTempory:onAddContact", e);
					}
				}
				
			}).show();
			
		} catch (XException e1) {
			Utils.notifyErr(context, "addToContactFromTempory", e1);
		}
		
	}
	
	/**
	 * Asks which service to use, then offers that service's groups. The request is refused only
	 * when the service exists and is offline.
	 */
	public void addContact(){
		new SelectIMServiceDialog(this, new SelectIMServiceDialog.OnSelectProtocolListener() {

			public void onSelectProtocol(final int idService) {

					IMService service = Account.getService(idService);
					if (service == null || service.getStatus() != Utils.CONTACT_OFFLINE){
						List<String> list = new ArrayList<String>();
						for (int i=0; i<contactList.getNumGroups(); i++)
							if(contactList.getGroupAt(i).idService == idService){
								String g = contactList.getGroupAt(i).name;
								if (!g.equalsIgnoreCase("Not in list"))
									list.add(g);							
							}
						
						new AddContactDialog(Messenger.this,
								AddContactDialog.TypeDialogAddContact.ADD_CONTACT,
								list, new AddContactDialog.OnAddContactListener(){
									@Override
									public void onAddContact(String group, String name, String uin){
										// The contact is added locally first, as NEEDAUTH with a
										// fixed status text, and the service call follows; if that
										// call fails it is only logged and the local row stays.
										ContactList.Group g = contactList.getGroup(idService, group);
										if (g == null)
											g = addGroup(idService, group);
										Contact contact = contactList.addContact(idService, group, name, uin,null,Utils.Authorization.NEEDAUTH,Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
										contact.setAdvTxtStatus("Authorization is required");
										addContactView(contact);
										try {
											commonInterface.addContact(idService, g.id, name, uin);
										} catch (Exception e) {
											Log.e(TAG, "onAddContact", e);
										}
									}
									
								}).show();
					}else{
						Utils.notify(Messenger.this,"Impossible add contact because connection was lost");
					}
			}
		
	}).show();
		
}
	
	/**
	 * Only sends the request; the dialog itself is opened later by showDialogContactInfo, which
	 * the ACTION_CONTACT_INFO and ACTION_USER_INFO handlers call.
	 */
	public void detailsContact(int id){
		try {
			Contact contact = contactList.getContact(id);
			commonInterface.getContactInfo(contact.getIdService(), contact.getUin());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		catch(XException e1){
			Utils.notifyErr(context, "detailsContact", e1);
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Each button sends the reply for this uin and service, true for accept and false for decline,
	 * and closes the dialog even when the remote call fails. Called once per pending request on
	 * binding and once per ACTION_AUTH_REQUEST event.
	 */
	public void ShowDialogRequestAuthoriz(final String uin, final int idService, String reason){
		final YesCancelDialog dialog = new YesCancelDialog(this, "Request authorization - "+ uin, reason);
		dialog.setPositiveButton("Accept", new View.OnClickListener(){
			public void onClick(View button) {
				try {
					commonInterface.replyAuthoriz(idService, uin, true);
				} catch (RemoteException e) {
					Log.e(TAG, "handlerUpdate", e);
					e.printStackTrace();
				}
				dialog.dismiss();
			}});
		dialog.setNegativeButton("Deciline", new View.OnClickListener(){
			public void onClick(View button) {
				try {
					commonInterface.replyAuthoriz(idService, uin, false);
				} catch (RemoteException e) {
					Log.e(TAG, "handlerUpdate", e);
					e.printStackTrace();
				}
				dialog.dismiss();
				}});
			
			dialog.show();
	}
	
	/**
	 * When the uin is the account's own, the service's user info is shown; otherwise the contact's
	 * stored info is shown. The current avatar is copied into the info object before the dialog
	 * opens. An unknown contact is reported through Utils.notifyErr.
	 */
	public void showDialogContactInfo(int idService, String uin ){
		if (Utils.DEBUG) Log.i(TAG, "UpdateView -TYPE_CONTACT_INFO ");
		ContactInfo inf;
		IMService service = Account.getService(idService);
		if (!service.getUin().equals(uin)){
			try {
			Contact contact = contactList.getContact(idService, uin);
			inf = contact.getContactInfo();
			inf.avatar = contact.getAvatar();
			new ContactInfoDialog(this, inf).show();
			} catch (XException e) {
				Utils.notifyErr(context, "Messenger:showDialogContactInfo", e);
			}
		}else{
			inf = service.getUserInfo();
			inf.avatar = service.getAvatar();
			new ContactInfoDialog(this, inf).show();
		}
	}
	
	/**
	 * Applies one service event to a contact's row. Most actions change a single field and pass
	 * null or -1 for the rest. ACTION_NEW_MESSAGE also switches the account button to the message
	 * icon, and ACTION_CONTACT_INFO opens the info dialog instead of changing the row.
	 */
	public void updateContactView(Contact contact, int typeUpdate){
		if (Utils.DEBUG) Log.d(TAG, "updateContactView uin - "+contact.getUin()+ " type - "+typeUpdate);
		switch(typeUpdate){
			case IMService.ACTION_NEED_AUTH:{
				adapter.updateContact(contact.getId(), null, null,
						null, -1, R.drawable.auth, contact.getAdvTxtStatus(),
						null, -1);
			}break;

			case IMService.ACTION_CHANGED_AVATAR:{
				adapter.updateContact(contact.getId(),null, null,
						contact.getAvatar(), -1, -1,
						null, null, -1);
			}break;
			
			case IMService.ACTION_AUTH_REPLY:{				
				Utils.notify(this, "You are authorized!");
				int resIconAdvStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(), 0);
				adapter.updateContact(contact.getId(), null, null,
						null, -1, resIconAdvStatus,
						contact.getAdvTxtStatus(),null, -1);
			}break;
			
			case IMService.ACTION_END_TYPING:{
				int resIconStatus = ResourceManager.getResImgUserStatus(contact.getTypeService(), contact.getStatus());
				adapter.updateContact(contact.getId(), null, null,
						null, resIconStatus, -1,
						null, null, -1);
			}break;
			
			case IMService.ACTION_NEW_MESSAGE:{
				adapter.updateContact(contact.getId(), null, null,
						null, -1, R.drawable.msg_icq,
						"У вас новое сообщение",null, Utils.CONTACT_MESSAGE);
				btnXLiveState.setImageText(R.drawable.xlive_msg,"");
			}break;
			
			case IMService.ACTION_BEGIN_TYPING:{
				// While the contact is typing, the status icon is swapped for the s4 drawable;
				// ACTION_END_TYPING restores the icon from the contact's status.
				adapter.updateContact(contact.getId(), null, null,
						null, R.drawable.s4, -1,
						null, null, -1);
			}break;
			
			case IMService.ACTION_CONTACT_INFO:{
				showDialogContactInfo(contact.getIdService(), contact.getUin());
			}break;
			
			case IMService.ACTION_STATUS:{
				// 100 - offline status
				if(contact.getStatus() == Utils.CONTACT_OFFLINE){
					// An offline contact's row is removed when offline contacts are hidden.
					// Otherwise its icon and status are updated, and the status name replaces the
					// text only when the contact has no text of its own; passing null leaves a
					// non-empty text as it was.
					if (!Settings.IS_SHOW_OFFLINE_CONTACTS){
						adapter.removeContactView(contact.getId());
					
					}else{
						int resIconStatus = ResourceManager.getResImgUserStatus(contact.getTypeService(), contact.getStatus());
						String AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
						if (contact.getAdvTxtStatus() != null){
							if(contact.getAdvTxtStatus().equals(""))
						adapter.updateContact(contact.getId(),null,null,null,resIconStatus, -1, AdvStatus,null,contact.getStatus());
						else adapter.updateContact(contact.getId(),null,null,null,resIconStatus, -1, null,null,contact.getStatus());
					}else adapter.updateContact(contact.getId(),null,null,null,resIconStatus, -1, AdvStatus,null,contact.getStatus());
				}
			}
				else{
					// An online contact may have no row because it was removed while offline, in
					// which case it is added through addContactView; otherwise its icon, x-status,
					// text and status are updated in place.
					int resIconStatus = ResourceManager.getResImgUserStatus(contact.getTypeService(), contact.getStatus());
					int resIconAdvStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(), 0);
					String AdvStatus ="";
					if (contact.getAdvTxtStatus() != null){
						if(contact.getAdvTxtStatus().equals(""))
							AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
						else AdvStatus = contact.getAdvTxtStatus();
					}else AdvStatus = ResourceManager.getStringUserStatus(context, contact.getStatus());
					if (adapter.getContactData(contact.getId()) == null)
						addContactView(contact);
					else
						adapter.updateContact(contact.getId(),null,null,null,resIconStatus, resIconAdvStatus, AdvStatus,null,contact.getStatus());
				    
				}
			}break;
				
		}
	}
	
	/**
	 * Handles account-level events for one service. The progress dialog follows a fixed order:
	 * ACTION_BEGIN_CONNECT creates and shows it, and ACTION_CUR_STATE_CONNECT changes its message
	 * only if it exists. ACTION_END_CONNECT or ACTION_ERROR_CONNECT dismisses it and clears the
	 * field, so the next connect builds a new one.
	 */
	public void processServiceMessage(int idService, int action, String arg, Object obj){
		HashMap map;
		IMService service = Account.getService(idService);
		if(Utils.DEBUG) Log.d(TAG, "processServiceMessage action - " + action);
		switch (action) {
			case IMService.ACTION_CUR_STATE_CONNECT: {
				Log.d(TAG,"ACTION_CUR_STATE_CONNECT");
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_ONLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(context,122));
				if (progressDialog != null){
					// obj carries a map, and the progress text is under its message key.
					map = (HashMap)obj;
					String message = (String)map.get("message");
					progressDialog.setMessage(message);
					progressDialog.show();
				}
			} break;
			
			case IMService.ACTION_DISCONNECT: {
				Log.d(TAG,"ACTION_DISCONNECT");
				// On disconnect the whole list is rebuilt, so the offline filter is applied again
				// with the new account status.
				fillAdapterFromContactList();
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_OFFLINE));
				btnStatus.setText( ResourceManager.getStringUserStatus(context, Utils.CONTACT_OFFLINE));
			} break;
			
			case IMService.ACTION_AUTH_REQUEST: {
				map = (HashMap)obj;
				String uin = (String)map.get("uin");
				String reason = (String)map.get("reason");
				ShowDialogRequestAuthoriz(uin, idService, reason);
				Log.d(TAG,"Request authorization - "+arg);
			}break;
			
			case IMService.ACTION_BEGIN_CONNECT:{
				Log.d(TAG,"ACTION_BEGIN_CONNECT");
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_ONLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(context,122));
				if(progressDialog == null)
					progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.caption_conntecting));
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}break;
			
			case IMService.ACTION_END_CONNECT:{
				Log.d(TAG,"ACTION_END_CONNECT");
				// This is the only action that reads service, so Account must know the service id
				// for ACTION_END_CONNECT.
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(service.getStatus()));
				btnStatus.setText(ResourceManager.getStringUserStatus(context,service.getStatus()));
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}break;
			
			case IMService.ACTION_ERROR_CONNECT:{
				Log.d(TAG,"ACTION_ERROR_CONNECT");
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_OFFLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(context, Utils.CONTACT_OFFLINE));
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}break;
			
			case IMService.ACTION_USER_INFO:{
				map = (HashMap)obj;
				String uin = (String)map.get("uin");
				showDialogContactInfo(idService, uin);
			}break;
		}
	}
	
	/**
	 * Handles contact-list events. A new temporary contact gets a row and refreshes the account
	 * button, while each reload or update-all action rebuilds the whole list.
	 */
	public void updateContactList(int idService, int action, String arg, Object obj){
		if (Utils.DEBUG) Log.d(TAG, "updateContactList action - "+ action);
		switch(action){
		
			case IMService.ACTION_TEMP_CONTACT:{
				String uin = arg;
				try {
					Contact contact = contactList.getContact(idService, uin);
					addContactView(contact);
					updateButtonState();
				} catch (XException e1) {
					Utils.notifyErr(context, "handlerUpdate:TYPE_TEMP_CONTACT", e1);
				}
			}break;
					
			case IMService.ACTION_RELOAD_GROUP:{
				fillAdapterFromContactList();
			}break;
					
			case IMService.ACTION_RELOAD_CONTACTS:{							
				fillAdapterFromContactList();
			}break;
					
			case IMService.ACTION_UPDATE_ALL_CONTACTS:{
				fillAdapterFromContactList();
			}break;
			
		}
	}
	
	/**
	 * The status button is updated only after the service call returns without error; the dialog
	 * closes either way.
	 */
	private final View.OnClickListener cmdUserStatus = new View.OnClickListener() {				
		public void onClick(View v) {
			final UserStatusDialog dialog = new UserStatusDialog(Messenger.this, null);
			
			dialog.setOnSetUserStatusListener(new UserStatusDialog.OnSetUserStatusListener() {
				public void setUserStatus(int status) {
					try {
						commonInterface.setUserStatusXLive(status);
						btnStatus.setImageResource(ResourceManager.getResImgUserStatus(status));
						btnStatus.setText(ResourceManager.getStringUserStatus(context, status));
					} catch (RemoteException e) {
						Log.e(TAG, "cmdUserStatus", e);
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			dialog.show();			
		}
	};

	private final View.OnClickListener cmdXStatus = new View.OnClickListener() {				
		public void onClick(View v) {
			new XStatusDialog(Messenger.this, Account.getAdvStatus(), Account.getAdvTextStatus(), new XStatusDialog.OnSetXStatusListener() {
				// The x-status icon changes before the service call, so it stays changed even when
				// that call fails.
				public void setXStatus(int status, String advstatus) {
					btnXStatus.setImageResource(ResourceManager.getImageXStatus(status, 0));
					try {
						commonInterface.setAdvSatusXLive(status, advstatus);
					} catch (RemoteException e) {
						Log.e(TAG, "cmdXStatus", e);
						e.printStackTrace();
					}
				}
			}).show();
		}
	};
	
	private final View.OnClickListener cmdState = new View.OnClickListener() {
		public void onClick(View v) {
			
			// With unread messages, lists each sender by avatar and name in a dialog; otherwise
			// opens the account screen.
			if(Account.getNumNotReadedMsg() >0){				
				final ListImageTextAdapter adapter = new ListImageTextAdapter(Messenger.this, ListImageTextAdapter.TypeAdapter.PARE_DRAWABLE_TEXT);
				Contact contact;
				if(Account.getNumNotReadedMsg() > 0)
					for(int i=0;i<Account.getNumNotReadedMsg();i++){
						try {
							contact = contactList.getContact(Account.getIdContactOfNotReadedMsg(i));
							adapter.addImageText(contact.getAvatar(),contact.getName());					
						} catch (XException e) {
							// An id whose contact no longer exists is dropped from the unread
							// list, and i is stepped back so the entry that moved into position i
							// is checked next. For example, with ids A, B and C where B is gone, B
							// is removed and C is then read at index 1.
							Account.deleteIdFromListNotReadedMsg(Account.getIdContactOfNotReadedMsg(i));
							i--;
						}						 
					}
				// If every id was stale, the count is now 0, so the button goes back to the
				// accounts label and no dialog opens.
				if(Account.getNumNotReadedMsg() == 0){
					btnXLiveState.setImageText(0, getString(R.string.accounts));
					return;
				}
				final SelectedDialog dialog = new SelectedDialog(Messenger.this, adapter, null);
				dialog.setTitle(getString(R.string.select));
				dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v,	int position, long id) {
					// Rows were added in unread-list order with stale ids removed, so the clicked
					// position indexes the same list.
					runChatWindow(Account.getIdContactOfNotReadedMsg(position));
					dialog.dismiss();
					}
				});
				dialog.show();
			}
			else{
				Intent intent = new Intent(Messenger.this, AccountActivity.class);
				startActivity(intent);
			}				
		}
	};
	
	/**
	 * Builds the menu dialog. Item order must match the positions in the click switch, from 0 for
	 * the offline toggle through 8 for exit. The first two items show icons for the current
	 * offline-contacts and sound settings.
	 */
	void showMenuDialog(){
			ListImageTextAdapter adapter = new ListImageTextAdapter(this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
			if(Settings.IS_SHOW_OFFLINE_CONTACTS)
				adapter.addImageText(R.drawable.show, context.getString(R.string.is_offline_contact));
			else adapter.addImageText(R.drawable.hide, context.getString(R.string.is_offline_contact));
			if(Settings.IS_SOUND_ON)
				adapter.addImageText(R.drawable.on_sound, context.getString(R.string.is_sound));
			else adapter.addImageText(R.drawable.off_sound, context.getString(R.string.is_sound));	
			adapter.addImageText(R.drawable.info, context.getString(R.string.my_info));
			adapter.addImageText(R.drawable.add_contact, context.getString(R.string.add_contact));
			adapter.addImageText(R.drawable.xl_invisible, getString(R.string.private_status));
			adapter.addImageText(R.drawable.about, getString(R.string.about));
			adapter.addImageText(R.drawable.stng, context.getString(R.string.settings));
			adapter.addImageText(R.drawable.accaunts, context.getString(R.string.account_man));
			adapter.addImageText(R.drawable.xl_0, getString(R.string.exit));
			
			menuDialog = new SelectedDialog(this, adapter,null);
			menuDialog.setTitle("Menu");
			menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					switch(position){
					case 0:{
						Settings.IS_SHOW_OFFLINE_CONTACTS = !Settings.IS_SHOW_OFFLINE_CONTACTS;
						// The toggle is saved to the same preference file that initSettings reads,
						// then the list is rebuilt to apply it.
						SharedPreferences preference = context.getSharedPreferences("messenger.settings.SettingsActivity", 0);
						SharedPreferences.Editor ed = preference.edit();
						ed.putBoolean(Settings.KEY_SHOW_OFFLINE_CONTACTS, Settings.IS_SHOW_OFFLINE_CONTACTS);
						ed.commit();
						fillAdapterFromContactList();
					}break;
					case 1:{
						Settings.IS_SOUND_ON = !Settings.IS_SOUND_ON;
						SharedPreferences preference = context.getSharedPreferences("messenger.settings.SettingsActivity", 0);
						SharedPreferences.Editor ed = preference.edit();
						ed.putBoolean(Settings.KEY_SOUND_ON, Settings.IS_SOUND_ON);
						ed.commit();
					}break;
					case 2:{
						new SelectIMServiceDialog(Messenger.this, new SelectIMServiceDialog.OnSelectProtocolListener() {
							@Override
							public void onSelectProtocol(int id) {
								try {	
										// Own info is requested only for a known service that is
										// not offline; a null service does nothing.
										IMService service = Account.getService(id);
										if (service != null)
											if( service.getStatus() != Utils.CONTACT_OFFLINE)
												commonInterface.getContactInfo(service.getId(), service.getUin());
											else Utils.notify(Messenger.this,"Impossible to get my info because connection was lost");
									} catch (RemoteException e) {
										e.printStackTrace();
										}						
							}
						}).show();
					}break;
					case 3:{
						addContact();
					}break;
					case 4:{
						showPrivateStatusDialog();
					}break;
					case 5:{
						new AboutDialog(Messenger.this).show();
					}break;
					case 6:{
						Intent intent = new Intent(Messenger.this, SettingsActivity.class);
						// This activity finishes right after starting the settings screen.
						startActivityForResult(intent, 666);
						finish();
					}break;	
					case 7:{
						Intent intent = new Intent(Messenger.this, AccountActivity.class);
						startActivity(intent);						
					}break;
					case 8:{
						// Clearing the static flag before stopping the service means the next
						// onCreate reloads preferences and the next bind starts the service again.
						CommonInterfaceService.isStartService = false;
						try {
							commonInterface.disconnect();
						} catch (RemoteException e) {
							Log.e(TAG, "cmdSetStatus:",e);
							e.printStackTrace();
						}
						stopService(new Intent(Messenger.this, CommonInterfaceService.class));
						commonInterface = null;
						finish();
					}break;	
					}
					// Every item click resets the menu state and closes the dialog, so the next
					// menu-key press opens the menu again.
					isShowMenu = false;
					menuDialog.dismiss();
				}
			});
			
			// Any dismissal also resets the flag, keeping onKeyDown in step with the dialog.
			menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowMenu = false;
				}
			});
			menuDialog.show();
	}
	
	/**
	 * With several services the user chooses one, and a known service that is offline is refused;
	 * with one service, the first is used directly.
	 */
	void showPrivateStatusDialog(){
		if(Account.getNumIMServices() > 1){
			new SelectIMServiceDialog(this, new SelectIMServiceDialog.OnSelectProtocolListener() {
				@Override
				public void onSelectProtocol(int id) {
					IMService service = Account.getService(id);
					if(service != null && service.getStatus() == Utils.CONTACT_OFFLINE)
						Utils.notify(Messenger.this,"Impossible change private status because connection was lost");
					else showPrivateStatusServiceDialog(service);											
				}
			}).show();
		}else showPrivateStatusServiceDialog(Account.getServiceAt(0));
	}
	
	/**
	 * Marks the current private status with the point icon. Positions 0 to 4 map, in row order, to
	 * VISIBLE_FOR_ALL, VISIBLE_ONLY_VIS_LIST, VISIBLE_EXCEPT_INVIS_LIST, VISIBLE_FOR_CONTACTLIST
	 * and INVIS_FOR_ALL. The choice is set on the service object directly, not through
	 * commonInterface.
	 */
	void showPrivateStatusServiceDialog(final IMService service){
		ListImageTextAdapter adapter = new ListImageTextAdapter(this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
					
		int status = service.getPrivateStatus();
		adapter.addImageText((status == Utils.VISIBLE_FOR_ALL) ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_for_all));
		adapter.addImageText((status == Utils.VISIBLE_ONLY_VIS_LIST) ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_only_vis_list));
		adapter.addImageText((status == Utils.VISIBLE_EXCEPT_INVIS_LIST) ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_except_invis_list));
		adapter.addImageText((status == Utils.VISIBLE_FOR_CONTACTLIST) ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_for_contact_list));
		adapter.addImageText((status == Utils.INVIS_FOR_ALL) ? R.drawable.point : R.drawable.point_0, getString(R.string.invisible_for_all));
		
		final SelectedDialog privateDialog = new SelectedDialog(this, adapter,null);
		privateDialog.setTitle(getString(R.string.private_status));
		privateDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v,	int position, long id) {
				switch(position){
				case 0://All contact
					service.setPrivateStatus(Utils.VISIBLE_FOR_ALL);
					break;
				
				case 1://only in visible list
					service.setPrivateStatus(Utils.VISIBLE_ONLY_VIS_LIST);
					break;
					
				case 2://all except invisible list
					service.setPrivateStatus(Utils.VISIBLE_EXCEPT_INVIS_LIST);
					break;
					
				case 3://only contact list
					service.setPrivateStatus(Utils.VISIBLE_FOR_CONTACTLIST);
					break;
					
				case 4://Invisible for all
					service.setPrivateStatus(Utils.INVIS_FOR_ALL);
					break;
				}
				
				privateDialog.dismiss();					
				}
			});		
			privateDialog.show();			
	}
	
	/**
	 * Builds the long-press menu. For a contact row, the contact is found through the adapter's
	 * group and child positions. Visibility is offered outside NOT_IN_LIST, add-to-list only
	 * inside it, and an auth request only for NEEDAUTH contacts. Group rows get rename and delete
	 * only in grouped mode.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			try {
				Contact contact = contactList.getContact(adapter.listGroups.get(groupPos).getContact(childPos).id);
			    menu.setHeaderTitle(contact.getName()+"("+contact.getUin()+")");
			    menu.setHeaderIcon(contact.getAvatar());
			    menu.add(0, MENU_DETAILS_CONTACT, 0, getString(R.string.contact_info));  
			    
			    if(adapter.listGroups.get(groupPos).id != Utils.NOT_IN_LIST)
			    	menu.add(0, MENU_SET_VISIBILITY, 0, getString(R.string.set_visibility));
			    if(contact !=null && contact.getAuthorizationFlag() == Utils.Authorization.NEEDAUTH)
					menu.add(0, MENU_REQUEST_AUTH, 0, getString(R.string.request_auth));
			    menu.add(0, MENU_RENAME_CONTACT, 0, getString(R.string.rename_contact));
			    menu.add(0, MENU_VIEW_HISTORY, 0, getString(R.string.view_history));
			    menu.add(0, MENU_CLEAR_HISTORY, 0, getString(R.string.clear_history));
			    menu.add(0, MENU_DELETE_CONTACT, 0, getString(R.string.delete_contact));
				if(adapter.listGroups.get(groupPos).id == Utils.NOT_IN_LIST)
					menu.add(0, MENU_ADD_TO_CONTACTLIST, 0, getString(R.string.add_to_contactlist));
			}catch (XException e) {
				Utils.notifyErr(context, "Messenger:onCreateContextMenu", e);
			}	    
		}else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
			if(Settings.IS_SHOW_GROUP_CONTACTS){
					menu.setHeaderTitle("Group menu");
					menu.add(0, MENU_RENAME_GROUP, 0, getString(R.string.rename_group));
					menu.add(0, MENU_DELETE_GROUP, 0, getString(R.string.delete_group));
				
			}
		}
	}
	
	/**
	 * Finds the pressed row again from its packed position and runs the chosen action. Contact
	 * actions that talk to the server are refused with a notice when the contact's service is
	 * offline, and skipped when the service is unknown. Returns false when the contact can no
	 * longer be found or the position is neither a child nor a group.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
		final int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// The group id is read for both row types; for contact rows it is passed on to
		// deleteContact.
		final int idGroup = adapter.listGroups.get(groupPos).id;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
			final ListContactsAdapter.ContactData contactView = adapter.getContact(groupPos, childPos);
			Contact contact;
			try {
				contact = contactList.getContact(contactView.id);
			} catch (XException e1) {
				return false;
			}	
			// service is null for a service id Account does not know; the offline-checked actions
			// below then do nothing.
			IMService service = Account.getService(contact.getIdService());
				
			// 100 - offline status
			switch(item.getItemId()){
			
				case MENU_DETAILS_CONTACT : {
					if (service != null)
						if (service.getStatus() != Utils.CONTACT_OFFLINE)
							detailsContact(contactView.id);
						else Utils.notify(Messenger.this, "Impossible to get contact info because connection was lost");
				}break;
				
				case MENU_RENAME_CONTACT : {
					if (service != null)
						if (service.getStatus() != Utils.CONTACT_OFFLINE){
							new TextEntryDialog(this, "Rename contact:", "Enter new name:", new TextEntryDialog.OnSetTextListener() {
								@Override
								public void onSetText(String name) {
									renameContact(contactView.id, name);			
								}}).show();
						}else Utils.notify(Messenger.this, "Rename impossible because connection was lost");
				}break;
			
				case MENU_DELETE_CONTACT : {
					if (service != null)
						if (service.getStatus() != Utils.CONTACT_OFFLINE)	
							deleteContact(idGroup, contactView.id);
						else Utils.notify(Messenger.this, "Delete impossible because connection was lost");
				}break;
				
				case MENU_ADD_TO_CONTACTLIST: {
					if (service != null)
						if (service.getStatus() != Utils.CONTACT_OFFLINE)
							addToContactFromTempory(contactView.id);
						else Utils.notify(Messenger.this, "Add to contact list impossible because connection was lost");
				}break;
				
				// Authorization is requested without the offline check the other server actions
				// apply.
				case MENU_REQUEST_AUTH: {
					requestAuthoriz(contactView.id);
				}break;
				
				case MENU_VIEW_HISTORY:{
					if (contact != null){
						contact.setAllMessagesAsReaded();
						// Viewing history also removes the contact from the unread list and
						// refreshes the button and the row before HistoryActivity opens, with the
						// contact id as the request code.
						Account.deleteIdFromListNotReadedMsg(contact.getId());
						updateButtonState();
						updateContactView(contact);
						Intent intent = new Intent(this, HistoryActivity.class);
						intent.putExtra("Id", contact.getId());
						startActivityForResult(intent, contact.getId());
				    }
				}break;
				
				case MENU_CLEAR_HISTORY : {
					try {
						// Clearing history also removes the contact from the unread list and
						// refreshes the account button and the row.
						contactList.clearHistoryContact(contactView.id);
						Account.deleteIdFromListNotReadedMsg(contact.getId());
						updateButtonState();
						updateContactView(contact);
					} catch (XException e) {
						Log.e(TAG, e.toString());
					}
				}break;
			
				case MENU_SET_VISIBILITY : {
					if (service != null)
						if (service.getStatus() != Utils.CONTACT_OFFLINE)
							setVisibilityContact(contactView.id);
						else Utils.notify(Messenger.this, "Set visible status impossible because connection was lost");
				}break;
			}
		
		}
		else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
			// Deleting NOT_IN_LIST skips the service lookup and the offline check, since
			// deleteGroup handles that group locally.
			if(idGroup == Utils.NOT_IN_LIST && item.getItemId() == MENU_DELETE_GROUP){
				deleteGroup(idGroup);
			}
			else{
				// If the group is not found, idService stays 0, and the service lookup below uses
				// that value.
				int idService = 0;;
				try {
					ContactList.Group group = contactList.getGroup(idGroup);
					idService = group.idService;
				} catch (XException e1) {
					e1.printStackTrace();
				}
				IMService service = Account.getService(idService);
				switch(item.getItemId()){
					case MENU_RENAME_GROUP : {
						// NOT_IN_LIST cannot be renamed.
						if (idGroup != Utils.NOT_IN_LIST)
							if (service != null)
								if (service.getStatus() != Utils.CONTACT_OFFLINE){
									new TextEntryDialog(this, "Rename group:", "Enter new name:", new TextEntryDialog.OnSetTextListener() {
										@Override
										public void onSetText(String name) {
											renameGroup(idGroup, name);			
										}}).show();
								}else Utils.notify(Messenger.this, "Rename impossible because connection was lost");
					}break;
					
					case MENU_DELETE_GROUP : {
							if (service != null)
								if (service.getStatus() != Utils.CONTACT_OFFLINE)	
									deleteGroup(idGroup);
								else Utils.notify(Messenger.this, "Delete impossible because connection was lost");
					}break;
				}
			}		
		}
		else{
			return false;
		}
		return true;
	}
	
	
	/**
	 * Service callback that may run off the UI thread, so it only packs the event into a message:
	 * what is the service id, arg1 the event type, arg2 the action and obj the map.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        public void update(int idService,int type, int action, Map obj) throws RemoteException {
            handlerUpdate.sendMessage(handlerUpdate.obtainMessage(idService,type, action,obj));
        }
    };
    
    /**
     * Created with the activity on the main thread, so every event is handled on the UI thread,
     * where the adapter and views may be touched.
     */
    private Handler handlerUpdate = new Handler(){
		@Override
	 	public void handleMessage(Message msg) {
			if (Utils.DEBUG) Log.d(TAG,"handleMessage type - "+msg.arg1+" action - "+msg.arg2);
	 		String uin;
	 		
	 		// arg1: 200 - service message, 201 - contact list message, 202 - contact message
	 		switch(msg.arg1){
	 			case IMService.TYPE_SERVICE_MESSAGE:{
	 				// Service messages get an empty arg and the raw map as obj.
	 				processServiceMessage(msg.what, msg.arg2,"", msg.obj);
	 			}break;
	 			
	 			case IMService.TYPE_UPDATE_CONTACT_LIST: {
	 				// Contact-list events pass the map's uin as arg and no object.
	 				uin = (String)((HashMap)msg.obj).get("uin");
	 				updateContactList(msg.what, msg.arg2, uin, null);
				}break;
	 			
	 			case IMService.TYPE_UPDATE_CONTACT:{
	 				uin = (String)((HashMap)msg.obj).get("uin");
	 				try {
	 					// The contact is looked up by service id and uin; an unknown contact is
	 					// logged and the event is dropped.
	 					Contact contact = contactList.getContact(msg.what, uin);
						updateContactView(contact, msg.arg2);
					} catch (XException e) {
						Log.e(TAG, "handlerUpdate:TYPE_UPDATE_CONTACT", e);
					}
	 			}break;
	 				
	 			// Unknown types fall back to the default Handler behaviour.
	 			default: super.handleMessage(msg);
	 		}
	 	}  
	};
 }
