/*
 * Shows the user's instant-messaging contacts as an expandable list of groups, and carries out
 * actions on them through a bound background service. onCreate binds to CommonInterfaceService.
 * Once the service connects, the activity fetches a SuperContactList snapshot, fills the
 * ListContactsAdapter from it and starts a polling thread. That thread posts to handlerUpdate
 * about every 100 ms. Each pass asks the service whether an update is pending, takes one
 * ServiceMessage, and either opens a dialog or patches the matching row through updateContactView.
 * User actions from the menus and context menus change the local SuperContactList and the adapter,
 * and forward the change to the service over the commonInterface binder.
 */
package x19.xlive.messenger;

import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.XLive;
import x19.xlive.gui.ImageTextButton;
import x19.xlive.gui.adapters.ListContactsAdapter;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.Utils.Authorization;
import x19.xlive.messenger.dialogs.AddContactDialog;
import x19.xlive.messenger.dialogs.ContactInfoDialog;
import x19.xlive.messenger.dialogs.MenuDialog;
import x19.xlive.messenger.dialogs.SelectIMServiceDialog;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog;
import x19.xlive.messenger.dialogs.UserInfoDialog;
import x19.xlive.messenger.dialogs.UserStatusDialog;
import x19.xlive.messenger.dialogs.XStatusDialog;
import x19.xlive.messenger.dialogs.YesCancelDialog;
import x19.xlive.messenger.settings.Settings;

/**
 * Keeps three copies of the same data in step: the local SuperContactList, the adapter rows keyed
 * by contact and group id, and the remote state behind commonInterface. Most editing methods
 * update all three, though they differ in whether the remote call or the local change comes first.
 */
public class Messenger extends ExpandableListActivity {
	private static final String TAG = "Messenger";
	/**
	 * Item ids for the context menus built in onCreateContextMenu and dispatched in
	 * onContextItemSelected. They are switch case labels, so each must be distinct.
	 */
	private static final int MENU_ADD_ACCOUNT = 0;
	private static final int MENU_DETAILS_CONTACT = 1;
	private static final int MENU_RENAME_CONTACT = 2;
	private static final int MENU_DELETE_CONTACT = 3;
	private static final int MENU_REQUEST_AUTH = 4;
	private static final int MENU_ADD_TO_CONTACTLIST = 5;
	private static final int MENU_CLEAR_HISTORY = 6;
	private static final int MENU_SET_VISIBILITY = 7;
	private static final int MENU_VIEW_HISTORY = 8;
	private static final int MENU_RENAME_GROUP = 10;
	private static final int MENU_DELETE_GROUP = 11;
	
	/**
	 * Binder proxy to the service. It is null until onServiceConnected runs, and null again after
	 * onServiceDisconnected. Only handlerUpdate tests it for null before use.
	 */
	CommonInterface commonInterface = null;
	/**
	 * Written on the UI thread in onDestroy and read by the polling loop on another thread.
	 * volatile makes the loop see the new value.
	 */
	private volatile boolean isStopThread = false;
	/**
	 * When true, each pass of the polling loop sleeps 50 seconds instead of posting an update.
	 */
	private boolean isPauseThread = false;
	/**
	 * Records whether the menu key last opened menuDialog, so the next press closes it. The
	 * dialog's item and dismiss listeners reset it.
	 */
	private boolean isShowMenu = false;
	Vector<ServiceMessage> listServiceMessage;
	/**
	 * Local snapshot received from the service. It is null until the service connects, and
	 * fillAdapterFromContactList checks for that before use.
	 */
	SuperContactList superContactList;
	ListContactsAdapter adapter;
	ImageButton btnXLiveState;
	ImageTextButton btnStatus;
	ImageButton btnXStatus;
	/**
	 * Built once in setupGUI and reused for every menu key press.
	 */
	MenuDialog menuDialog;	
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show dialogs and touch views. Each pass takes at most one ServiceMessage from the
	 * service.
	 */
	private Handler handlerUpdate = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// A missing connection or a count of zero or less makes the pass do nothing. Only
				// one message is taken per tick, even when the count is higher, so a backlog
				// drains at about ten messages per second.
				int isNeedUpdate = commonInterface == null ? 0 : commonInterface.isNeedUpdate();
				if (isNeedUpdate > 0) {
					HashMap<String, Object> map = (HashMap) commonInterface
							.getServiceMessage();
					ServiceMessage sm = (ServiceMessage) map.get("ServiceMessage");
					// Looked up before the type checks and may be null when the uin is in no list.
					// The per-contact branch below relies on that.
					Contact contact = superContactList.getContactByUin(sm.getIdService(), sm.getUin());
				
					// Type 203 shows profile data: another user's profile as a read-only
					// ContactInfoDialog, or the account's own profile as an editable
					// UserInfoDialog.
					if (sm.getType() == 203) {
						Log.i(TAG, "UpdateView -TYPE_CONTACT_INFO ");
						final IMService service = Account.getService(sm.getIdService());
						ContactInfo cInfo = (ContactInfo) sm.getData().get("contactInfo");	
						// The message uin is compared with the service's own uin to tell the
						// user's own profile apart from a contact's.
						if (!service.uin.equals(sm.getUin())) {
							
							// Attaches the locally known contact's avatar, if there is one, before
							// the dialog opens.
							if (contact != null) cInfo.avatar = contact.getAvatar(); 
							(new ContactInfoDialog(Messenger.this,cInfo)).show();
						} else {
							
							cInfo.avatar = Account.getService(sm.getIdService()).avatar;
							(new UserInfoDialog(Messenger.this,cInfo, new UserInfoDialog.OnSetUserInfo() {

								// Sets the service's local display name first. Then it sends the
								// edited ContactInfo to the service in a one-entry map under the
								// key contactInfo.
								public void setUserInfo(ContactInfo cInfo) {
									HashMap<String,Object> contactInfoData = new HashMap<String,Object>();
									contactInfoData.put("contactInfo",cInfo);
									try {
										service.name = cInfo.nickName;
										commonInterface.setUserInfo(service.id,contactInfoData);
									} catch (RemoteException e) {
										Log.e(TAG, "setUserInfo",e);
										e.printStackTrace();
									}
									
								};
							})).show();
						}
					} else if (sm.getType() == 217) {

						// For type 217, only action 1 changes the UI, resetting the status button
						// image to xl_0.
						if (sm.getAction() == 1) {

							btnStatus.setImageResource(R.drawable.xl_0);
						}
					} else if (sm.getType() == 207) {
						// Type 207 takes the requester uin from the message param rather than from
						// getUin. The dialog sends true or false back through replyAuthoriz.
						final String uin = sm.getParam();
						final int idService = sm.getIdService();
						String reason = (String) sm.getData().get("reason");
						final YesCancelDialog dialog = new YesCancelDialog(
								Messenger.this, "Request authorization - "
										+ uin, reason);
						dialog.setPositiveButton("Accept",
								new View.OnClickListener() {
									public void onClick(View v) {
										try {
											// uin and idService are captured as finals, so the
											// buttons can use them after this handler pass has
											// returned.
											commonInterface.replyAuthoriz(
													idService, uin, true);
										} catch (RemoteException e) {
											Log.e(TAG, "handlerUpdate",e);
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
						dialog.setNegativeButton("Deciline",
								new View.OnClickListener() {
									public void onClick(View v) {
										try {
											commonInterface.replyAuthoriz(
													idService, uin, false);
										} catch (RemoteException e) {
											Log.e(TAG, "handlerUpdate",e);
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						
						// Every remaining type is a per-contact update. With no matching contact,
						// only type 213 does anything, rebuilding the whole adapter. The return
						// here also skips super.handleMessage.
						if (contact == null) {
							
							if (sm.getType() == 213) {
								fillAdapterFromContactList();
							}
							return;

						} else {
							// Routes the update by contact id rather than uin, because adapter
							// rows are keyed by id.
							updateContactView(contact.getId(), sm.getType());
							Log.i(TAG, "updateContactView: uin" + contact.getUin()
									+ " type:" + sm.getType());
						}
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "handleMessage",e);
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	// Polls the service for updates until the activity is destroyed
	Thread thread = new Thread() {
		// Only posts empty messages, so this thread never touches views itself; handlerUpdate does
		// the work on the UI thread. An InterruptedException is swallowed, so the loop ends only
		// when isStopThread becomes true, at the latest one sleep later.
		public void run() {
			while (isStopThread != true) {
				try {
					if (isPauseThread != true) {
						handlerUpdate.sendEmptyMessage(0);
						Thread.sleep(100);
					} else {
						Thread.sleep(50000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		// The order matters here. The proxy must be set before getSuperContactListFromCommon uses
		// it, and the list must exist before the adapter is filled and the poller starts.
		public void onServiceConnected(ComponentName className, IBinder service) {
			commonInterface = CommonInterface.Stub.asInterface(service);
			superContactList = getSuperContactListFromCommon();
			fillAdapterFromContactList();
			try {
				// A Thread can be started only once. If the service connects again, start throws
				// IllegalThreadStateException, which is logged instead of crashing the activity.
				thread.start();
			} catch (IllegalThreadStateException e) {
				Log.e(TAG, e.toString());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only clears the proxy. The poller keeps posting, and handlerUpdate then treats each
			// pass as having nothing to do.
			commonInterface = null;
		}
	};

	/**
	 * bindToService runs before setupGUI and the adapter exist. Connection callbacks arrive on the
	 * main thread, which is busy until onCreate returns, so the adapter is ready by the time
	 * onServiceConnected fills it.
	 */
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.messenger);
	        listServiceMessage = new Vector<ServiceMessage>();
	        bindToService();
	        setupGUI();
	        adapter = new ListContactsAdapter(this);
	                registerForContextMenu(getExpandableListView());
	        setListAdapter(adapter);
	        Log.d(TAG, "onCreate");
	}

	/**
	 * Toggles menuDialog on the menu key and passes every key to the superclass. It always returns
	 * false, so the event is reported as not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			isShowMenu = !isShowMenu;
			if (isShowMenu) {
				menuDialog.show();
			} else {
				menuDialog.dismiss();
			}
		}
		super.onKeyDown(keyCode, event);
		return false;
	}
	
	@Override
	public void onResume() {
	        super.onResume();
	        // Reapplies the background image and the status-bar notification on every resume, so
	        // changes made to Settings elsewhere show up on return.
	        if (Settings.BACKGROUND_PATH != null) {
                    Drawable dr = Drawable.createFromPath(Settings.BACKGROUND_PATH);
                    getWindow().setBackgroundDrawable(dr);
                }
	        if (Settings.IS_STATUS_ICON_ON) Utils.showNotifyService(this, ResourceManager.getResImgUserStatus(Account.getStatus()),
                                ResourceManager.getStringUserStatus(Account.getStatus()));
	        
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Tells the poller to leave its loop after its current sleep, then releases the service
		// binding.
		isStopThread = true;
		unbindService(mConnection);
	} 

	public void bindToService() {
		
		try {
			Intent intent = new Intent(Messenger.this,
					CommonInterfaceService.class);
			// BIND_AUTO_CREATE creates the service if it is not running. The connection result
			// arrives later, through mConnection.
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "bind failed with " + e.toString());
		}
		
		
	}

	/**
	 * Sets the initial button images from Account when the activity is created. Later changes are
	 * applied by the click listeners and by updateContactView.
	 */
	public void setupGUI() {		
		btnStatus = (ImageTextButton) findViewById(R.id.idBtnUserStatus);
		btnStatus.setOnClickListener(cmdUserStatus);
		btnStatus.setImageResource(ResourceManager
			.getResImgUserStatus(Account.getStatus()));
		btnStatus.setText(ResourceManager.getStringUserStatus(Account.getStatus()));
		
		btnXStatus = (ImageButton) findViewById(R.id.idAdvUserStatus);
		btnXStatus.setOnClickListener(cmdXStatus);
		btnXStatus.setImageResource(R.drawable.s0);
		btnXLiveState = (ImageButton) findViewById(R.id.btnXLiveState);
		btnXLiveState.setOnClickListener(cmdState);
		// xlive_msg marks unread messages and xl_1 is the idle icon. setAllMessageAsReaded and
		// cmdState switch between them by the same rule.
		if (Account.getNumNotReadedMsg() > 0) {
			btnXLiveState.setImageResource(R.drawable.xlive_msg);
		} else {
			btnXLiveState.setImageResource(R.drawable.xl_1);
		}
		
		// Each menu choice resets isShowMenu, so the next menu key press opens the dialog again
		// instead of closing it.
		menuDialog = new MenuDialog(this, new MenuDialog.OnSelectMenuItemListener() {

			public void selectMenuItem(int type) {
				switch (type) {
				case Utils.MENU_DISPLAY_CONTACTS_SHOW:
					showOfflineContacts();
					break;
				case Utils.MENU_DISPLAY_CONTACTS_HIDE:
					hideOfflineContacts();
					break;
				case Utils.MENU_USER_INFO:

					// Only sends a request to the service for the chosen account's own uin, and
					// only while that service is not offline. Nothing is shown here; a profile
					// dialog appears only from handlerUpdate's type 203 branch.
					new SelectIMServiceDialog(Messenger.this, 
							new SelectIMServiceDialog.OnSelectProtocolListener() {
								public void onSelectProtocol(int idService) {
									try {
										IMService service = Account.getService(idService);
										if (service != null) {
											if (service.getStatus() != Utils.CONTACT_OFFLINE) {
												commonInterface.getContactInfo(service.id, service.uin);
											}
											else {
												Utils.notify(Messenger.this, "Impossible to get my info because connection was lost");
											}
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
					}).show();					
					break;
				case Utils.MENU_ADD_CONTACT:
					addContact();
					break;
				case Utils.MENU_MAIN_WINDOW:

					Intent i = new Intent(Messenger.this, XLive.class);
					startActivity(i);
					break;

				default:

				}
				isShowMenu = false;

			}
		});
		menuDialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				isShowMenu = false;

			}
		});

	}

	private OnClickListener cmdMenu = new OnClickListener() {

		public void onClick(View v) {
			menuDialog.show();

		}
	};

	/**
	 * The status button changes only when setUserStatusXLive returns true.
	 */
	private OnClickListener cmdUserStatus = new OnClickListener() {
		
		public void onClick(View v) {
			final UserStatusDialog userStatusDialog = new UserStatusDialog(Messenger.this,null);
			userStatusDialog.setOnSetUserStatusListener(new UserStatusDialog.OnSetUserStatusListener(){

				public void setUserStatus(int status) {
					try { 
						userStatusDialog.dismiss(); 
						if (commonInterface.setUserStatusXLive(status)) {
							btnStatus.setImageResource(ResourceManager.getResImgUserStatus(status));
							btnStatus.setText(ResourceManager.getStringUserStatus(status));
						} 
					} catch (RemoteException e) {
						Log.e(TAG, "cmdUserStatus", e);
						e.printStackTrace();
					}
				}
			});
			userStatusDialog.show(); 
		}
	};

	/**
	 * The extended-status icon is set before the remote call and does not depend on that call's
	 * result.
	 */
	private OnClickListener cmdXStatus = new OnClickListener() {

		public void onClick(View v) {
			XStatusDialog xStatusDialog = new XStatusDialog(Messenger.this,new XStatusDialog.OnSetXStatusListener() {
				public void setXStatus(int status, String text) {
					btnXStatus.setImageResource(ResourceManager.getImageXStatus(status,0));
					try {
						commonInterface.setAdvSatusXLive(status,text);
					} catch (RemoteException e) {
						Log.e(TAG, "cmdXStatus", e);
						e.printStackTrace();
					}
				}
			});
			xStatusDialog.show(); 
			
		}
	};

	/**
	 * Builds a picker of the contacts that have unread messages, and prunes ids whose contact no
	 * longer exists. If nothing is left, it resets the top icon to xl_1 and shows no dialog.
	 */
	private OnClickListener cmdState = new OnClickListener() {

		public void onClick(View v) {
			ListImageTextAdapter adapter = new ListImageTextAdapter(Messenger.this);

			if (Account.getNumNotReadedMsg() > 0) {
				// The bound is read again on every pass, and i-- makes the same index be read
				// again after a deletion. Example: with ids [4, 9, 7] and 9 missing, i=1 deletes
				// 9, i drops to 0 and then returns to 1, so 7 is checked next.
				for (int i = 0; i < Account.getNumNotReadedMsg(); i++) {
					Contact contact = superContactList.getContact(Account.getIdContactOfNotReadedMsg(i));
					if (contact != null) {
						adapter.addImageText(contact.getAvatar(), contact.getName());
						
					} else {
						Account.deleteIdFromListNotReadedMsg(Account.getIdContactOfNotReadedMsg(i));
						i--;
					}

				}

				if (Account.getNumNotReadedMsg() == 0) {
					btnXLiveState.setImageResource(R.drawable.xl_1);
					return;
				}
			} else {
				return;
			}
			final SelectedDialog dialog = new SelectedDialog(Messenger.this, adapter, null);
			dialog.setTitle(Messenger.this.getString(R.string.select));
			dialog.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView parent, View v,
						int position, long id) {

					// Dialog positions match unread-list indexes because the missing ids were
					// pruned before the picker was built.
					runChatWindow(Account.getIdContactOfNotReadedMsg(position));
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	};

	/**
	 * Turns a Contact into one adapter row. The status icon depends on both the service and the
	 * status. The second icon is the auth marker when authorization is needed, and the
	 * extended-status image otherwise. An empty or null custom text falls back to the status name.
	 */
	public void addContactView(int idGroup, Contact contact) {
		int status = ResourceManager.getResImgUserStatus(contact.getIdService(),contact.getStatus());
		int advStatus;
                if (contact.getAuthorizationFlag() != Utils.Authorization.NEEDAUTH)
                    advStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(),0);
                else 
                    advStatus = R.drawable.auth; 
		
		String advTextStatus;
		if (contact.getAdvTxtStatus() != null) {
			if (contact.getAdvTxtStatus().equals("")) {
				advTextStatus = ResourceManager.getStringUserStatus(contact.getStatus());
			} else {
				advTextStatus = contact.getAdvTxtStatus();
			}
		} else {
			advTextStatus = ResourceManager.getStringUserStatus(contact.getStatus());
		}

		adapter.addContactView(idGroup, contact.getId(), contact.getName(),
		contact.getUin(), contact.getAvatar(), status,
		advStatus, advTextStatus, contact.getVisibilityContact());      
		
	}
	/**
	 * Does nothing before the service connects. Otherwise it rebuilds the list according to the
	 * offline-contacts setting.
	 */
	public void fillAdapterFromContactList() {
		if (superContactList != null) {

			Log.i(TAG, "fillAdapterFromContactList");
			if (Settings.IS_SHOW_OFFLINE_CONTACTS)
				showOfflineContacts();
			else {

				hideOfflineContacts();
			}
		}
	}
       
	/**
	 * Adds the temporary group's row only when the group holds contacts, so this method never
	 * shows an empty temporary group.
	 */
	public void fillAddapterFromTemporyList() {
		SuperContactList.TemporyListGroup group = superContactList
				.getTemporyListGroup();
		if (group.getNumContact() > 0) {
			adapter.addGroupView(group.id, group.name);
			for (int j = 0; j < group.getNumContact(); j++) {
				Contact contact = group.getContact(j);
				addContactView(group.id, contact);
			}
		}
	}

	/**
	 * Rebuilds the adapter from scratch: collapse every group, clear, add each group and contact
	 * of every service's list, append the temporary group, then expand every group.
	 */
	public void showOfflineContacts() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().collapseGroup(i);
		}
		adapter.clear();
		for (int n = 0; n < superContactList.getNumContactLists(); n++) {
			ContactList contactList = superContactList.getContactList(n);
			for (int i = 0; i < contactList.getNumGroup(); i++) {
				ContactList.Group group = contactList.getGroup(i);
				String g_name = group.name;
				// With more than one service, group names get the contact list id appended, so the
				// same name in two services stays distinct. For example, group Friends in list 2
				// shows as Friends(2).
				if (Account.getNumIMServices() > 1) {
					g_name += "("+String.valueOf(contactList.getId())+")"; 
				}
				adapter.addGroupView(group.id,g_name);
				for (int j = 0; j < group.getNumContact(); j++) {
					Contact contact = group.getContact(j);
					addContactView(group.id,contact);
				}
			}
		}

		fillAddapterFromTemporyList();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	/**
	 * Same rebuild as showOfflineContacts, except that only contacts whose status is not offline
	 * get rows. Their groups are still added, so a group can appear with no children.
	 */
	public void hideOfflineContacts() {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().collapseGroup(i);
		}
		adapter.clear();

		for (int n = 0; n < superContactList.getNumContactLists(); n++) {
			ContactList contactList = superContactList.getContactList(n);
			for (int i = 0; i < contactList.getNumGroup(); i++) {
				ContactList.Group group = contactList.getGroup(i);
				String g_name = group.name;
				if (Account.getNumIMServices() > 1) {
					g_name += "("+String.valueOf(contactList.getId())+")"; 
				}
				adapter.addGroupView(group.id,g_name);
				for (int j = 0; j < group.getNumContact(); j++) {
					Contact contact = group.getContact(j);
					if (contact.getStatus() != Utils.CONTACT_OFFLINE)
						addContactView(group.id,contact);
				}
			}
		}
		fillAddapterFromTemporyList();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	
	
	/**
	 * Treats the row id as the contact id and always reports the click as handled.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		runChatWindow((int)id);		 
		return true;
	}
	
	/**
	 * Marks the contact's messages read and puts its extended-status icon back on its row. It then
	 * opens ChatWindowActivity with the contact id as both the extra and the request code, so
	 * onActivityResult can find the contact again.
	 */
	public void runChatWindow(int id) {
		try {
			// Refreshes the status-bar notification, or closes it, depending on the setting.
			if (Settings.IS_STATUS_ICON_ON) Utils.showNotifyService(this, ResourceManager.getResImgUserStatus(Account.getStatus()),
                                ResourceManager.getStringUserStatus(Account.getStatus()));
                        else Utils.closeNotify(this, Utils.XLIVE);
						
			Contact contact = superContactList.getContact(id);
			contact.setAllMessagesAsReaded();
						
			int advStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(),0);
			adapter.updateContact(contact.getId(), null, null, null,-1, advStatus, contact.getAdvTxtStatus(), null);
			
						Intent intent = new Intent(Messenger.this,
			ChatWindowActivity.class);
			intent.putExtra("Id", contact.getId());
			startActivityForResult(intent, contact.getId());
			
		} catch (Exception e) {
			Log.e(TAG, "onChildClick",e);
		}
	}

	/**
	 * The request code is the contact id set by runChatWindow or by the history view. The result
	 * code and data are only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		Log.i(TAG, "onActivityResult: resultCode-" + resultCode + " requestCode-" + requestCode);  
		setAllMessageAsReaded(requestCode);
	}
	
	/**
	 * Marks the contact read and picks the auth icon or the extended-status icon for its row. It
	 * removes the id from the unread list even when the contact no longer exists, then updates the
	 * top icon and the notification.
	 */
	public void setAllMessageAsReaded(int id)
	{
		Contact contact = superContactList.getContact(id);
		if (contact != null) {
			contact.setAllMessagesAsReaded();
			int res;
			
			if (contact.getAuthorizationFlag() == Authorization.NEEDAUTH) {
				res = R.drawable.auth;
			} else {				
				res = ResourceManager.getImageXStatus(contact.getAdvStatus(),0);				
			}			
			adapter.updateContact(contact.getId(), null, null, null,-1,res, contact.getAdvTxtStatus(), null);
			
		}

		Account.deleteIdFromListNotReadedMsg(id);
		if (Account.getNumNotReadedMsg() > 0) {	
			btnXLiveState.setImageResource(R.drawable.xlive_msg);
		} else {
			if (Settings.IS_STATUS_ICON_ON) Utils.showNotifyService(this, ResourceManager.getResImgUserStatus(Account.getStatus()),
                                ResourceManager.getStringUserStatus(Account.getStatus()));
                        else Utils.closeNotify(this, Utils.XLIVE);
			btnXLiveState.setImageResource(R.drawable.xl_1);
		}
		
		
	}
	/**
	 * The entries depend on the row. Set visibility appears only outside the temporary group,
	 * Request authorization only when the contact needs it, and Add to Contact List only inside
	 * the temporary group.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			
			int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
			// Reaches the contact through the adapter's group and child indexes. A null contact
			// only drops the authorization entry.
			Contact contact = superContactList.getContact(
					adapter.listGroups.get(group).getContact(child).id); 

			menu.setHeaderTitle("Contact menu");

			menu.add(0, MENU_DETAILS_CONTACT, 0, "Contact details");
			// 999 is the id of the temporary contact group
			if (adapter.listGroups.get(group).id != Utils.NOT_IN_LIST)
				menu.add(0, MENU_SET_VISIBILITY, 0, "Set visibility");
			if (contact != null)
				if (contact.getAuthorizationFlag() == Utils.Authorization.NEEDAUTH) {
					menu.add(0, MENU_REQUEST_AUTH, 0, "Request authorization");
				}
			menu.add(0, MENU_RENAME_CONTACT, 0, "Rename contact");
			menu.add(0, MENU_VIEW_HISTORY, 0, "View history");
			menu.add(0, MENU_CLEAR_HISTORY, 0, "Clear history");
			menu.add(0, MENU_DELETE_CONTACT, 0, "Delete contact");
			if (adapter.listGroups.get(group).id == Utils.NOT_IN_LIST)
				menu.add(0, MENU_ADD_TO_CONTACTLIST, 0, "Add to Contact List");

		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			
			menu.setHeaderTitle("Group menu");

			menu.add(0, MENU_RENAME_GROUP, 0, "Rename group");
			menu.add(0, MENU_DELETE_GROUP, 0, "Delete group");
		}
	}

	/**
	 * Both positions are unpacked first. For a group row the child position is -1, so childPos is
	 * used only in the child branch.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int groupPos = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView
				.getPackedPositionChild(info.packedPosition);
		
		// Captured as final for the rename listener, which runs after this method returns.
		final int idGroup = adapter.listGroups.get(groupPos).id;
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			final ListContactsAdapter.ContactData contactView = adapter.getContact(groupPos, childPos);
			Contact contact = superContactList.getContact(contactView.id);
			// If the row's contact no longer exists, the selection is left unhandled.
			if (contact == null)
				return false;
			final IMService service = Account.getService(contact.getIdService());
			ret = true;
			switch (item.getItemId()) {
			// Actions that change data on the service are refused with a notice while the
			// contact's service is offline. When the service is unknown, they do nothing.
			case MENU_RENAME_CONTACT:

				if (service != null) {
					if ( service.getStatus() != Utils.CONTACT_OFFLINE) { 
						(new TextEntryDialog(this, "Rename contact:",
							"Enter new name:", new TextEntryDialog.OnSetTextListener() {

								public void onSetText(String text) {
									
									renameContact(idGroup, contactView.id, text);
								}

							})).show();
					}
					else {
						Utils.notify(this, "Rename impossible because connection was lost");
					}
				}
				break;
			case MENU_DELETE_CONTACT:
				if (service != null) {
					if ( service.getStatus() != Utils.CONTACT_OFFLINE) {
								removeContact(idGroup, contactView.id);
					}
					else {
						Utils.notify(this, "Delete impossible because connection was lost");
					}
				}
				break;
			case MENU_DETAILS_CONTACT:
	
					if (service != null) {
						if (service.getStatus() != Utils.CONTACT_OFFLINE) {						
								detailsContact(contactView.id);
						} else {
							Utils.notify(this, "Impossible to get contact info because connection was lost");
						}
					}
					break;
				case MENU_REQUEST_AUTH:
					requestAuthoriz(contactView.id);
					break;
				case MENU_ADD_TO_CONTACTLIST:
					if (service != null) {
						if ( service.getStatus() != Utils.CONTACT_OFFLINE)
							addToContactFromTempory(contactView.id);
						else {
							Utils.notify(this, "Add to contact list impossible because connection was lost");
						}
					}
					break;
				// Clears only the local history; nothing is sent to the service.
				case MENU_CLEAR_HISTORY:
					contact = superContactList.getContact(contactView.id);
					contact.clearHistory();
				
					break;
				case MENU_SET_VISIBILITY:
					setVisibilityContact(contactView.id);
					break;
				// Marks the messages read and resets the row icon the same way runChatWindow does.
				// It then opens HistoryActivity with the contact id as the request code, so
				// onActivityResult marks the contact read again on return.
				case MENU_VIEW_HISTORY:
					if (contact != null) {
					contact.setAllMessagesAsReaded();
					int advStatus = ResourceManager.getImageXStatus(
							contact.getAdvStatus(),0);
					adapter.updateContact(contact.getId(), null, null, null,
							-1, advStatus, contact.getAdvTxtStatus(), null);
					
				Intent intent = new Intent(Messenger.this,
			HistoryActivity.class);
					intent.putExtra("Id", contact.getId());
					startActivityForResult(intent, contact.getId());
									}
					
					break;
				}
			}
			else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {			
			// The group's service comes from the contact in its first row, and idService stays 0
			// if that contact is unknown. A group with no rows is removed from the adapter, and
			// the item is left unhandled.
			ListContactsAdapter.ContactData contactView = adapter.getContact(groupPos, 0);
			int idService = 0;
			if (contactView != null) {
				Contact contact = superContactList.getContact(contactView.id);	
				if (contact != null) idService = contact.getIdService();
				
			} else {
				adapter.removeGroupView(groupPos);
				return false;
			}
			final IMService service = Account.getService(idService);
			ret = true;
			
			switch (item.getItemId()) {				
			case MENU_RENAME_GROUP:
				
				// The temporary group cannot be renamed. The offline check runs only after the new
				// name has been entered.
				if (idGroup != Utils.NOT_IN_LIST) {
					(new TextEntryDialog(this, "Rename group:", "Enter new name:",
							new TextEntryDialog.OnSetTextListener() {

								public void onSetText(String text) {
									if (service != null) {
										if ( service.getStatus() != Utils.CONTACT_OFFLINE)
											renameGroup(idGroup, text);
										else {
											Utils.notify(Messenger.this, "Rename impossible because connection was lost");
										}
									}
								}
					})).show();
				}
				break;
			case MENU_DELETE_GROUP:
				if (service != null) {
					if ( service.getStatus() != Utils.CONTACT_OFFLINE) {
								removeGroup(idGroup);
					} else {
						Utils.notify(this, "Delete impossible because connection was lost");
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Offers three visibility choices, and the list position 0, 1 or 2 is sent to the service
	 * unchanged as the visibility value. Picking the contact's current state just closes the
	 * dialog. Otherwise the local contact and its row are updated first, and the service
	 * afterwards.
	 */
	public void setVisibilityContact(int idContact) {

		List<String> list = new ArrayList<String>();
		final Contact contact = superContactList.getContact(idContact);
		final int idContactForSet = idContact;
		list.add(this.getString(R.string.delete_from_visible));
		list.add(this.getString(R.string.add_in_invis));
		list.add(this.getString(R.string.add_in_visible));
		// This local adapter hides the field of the same name, which is why the listener reaches
		// the row adapter as Messenger.this.adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Messenger.this,
				android.R.layout.simple_list_item_1, list);
		final SelectedDialog dialog = new SelectedDialog(this, adapter, null);
		dialog.setTitle(this.getString(R.string.select_visible));
		dialog.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_NOT_IN_LIST) {
						contact
								.setVisibilityContact(Utils.VisibleStatus.CONTACT_NOT_IN_LIST);

						Messenger.this.adapter.updateContact(idContactForSet,
								null, null, null, -1, -1, null,
								Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
					}
					else {
						dialog.dismiss();
						return;
					}
					break;
				case 1:
					if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST) {
						contact
								.setVisibilityContact(Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST);
						Messenger.this.adapter.updateContact(idContactForSet,
								null, null, null, -1, -1, null,
								Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST);
					}
					else {
						dialog.dismiss();
						return;
					}
					break;
				case 2:
					
					if (contact.getVisibilityContact() != Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST) {
						contact
								.setVisibilityContact(Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST);
						Messenger.this.adapter.updateContact(idContactForSet,
								null, null, null, -1, -1, null,
								Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST);
					}
					else {
						dialog.dismiss();
						return;
					}
					break;
				}
				try {
					commonInterface.setVisibilityContact(contact.getIdService(), contact.getName(), contact.getUin(), position);
				} catch (RemoteException e) {
					Log.e(TAG, "commonInterface.setVisibilityContact",e);
					e.printStackTrace();
				}

				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		
	
	}

	/**
	 * Updates the local list and the row first, then sends the new name to the service with the
	 * contact's service id, group id and uin.
	 */
	public void renameContact(int idGroup, int idContact, String newName) {
		Contact contact = superContactList.getContact(idContact);
		
		superContactList.renameContact(idContact, newName);
		adapter.updateContact(idContact,newName, null, null, -1, -1, null, null);
		try {
			commonInterface.renameContact(contact.getIdService(), idGroup, contact.getUin(), newName);
		} catch (RemoteException e) {
			Log.e(TAG,e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The temporary group exists only locally, so its contents are cleared without any remote
	 * call. Other groups are removed from the service by name first, and local state changes only
	 * if that call does not throw.
	 */
	public void removeGroup(int idGroup) {
		if (idGroup == Utils.NOT_IN_LIST) {
			superContactList.group.clear();
			adapter.removeGroupViewById(idGroup);
		}
		else {
			ContactList.Group group = superContactList.getGroupById(idGroup);
			// The service id is read from the group's first contact, so this branch needs at least
			// one contact in the group.
			int idService = group.getContact(0).getIdService();
			try {
				commonInterface.removeGroup(idService, group.name);
				superContactList.removeGroup(idService,idGroup);
				adapter.removeGroupViewById(idGroup);
			} catch (RemoteException e) {
				Log.e(TAG,e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same order as removeGroup: remote call first, then the local list and the row only
	 * if it succeeds. The new name is shown as a notice either way.
	 */
	public void renameGroup(int idGroup, String newName) {
		ContactList.Group group = superContactList.getGroupById(idGroup);
		try {
			int idService = group.getContact(0).getIdService();
			commonInterface.renameGroup(idService, group.name, newName);
			superContactList.renameGroup(idService,idGroup, newName);
			adapter.renameGroupView(idGroup, newName);
		} catch (RemoteException e) {
			Log.e(TAG,e.toString());
			e.printStackTrace();
		}
		Utils.notify(this,newName);
	}

	/**
	 * The contact is removed locally even if the remote call throws, unlike in the group methods.
	 */
	public void removeContact(int idGroup, int idContact) {

		Contact contact = superContactList.getContact(idContact);
		if (contact != null) {
			try {
				commonInterface.removeContact(contact.getIdService(),idGroup, contact.getUin(),
						contact.getName());
				
			} catch (RemoteException e) {
				Log.e(TAG,e.toString());
				e.printStackTrace();
			}
			superContactList.removeContact(idContact);
			adapter.removeContactView(idContact);	
		}
	}

	/**
	 * Creates the group on the service, then in that service's local list, and adds its row using
	 * the same name-suffix rule as the list rebuild. Returns the new local group, or null if the
	 * remote call threw.
	 */
	public ContactList.Group addGroup(int idService, String name) {
		ContactList.Group g = null;
		try {
			commonInterface.addGroup(idService, name);
			ContactList contactList = superContactList.getContactListById(idService);
			g = contactList.addGroup(name);	
			String g_name = g.name;
			if (Account.getNumIMServices() > 1) {
				g_name += "("+String.valueOf(contactList.getId())+")"; 
			}
			adapter.addGroupView(g.id, g_name);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			g = null;
		}
		return g;
	}
	
	/**
	 * Sends a fixed request text to the contact through its service.
	 */
	public void requestAuthoriz(int idContact) {
		Contact contact = superContactList.getContact(idContact);
		try {
			commonInterface.requestAuthoriz(contact.getIdService(),contact.getUin(), "Please authorize my request");
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		
	}

	public void contactMovieToGroup() {

	}

	/**
	 * Moves a contact from the temporary group into a real group chosen by the user. The groups
	 * offered are the service's groups, except any named Not in list, compared ignoring case.
	 */
	public void addToContactFromTempory(final int id) {
		Contact tmpcontact = superContactList.getContact(id);
		final int idService = tmpcontact.getIdService(); 
	
		List<String> list = new ArrayList<String>();

		for (int j = 0; j < superContactList.getContactListById(idService).getNumGroup(); j++) {
			String g = superContactList.getContactListById(idService).getGroup(j).name;
			if (!g.equalsIgnoreCase("Not in list")) {
				list.add(g);
			}
		}

		AddContactDialog dialogAddContactToList = new AddContactDialog(
				Messenger.this,
				AddContactDialog.TypeDialogAddContact.ADD_TO_CONTACTLIST, list,
				new AddContactDialog.OnAddContactListener() {

					public void onAddContact(String group, String name,
							String uin) {
						try {
							// The contact is read again when the dialog completes, and its uin is
							// saved before the temporary entry is removed below.
							Contact contact = superContactList.getContact(id);
							String contactUin = contact.getUin();
							adapter.removeContactView(id);
							// Removes the temporary group's row once its last contact has left.
							if (adapter.getGroupById(Utils.NOT_IN_LIST).listContact.size() 
									== 0) {
								adapter.removeGroupViewById(Utils.NOT_IN_LIST);
							}
							superContactList.removeContactFromTemporyList(id);
							ContactList.Group g = superContactList.getGroupByName(idService,group);
							// A group name from the dialog that does not exist yet is created
							// first, both on the service and locally.
							if (g == null) {
								g = addGroup(idService,group); 
								
							}
							// A new Contact with the default avatar and the AUTH flag replaces the
							// temporary one. It is built from the saved uin, not from the dialog's
							// uin argument.
							contact = superContactList.getContactListById(idService).addContact(group, name, contactUin, idService,
									getResources().getDrawable(
											R.drawable.no_avatar),Authorization.AUTH);
							addContactView(g.id, contact);
							commonInterface.addContact(idService, g.id, name,
									contactUin);
							Log.e(TAG, "addToContactList");
						} catch (Exception e) {
							Log.e(TAG, "addToContactList:onAddContact", e);
						}
					}
				});
		dialogAddContactToList.show();
		
	}

	/**
	 * Asks the user for a service and refuses if it is offline. Otherwise it offers that service's
	 * groups and adds the contact locally, then to the adapter, and last to the service.
	 */
	public void addContact() {
		SelectIMServiceDialog selectIMServiceDialog= new SelectIMServiceDialog(this	,new SelectIMServiceDialog.OnSelectProtocolListener() {	
			public void onSelectProtocol(final int idService) {
				IMService service = Account.getService(idService);
				// Passes when the service is unknown or not offline; only a known service that is
				// offline is refused.
				if (!(service == null || 
						service.getStatus() != Utils.CONTACT_OFFLINE)) {
					Utils.notify(Messenger.this,"Impossible add contact because connection was lost");
					return;
				}
				
				List<String> list = new ArrayList<String>();
				for (int j = 0; j < superContactList.getContactListById(idService).getNumGroup(); j++) {
					String g = superContactList.getContactListById(idService).getGroup(j).name;
					if (!g.equalsIgnoreCase("Not in list")) {
						list.add(g);
					}
				}

				AddContactDialog dialogAddContact = new AddContactDialog(Messenger.this,	AddContactDialog.TypeDialogAddContact.ADD_CONTACT, list,
																		new AddContactDialog.OnAddContactListener() {

					public void onAddContact(String group, String name, String uin) {
						try {
						 
							ContactList.Group g = superContactList.getGroupByName(idService,group);
							if (g == null) {
								g = addGroup(idService,group); 
							}
							Contact contact = superContactList.getContactListById(idService).addContact(
							group,name,uin,  idService,
							getResources().getDrawable(R.drawable.no_avatar),Authorization.AUTH);
							addContactView(g.id, contact);
							commonInterface.addContact(idService, g.id, name,uin);
							
						} catch (Exception e) {
							Log.e(TAG, "onAddContact",e);
						}
							
						}
				});
				dialogAddContact.show();
			}
		});
		selectIMServiceDialog.show(); 
	
	

	}

	/**
	 * Only sends the request. Nothing is shown here; contact info is displayed by handlerUpdate's
	 * type 203 branch.
	 */
	public void detailsContact(int id) {

		Contact contact = superContactList.getContact(id);
		try {
			commonInterface.getContactInfo(contact.getIdService(), contact.getUin());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the list out of the returned map under the key SuperContactList. Returns null if the
	 * binder call throws, and fillAdapterFromContactList then skips the fill.
	 */
	@SuppressWarnings("unchecked")
	public SuperContactList getSuperContactListFromCommon() {
		SuperContactList superContactList = null;
		try {
			HashMap<String, Object> map = (HashMap) commonInterface
					.getSuperContactList();

			superContactList = (SuperContactList) map.get("SuperContactList");
		} catch (RemoteException e) {
			Log.e(TAG,"getContactListFromCommon", e);
			e.printStackTrace();
		}
		return superContactList;
	}

	/**
	 * Applies one per-contact update type to that contact's row. Types with no branch, and 206 and
	 * 207, change nothing here.
	 */
	public void updateContactView(int idContact, int type) {

		Contact contact = superContactList.getContact(idContact);

		// Type 212 puts the message icon and a fixed notice text on the row, and switches the top
		// icon to the unread indicator.
		if (type == 212) {
			adapter.updateContact(contact.getId(), null, null, null, -1, R.drawable.msg_icq, 
					"У вас новое сообщение", null);
			
			btnXLiveState.setImageResource(R.drawable.xlive_msg);
		} else if (type == 201) {
			// Type 201 for an offline contact removes the row when offline contacts are hidden.
			// Otherwise it changes the status icon, and also sets the status name as text when the
			// contact has no custom text.
			if (contact.getStatus() == Utils.CONTACT_OFFLINE) {
				if (Settings.IS_SHOW_OFFLINE_CONTACTS == false) {
					adapter.removeContactView(contact.getId());
				} else {
					int resImgStatus = ResourceManager.getResImgUserStatus(contact.getIdService(),
							contact.getStatus());
					String advTextStatus = ResourceManager.getStringUserStatus(contact.getStatus());

					if (contact.getAdvTxtStatus() != null) {
						if (contact.getAdvTxtStatus().equals(""))
							adapter.updateContact(contact.getId(), null,
									null, null, resImgStatus,
									-1, advTextStatus, null);
						else {
							adapter.updateContact(contact.getId(), null,
									null, null, resImgStatus,
									-1, null, null);
						}
					} else {
						adapter.updateContact(contact.getId(), null,
								null, null, resImgStatus, -1,
								advTextStatus, null);
					}

				}
			} else {
				int resImgStatus = ResourceManager.getResImgUserStatus(contact.getIdService(),
						contact.getStatus());

				int advStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(),0);
				String advTextStatus;

				if (contact.getAdvTxtStatus() != null) {
					if (contact.getAdvTxtStatus().equals(""))
						advTextStatus = ResourceManager
								.getStringUserStatus(contact.getStatus());
					else {
						advTextStatus = contact.getAdvTxtStatus();

					}
				} else {
					advTextStatus = ResourceManager
							.getStringUserStatus(contact.getStatus());
				}
				// A contact that comes online may have no row yet, for example when offline
				// contacts are hidden, so it is added to its group instead of updated.
				if ((adapter.getContactData(contact.getId())) == null) {
													
					 
						int idGroup = superContactList.getGroupOfContact(contact.getId()).id;
						adapter.addContactView(idGroup, contact.getId(),
								contact.getName(), contact.getUin(),
								contact.getAvatar(), resImgStatus,
								advStatus, advTextStatus, contact.getVisibilityContact());
					
				} else {
					adapter
							.updateContact(contact.getId(), null, null, null,
									resImgStatus, -1, advTextStatus, null);
				}
			}
		} else if (type == 202) {
			// Type 202 is skipped while the last message is unread, so the message icon set by
			// type 212 stays until the messages are marked read.
			Message msg = contact.getLastMessage();
			if (msg != null) {
				if (msg.status == Utils.StatusMessage.NOT_READED) return;
			}
			int advStatus;
			if (contact.getAuthorizationFlag() == Authorization.NEEDAUTH) {
				advStatus = R.drawable.auth;
			} else {
		
				advStatus = ResourceManager.getImageXStatus(contact.getAdvStatus(),0);
			} 
			String advTextStatus = contact.getAdvTxtStatus();
			// Only empty text falls back to the status name; null is passed on unchanged.
			if (advTextStatus != null && advTextStatus.equals("")) {
				advTextStatus = ResourceManager
						.getStringUserStatus(contact.getStatus());
			}			
			adapter.updateContact(contact.getId(), null, null, null, -1,
					advStatus, advTextStatus, null);
			
		} else if (type == 205) {

			// Type 205 shows a notice and restores the extended-status icon in place of the auth
			// marker.
			Utils.notify(this, "You are authorized!");
			int advStatus = ResourceManager
					.getImageXStatus(contact.getAdvStatus(),0);
			adapter.updateContact(contact.getId(), null, null, null, -1,
					advStatus, contact.getAdvTxtStatus(), null);
		} else if (type == 214) {
			
			// Type 214 refreshes only the avatar.
			adapter.updateContact(contact.getId(), null, null, contact
					.getAvatar(), -1, -1, null, null);
		} else if (type == 120) {
			// Types 120 and 121 change only the status icon: 120 sets the fixed s4 image, and 121
			// sets the icon for the contact's actual status.
			adapter.updateContact(contact.getId(), null, null, null, R.drawable.s4,
					-1, null, null);
		} else if (type == 121) {
			int resImgStatus = ResourceManager.getResImgUserStatus(contact.getIdService(),
					contact.getStatus());
			adapter.updateContact(contact.getId(), null, null, null,
					resImgStatus, -1, null, null);
		} else if (type == 203) {
				// Shows the ContactInfo stored on the contact.
				Log.i(TAG, "UpdateView -TYPE_CONTACT_INFO ");
				(new ContactInfoDialog(this,contact.getContactInfo())).show();
					
		} else if (type != 207 && type != 206) {
			// Type 215 puts the auth marker on the row.
			if (type == 215) {
				adapter.updateContact(contact.getId(), null, null, null, -1,
						R.drawable.auth, contact.getAdvTxtStatus(), null);
			} else if (type == 204) { 
				Log.i(TAG, "updateContactView:TYPE_NEW_CONTACT");
				int resImgStatus = ResourceManager.getResImgUserStatus(contact.getIdService(),
						contact.getStatus());
				int advStatus = ResourceManager.getImageXStatus(contact
						.getAdvStatus(),0);			
				
				// Type 204 adds the contact as a row in the temporary group, with id
				// Utils.NOT_IN_LIST, not in one of the regular groups.
				adapter.addContactView(Utils.NOT_IN_LIST,
						contact.getId(), contact.getName(), contact.getUin(),
						contact.getAvatar(), resImgStatus, advStatus, contact
								.getAdvTxtStatus(), contact.getVisibilityContact());
			}
		}

	}
}
