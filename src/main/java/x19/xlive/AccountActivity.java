/*
 * Runs the account screen: one row per loaded protocol service with its avatar, uin and status, a
 * global status button, and menus for settings and per-service actions. onResume clears the rows
 * and binds to CommonInterfaceService. When the binding connects, rows are filled from Account's
 * static service list and a callback is registered. The remote callback posts each update to
 * handlerUpdate, which calls processServiceMessage on the main thread to change the status button,
 * the progress dialog or the authorization prompts. onPause unregisters the callback, unbinds and
 * finishes the activity.
 */
package x19.xlive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import x19.xlive.gui.ImageTextButton;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.gui.adapters.ListProtocolsAdapter;
import x19.xlive.messenger.CommonInterface;
import x19.xlive.messenger.CommonInterfaceService;
import x19.xlive.messenger.IRemoteServiceCallback;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.dialogs.AboutDialog;
import x19.xlive.messenger.dialogs.AddServiceDialog;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog;
import x19.xlive.messenger.dialogs.UserStatusDialog;
import x19.xlive.messenger.dialogs.XStatusDialog;
import x19.xlive.messenger.dialogs.YesCancelDialog;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.SettingsActivity;

public class AccountActivity extends Activity {
	private static final String TAG = "AccountActivity";
	
	ProgressDialog progressDialog;
	SelectedDialog menuDialog;
	
	/**
	 * The last status the remote side accepted, set by both status dialogs after a successful
	 * call.
	 */
	int curStatus;
	
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; onPause checks it for null
	 * before unregistering the callback.
	 */
	CommonInterface commonInterface = null;
	
	ListProtocolsAdapter adapter;
	ListView list;
	
	/**
	 * Tracks whether MENU has the menu dialog open. The item handler and the dismiss listener both
	 * reset it, so the next MENU press opens the menu again.
	 */
	private boolean isShowMenu = false;
	
	/**
	 * The clicked position doubles as the index into Account's service vector, because
	 * onServiceConnected adds rows in vector order. The handlers below look the service up again
	 * by that position when they run.
	 */
	private AdapterView.OnItemClickListener cmdClickProtocol = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final IMService service = Account.getServiceAt(position);
			
			ListImageTextAdapter adapter = new ListImageTextAdapter(AccountActivity.this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
			
			// The order of these rows fixes the positionMenu values the switch below handles: 0
			// status, 1 xTraz, 2 private status, 3 password, 4 delete.
			adapter.addImageText(ResourceManager.getResImgUserStatus(service.getType(), service.getStatus()), "Set status");
			adapter.addImageText(ResourceManager.getImageXStatus(service.getAdvStatus(), 0), "Set xTraz status");
			adapter.addImageText(R.drawable.xl_invisible, getString(R.string.private_status));
			adapter.addImageText(R.drawable.psw, "Change password");
			adapter.addImageText(R.drawable.delete, "Delete service");
			
			final SelectedDialog dialog = new SelectedDialog(AccountActivity.this, adapter, null);
			dialog.setTitle("Menu");
			
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int positionMenu, long id) {
					switch (positionMenu) {
						//Set status
						case 0:
							UserStatusDialog dialogStatus = new UserStatusDialog(AccountActivity.this, new UserStatusDialog.OnSetUserStatusListener() {
								@Override
								public void setUserStatus(int status_user) {
									try {
										IMService service = Account.getServiceAt(position);
										// The local service and its row change only when the
										// remote call returns true, so a refused status leaves the
										// screen as it was.
										if (commonInterface.setUserStatus(service.getId(), status_user)) {
											service.setStatus(status_user);
											curStatus = status_user;
											AccountActivity.this.adapter.updateStatus(position, ResourceManager.getResImgUserStatus(service.getType(), status_user), ResourceManager.getStringUserStatus(AccountActivity.this, status_user));
										}
									} catch (RemoteException e) {
										Log.e(TAG, "cmdSetStatus:", e);
										e.printStackTrace();
									}
								}
							});
							dialogStatus.show();
							break;
						case 1: {
							final IMService service = Account.getServiceAt(position);
							XStatusDialog dialogXStatus = new XStatusDialog(AccountActivity.this, service.getAdvStatus(), service.getAdvTextStatus(), new XStatusDialog.OnSetXStatusListener() {
								@Override
								public void setXStatus(int status, String advtextstatus) {
									try {
										// The local xTraz status is set before the remote call and
										// stays set even if that call throws.
										service.setAdvStatus(status, advtextstatus);
										commonInterface.setAdvSatus(service.getId(), status, advtextstatus);
									} catch (RemoteException e) {
										Log.e(TAG, "cmdXStatus", e);
										e.printStackTrace();
									}
								}
							});
							dialogXStatus.show();
							break;
						}
						//Private status
						case 2:
							showPrivateStatusDialog(service);
							break;
						//Change password
						case 3:
							TextEntryDialog dialogPassw = new TextEntryDialog(
									AccountActivity.this, "Change password:", "Enter new password:",
									new TextEntryDialog.OnSetTextListener() {
								@Override
								public void onSetText(String text) {
									IMService service = Account.getServiceAt(position);
									service.setPassword(text);
									// Nick and avatar go as null, so only the password is given a
									// new value for this service id.
									Account.updateIMService(service.getId(), null, text, null);
								}
							});
							dialogPassw.show();
							break;
						//Delete service
						case 4:
							// The row is removed before the remote calls, so it disappears even if
							// they throw. The service is first set offline, then deleted by its
							// id.
							AccountActivity.this.adapter.removeItem(position);
							try {
								IMService service = Account.getServiceAt(position);
								commonInterface.setUserStatus(service.getId(), Utils.CONTACT_OFFLINE);
								commonInterface.deleteIMService(service.getId());
							} catch (RemoteException e) {
								Log.e(TAG, "delete service", e);
								e.printStackTrace();
							}
							break;
					}
					// Runs after every item, so the menu closes even while the dialog it opened
					// stays on screen.
					dialog.dismiss();
				}
			});
			
			dialog.show();
			
			Log.i(TAG, "cmdClickProtocol");
		}
    };
	
	private View.OnClickListener cmdAddProtocol = new View.OnClickListener() {
		public void onClick(View v) {
			AddServiceDialog addServicetDialog = new AddServiceDialog(AccountActivity.this, 
					new AddServiceDialog.OnAddServiceListener() {
				@Override
				public void onAddService(String uin, String password) {
					// addIMService shows a placeholder row at once and then asks the bound service
					// to add the account.
					addIMService(uin, password);
				}
			});
			addServicetDialog.show();
		}
    };
    
    private View.OnClickListener cmdSetStatus = new View.OnClickListener() {
		public void onClick(View v) {
			UserStatusDialog dialog = new UserStatusDialog(AccountActivity.this, 
					new UserStatusDialog.OnSetUserStatusListener() {
				@Override
				public void setUserStatus(int userStatus) {
					try {
						// On success the global button and every row show the new status, with
						// each row's icon picked by that service's own protocol type.
						if (commonInterface.setUserStatusXLive(userStatus)) {
							curStatus = userStatus;
							btnStatus.setImageResource(ResourceManager.getResImgUserStatus(userStatus));
							btnStatus.setText(ResourceManager.getStringUserStatus(AccountActivity.this, userStatus));
							for (int i = 0; i < Account.getNumIMServices(); i++) {
								IMService service = Account.getServiceAt(i);
								adapter.updateStatus(i, 
										ResourceManager.getResImgUserStatus(service.getType(), userStatus), 
										ResourceManager.getStringUserStatus(AccountActivity.this, userStatus));
							}
						}
					} catch (RemoteException e) {
						Log.e(TAG, "cmdSetStatus:", e);
						e.printStackTrace();
					}
				}
			});
			dialog.show();
			
			Log.i(TAG, "cmdSetStatus");
		}
    };
    
    private View.OnClickListener cmdConactList = new View.OnClickListener() {
		public void onClick(View v) {
			// Only finishes this activity; onPause then unregisters the callback and unbinds.
			finish();
		}
    };
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Rows are added here, once the binding is up, because onResume cleared the adapter.
        	// Each bind rebuilds the list from Account's vector in vector order, keeping row
        	// positions equal to service indexes.
        	commonInterface = CommonInterface.Stub.asInterface(service);
			for (int i = 0; i < Account.getNumIMServices(); i++) {
				final IMService imService = Account.getServiceAt(i);
				adapter.addItem(imService.getAvatar(), 
						imService.getUin(), 
						ResourceManager.getStringUserStatus(AccountActivity.this, imService.getStatus()), 
						ResourceManager.getResImgUserStatus(imService.getType(), imService.getStatus())
				);
			}
            try {
            	Log.d(TAG, "registerCallback");
            	// Registered only after the interface exists; onPause undoes this before
            	// unbinding.
            	commonInterface.registerCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, e.toString());
			}
        }

        public void onServiceDisconnected(ComponentName className) {
        	// Command handlers that call commonInterface after this point meet a null reference.
        	commonInterface = null;
        }
    };
    
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        
        // The theme and the no-title feature are applied before setContentView, which Android
        // requires for requestWindowFeature.
        Utils.setTheme(AccountActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.main);
        
        adapter = new ListProtocolsAdapter(this);
        list = (ListView) findViewById(R.id.listProtocols);
        list.setAdapter(adapter);
        list.setOnItemClickListener(cmdClickProtocol);
        
        setupGUI();
        
        Log.d(TAG, "onCreate");
    }
    
    public void onResume() {
		super.onResume();
		
		// Cleared because onServiceConnected adds every service again on each bind; without this
		// the rows would repeat.
		adapter.clear();
		
		bindToService();
		
        // Shows Account's stored status until service callbacks arrive and replace it.
        btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Account.getStatus()));
		btnStatus.setText(ResourceManager.getStringUserStatus(this, Account.getStatus()));
		
        Log.d(TAG, "onResume");
    }
    
    public void onPause() {
		super.onPause();
		
		 try {
        	Log.d(TAG, "unregisterCallback");
        	if (commonInterface != null)
        		commonInterface.unregisterCallback(mCallback);
		} catch (RemoteException e) {
			Log.e(TAG, "onDestry", e);
			e.printStackTrace();
		}
        unbindService();
        
		// The activity finishes whenever it leaves the foreground, so each visit starts again from
		// onCreate.
		finish();
		
		 Log.d(TAG, "onPause");
    }
    
    public void onDestroy() {
		super.onDestroy();
		// A connection may still be in progress when this screen closes.
		if (progressDialog != null)
			progressDialog.dismiss();
        Log.i(TAG, "onDestroy");
    }
    
    public void setupGUI() {
		Button btnContactList = (Button) findViewById(R.id.btnContactList);
		btnContactList.setOnClickListener(cmdConactList);
		
    	Button btnAddProtocol = (Button) findViewById(R.id.btnAddProtocol);
        btnAddProtocol.setOnClickListener(cmdAddProtocol);
        
		btnStatus = (ImageTextButton) findViewById(R.id.btnStatus);
		btnStatus.setOnClickListener(cmdSetStatus);
		
		// onResume sets the button the same way, so it is refreshed on every return to the screen.
		btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Account.getStatus()));
		btnStatus.setText(ResourceManager.getStringUserStatus(this, Account.getStatus()));
    }
    
    ImageTextButton btnStatus;
    
    /**
     * The MENU key toggles the menu dialog. super always runs and its answer is returned, so other
     * keys, Back among them, keep their default behavior.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// Each press flips the flag; the second press dismisses and forgets the dialog
				// that showMenuDialog stored.
				isShowMenu = !isShowMenu;
				if (isShowMenu)
					showMenuDialog();
				else {
					menuDialog.dismiss();
					menuDialog = null;
				}
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    void showMenuDialog() {
    	ListImageTextAdapter adapter = new ListImageTextAdapter(this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
    	
    	adapter.addImageText(R.drawable.stng, getString(R.string.settings));
    	adapter.addImageText(R.drawable.about, getString(R.string.about));
    	
    	menuDialog = new SelectedDialog(this, adapter, null);
    	menuDialog.setTitle("Menu");
    	
    	menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position) {
					//Settings
					case 0:
						Intent intent = new Intent(AccountActivity.this, SettingsActivity.class);
		            	startActivity(intent);
						break;
					case 1:
						AboutDialog aboutDialog = new AboutDialog(AccountActivity.this);
						aboutDialog.show();
						break;
				}
				// Reset here as well as in the dismiss listener, so the flag is false before the
				// next MENU press can read it.
				isShowMenu = false;
				menuDialog.dismiss();
			}
		});
    	
    	// Covers any dismissal the item handler does not make, so the flag cannot stay true and
    	// make the next MENU press try to dismiss instead of open.
    	menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowMenu = false;
			}
		});
    	
    	menuDialog.show();
    }

    public void bindToService() {
		try {
			Intent service = new Intent(this, CommonInterfaceService.class);
			// BIND_AUTO_CREATE creates the service if it is not running. The connection callback
			// arrives later, so code right after this call cannot rely on commonInterface.
			bindService(service, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.e(TAG, "bind failed with " + e.toString());
		}
	}
	
	public void unbindService() {
		// Calls Activity.unbindService with the connection; this no-argument method of the same
		// name only wraps it.
		unbindService(mConnection);
		Log.i(TAG, "unbindService");
	}
	
	public void addIMService(String uin, String password) {
		// A placeholder row with the default avatar, "Offline" and the icq_0 icon appears before
		// the remote add and stays even if that call throws.
		adapter.addItem(getResources().getDrawable(R.drawable.no_avatar), 
				uin, "Offline", R.drawable.icq_0);
		
		try {
			commonInterface.addIMService(uin, password);
		} catch (RemoteException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Accept and decline both send replyAuthoriz with the service id and uin, differing only in
	 * the boolean, then close the dialog.
	 */
	public void ShowDialogRequestAuthoriz(final String uin, final int idService, String body) {
    	final YesCancelDialog dialog = new YesCancelDialog(this, "Request authorization - " + uin, body);
    	dialog.setPositiveButton("Accept", 	
    		new View.OnClickListener() {
				public void onClick(View v) {
					try {
						commonInterface.replyAuthoriz(idService, uin, true);
					} catch (RemoteException e) {
						Log.e(TAG, "handlerUpdate", e);
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
    	dialog.setNegativeButton("Deciline", 
			new View.OnClickListener() {
				public void onClick(View v) {
					try {
						commonInterface.replyAuthoriz(idService, uin, false);
					} catch (RemoteException e) {
						Log.e(TAG, "handlerUpdate", e);
						e.printStackTrace();
					}
					dialog.dismiss();
				}
		}); 
    	dialog.show();
	}
	
	void showPrivateStatusDialog(final IMService service) {
		ListImageTextAdapter adapter = new ListImageTextAdapter(this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
		// The current private status gets the filled point icon and the others the empty one; row
		// order matches switch cases 0 to 4 below.
		int status = service.getPrivateStatus();
    	adapter.addImageText(status == Utils.VISIBLE_FOR_ALL ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_for_all));
    	adapter.addImageText(status == Utils.VISIBLE_ONLY_VIS_LIST ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_only_vis_list));
    	adapter.addImageText(status == Utils.VISIBLE_EXCEPT_INVIS_LIST ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_except_invis_list));
    	adapter.addImageText(status == Utils.VISIBLE_FOR_CONTACTLIST ? R.drawable.point : R.drawable.point_0, getString(R.string.visible_for_contact_list));
    	adapter.addImageText(status == Utils.INVIS_FOR_ALL ? R.drawable.point : R.drawable.point_0, getString(R.string.invisible_for_all));
    	
    	final SelectedDialog privateDialog = new SelectedDialog(this, adapter, null);
    	privateDialog.setTitle(getString(R.string.private_status));
    	privateDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the local service object is updated here; no remote call is made.
				switch (position) {
					case 0:
						service.setPrivateStatus(Utils.VISIBLE_FOR_ALL);
						break;
					case 1:
						service.setPrivateStatus(Utils.VISIBLE_ONLY_VIS_LIST);
						break;
					case 2:
						service.setPrivateStatus(Utils.VISIBLE_EXCEPT_INVIS_LIST);
						break;
					case 3:
						service.setPrivateStatus(Utils.VISIBLE_FOR_CONTACTLIST);
						break;
					case 4:
						service.setPrivateStatus(Utils.INVIS_FOR_ALL);
						break;
				}
				privateDialog.dismiss();
			}
		});
    	privateDialog.show();
	}
    
    /**
     * action is one of IMService's ACTION_ constants. When obj is read, it is cast to a HashMap of
     * strings and read by the keys "message", "uin" and "reason".
     */
    public void processServiceMessage(int idService, int action, String arg, Object obj) {
		if (Utils.DEBUG)
			Log.d(TAG, "processServiceMessage action - " + action);
		
		switch (action) {
			case IMService.ACTION_BEGIN_CONNECT:
				Log.d(TAG, "ACTION_BEGIN_CONNECT");
				
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_ONLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(this, 122));
				
				// An existing dialog is reused, so repeated begin-connect messages show a single
				// dialog.
				if (progressDialog == null)
					progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.caption_conntecting));
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				
				break;
			case IMService.ACTION_END_CONNECT: {
				Log.d(TAG, "ACTION_END_CONNECT");
				
				IMService serv = Account.getService(idService);
				
				// An id with no loaded service leaves the button and the progress dialog
				// unchanged.
				if (serv != null) {
					btnStatus.setImageResource(ResourceManager.getResImgUserStatus(serv.getStatus()));
					btnStatus.setText(ResourceManager.getStringUserStatus(AccountActivity.this, serv.getStatus()));
					
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				break;
			}
			case IMService.ACTION_DISCONNECT:
				Log.d(TAG, "ACTION_DISCONNECT");
				
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_OFFLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(AccountActivity.this, Utils.CONTACT_OFFLINE));
				
				break;
			case IMService.ACTION_CUR_STATE_CONNECT:
			{
				Log.d(TAG, "ACTION_CUR_STATE_CONNECT");
				
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_ONLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(AccountActivity.this, 122));
				
				// Progress text changes only while a connect dialog exists, and obj must then
				// carry a "message" key.
				if (progressDialog != null) {
					HashMap<String, String> map = (HashMap<String, String>)obj;
					final String msg = map.get("message");
					progressDialog.setMessage(msg);
					progressDialog.show();
				}
				
				break;
			}
			case IMService.ACTION_ERROR_CONNECT:
			{
				Log.d(TAG, "ACTION_ERROR_CONNECT");
				
				btnStatus.setImageResource(ResourceManager.getResImgUserStatus(Utils.CONTACT_OFFLINE));
				btnStatus.setText(ResourceManager.getStringUserStatus(AccountActivity.this, Utils.CONTACT_OFFLINE));
				// Only the row whose service id matches is set offline; the global button already
				// shows offline.
				for (int i = 0; i < Account.getNumIMServices(); i++)
					if (Account.getServiceAt(i).getId() == idService)
						adapter.updateStatus(i, ResourceManager.getResImgUserStatus(Account.getServiceAt(i).getType(), Utils.CONTACT_OFFLINE), ResourceManager.getStringUserStatus(this, Utils.CONTACT_OFFLINE));
				
				// The error text is shown only when a progress dialog was open. The dialog is
				// dropped so the next begin-connect builds a new one.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
					
					HashMap<String, String> map = (HashMap<String, String>)obj;
					final String msg = map.get("message");
					
					Utils.notify(AccountActivity.this, msg);
				}
				
				break;
			}
			case IMService.ACTION_AUTH_REQUEST:
			{
				// The map must hold "uin" and "reason"; arg arrives as "" from handlerUpdate, so
				// the log line ends after the dash.
				HashMap<String, String> map = (HashMap<String, String>)obj;
				final String uin = map.get("uin");
				final String body = map.get("reason");
				ShowDialogRequestAuthoriz(uin, idService, body);
				Log.d(TAG, "Request authorization - " + arg);
				break;
			}
		}
	}
    
    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handlerUpdate = new Handler() {
		public void handleMessage(Message msg) {
			if (Utils.DEBUG)
				Log.d(TAG, "handleMessage type - " + msg.arg1 + " action - " + msg.arg2);
			
			// The message carries the callback's values: what is the service id, arg1 the message
			// type, arg2 the action and obj the map.
			if (msg.arg1 == IMService.TYPE_SERVICE_MESSAGE)
				processServiceMessage(msg.what, msg.arg2, "", msg.obj);
			else
				super.handleMessage(msg);
		}
	};
	
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		// Only posts the values to handlerUpdate, so the view changes happen on the main thread
		// rather than the thread that delivers the callback.
		public void update(int idService, int type, int action, Map obj) throws RemoteException {
			handlerUpdate.sendMessage(handlerUpdate.obtainMessage(idService, type, action, obj));
		}
    };
}
