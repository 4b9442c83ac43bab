/*
 * Settings screen for the messenger, split into four tabs: general, UI, notify and design.
 * onCreate fills each widget from the static fields of Settings, Resources and Utils, and attaches
 * listeners that write changes straight back into those fields. File pickers for the background
 * image and the three message sounds return through onActivityResult, matched by request codes 1
 * to 4. saveSettings then writes the values to two preference stores, updates ColorScheme and
 * returns to Messenger. The theme picker and the reset button also end there.
 */
package x19.xlive.messenger.settings;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import x19.xlive.Account;
import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Resources;
import x19.xlive.messenger.Traffic;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.dialogs.ColorDialog;
import x19.xlive.messenger.dialogs.ColorDialog.OnSetColorListener;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog;
import x19.xlive.messenger.dialogs.TextEntryDialog.OnSetTextListener;

/**
 * A TabActivity, so the four tab pages are inner layouts of one content view, and getTabHost
 * switches between them.
 */
public class SettingsActivity extends TabActivity{
	
	/**
	 * Each checkbox mirrors one static boolean. Its listener changes that flag in memory as soon
	 * as it is toggled, but the flag reaches storage only when saveSettings runs.
	 */
	private CheckBox checkSaveMode;
	private CheckBox checkReconnect;
	private CheckBox checkCP1251;
	private CheckBox checkDebug;
	private CheckBox checkCompactModeContacts;
	private CheckBox checkCompactModeChat;
	private CheckBox checkSorted;
	private CheckBox checkShowGroups;
	private CheckBox checkLoadAvatar;
	private CheckBox checkOfflineContacts;
	private CheckBox checkBtnBack;
	private CheckBox checkBtnSmile;
	private CheckBox checkBtnSend;
	private CheckBox checkVibro;
	private CheckBox checkSound;
	private CheckBox checkStatusIcon;
	private CheckBox checkNotify;
	private CheckBox checkBackground;
	private SeekBar volumeSound;
	
	/**
	 * Package-private. saveSettings parses these two fields rather than a listener, so the text in
	 * them when saving decides the stored server and port.
	 */
	EditText editServer;
	EditText editPort;
	/**
	 * Read back by saveSettings as an integer. Text that does not parse leaves
	 * Settings.NUM_MSG_FROM_HISTORY unchanged.
	 */
	private EditText editNumMessages;
	
	private Button btnCancel;
	private Button btnSave;
	private Button btnDefault;
	private Button btnTheme;
	private Button btnColorText;
	private Button btnColorBackground;
	private Button btnColorIncome;
	private Button btnColorOutcome;
	private Button btnColorGroup;
	private Button btnColorGroupName;
	private Button btnBackround;
	private Button btnIncMsg;
	private Button btnOutMsg;
	private Button btnServiceMsg;
	private Button btnSendLog;
	private Button btnClearXLive;
		
	private EditText editFontSize;
	
	/**
	 * Set once in onCreate from Traffic's session counters. They do not update while the screen
	 * stays open.
	 */
	private TextView inTraffic;
	private TextView outTraffic;
	
	/**
	 * Kept so the sound dialogs' inner listeners can load strings through
	 * SettingsActivity.this.context.
	 */
	Context context;
	
	/**
	 * Opens a list of three themes. Picking one sets the theme style together with a matching
	 * background and text colour, then saves at once.
	 */
	private OnClickListener cmdSetTheme = new OnClickListener(){		
		public void onClick(View v) {
			ListImageTextAdapter adapter = new ListImageTextAdapter(SettingsActivity.this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
			adapter.addImageText(R.drawable.android, SettingsActivity.this.getString(R.string.light_theme));
			adapter.addImageText(R.drawable.android, SettingsActivity.this.getString(R.string.standart_theme));
			adapter.addImageText(R.drawable.xl_1, "X19Soft");
			
			final SelectedDialog themeDialog = new SelectedDialog(SettingsActivity.this, adapter, null); 
			
			themeDialog.setTitle(getString(R.string.select));
			themeDialog.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent,
							View v, int position, long id) {
					
					// Positions follow the order of the addImageText calls above. Position 0 is
					// the light theme; 1 and 2 share the same background and text colours and
					// differ only in style. Any other position changes nothing, but the settings
					// are still saved.
					switch (position) {
					case 0:
						Settings.CURRENT_THEME = R.style.AndroidLight;
						Settings.BACKGROUND_COLOR = -1;
						Settings.TEXT_COLOR = -13487566;
						break;
					case 1:
						Settings.CURRENT_THEME = R.style.Standart;
						Settings.BACKGROUND_COLOR = -15198184;
						Settings.TEXT_COLOR = -1;
						break;
					case 2:
						Settings.CURRENT_THEME = R.style.X19soft;
						Settings.BACKGROUND_COLOR = -15198184;
						Settings.TEXT_COLOR = -1;
						break;
					default:
						break;
					}
					
					// saveSettings ends by starting Messenger and finishing this activity, so
					// choosing a theme also closes the settings screen. The dismiss that follows
					// still runs in the same call.
					saveSettings();
					themeDialog.dismiss();
				}
			});		
			themeDialog.show();
		 }
	};	
	
	/**
	 * Opens the system chooser for any image type. Request code 1 tells onActivityResult to treat
	 * the result as a background image.
	 */
	private OnClickListener cmdSetBackround = new OnClickListener(){
		public void onClick(View v) {
			 Intent intent = new Intent();
			 intent.setType("image/*");
			 intent.setAction(Intent.ACTION_GET_CONTENT);
			 startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
		 }
	};
	
	/**
	 * Lets the user pick a background colour starting from the current one. The chosen colour
	 * tints this button, is stored in Settings.BACKGROUND_COLOR and is shown on the window right
	 * away.
	 */
	private OnClickListener cmdSetColorBackround = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.BACKGROUND_COLOR, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorBackground.setBackgroundColor(color);
					Settings.BACKGROUND_COLOR = color;

					// A one-element pixel array becomes a 1×1 ARGB_8888 bitmap. Wrapped in a
					// BitmapDrawable, it fills the whole window with that single colour, so the
					// user sees the colour before saving.
					int[] b = {Settings.BACKGROUND_COLOR};
					
					BitmapDrawable dr = new BitmapDrawable(Bitmap.createBitmap(b, 1, 1, Config.ARGB_8888));
					getWindow().setBackgroundDrawable(dr);
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * The text colour only tints its preview button here. It is applied elsewhere after
	 * saveSettings copies it into ColorScheme slots 8 and 9.
	 */
	private OnClickListener cmdSetColorText = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.TEXT_COLOR, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorText.setBackgroundColor(color);
					Settings.TEXT_COLOR = color;
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * This listener and the next three follow one pattern: open ColorDialog at the current value,
	 * then on a pick tint the preview button and overwrite one static colour. Nothing is persisted
	 * until saveSettings.
	 */
	private OnClickListener cmdSetColorOutcomeMsg = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.BACKGROUND_OUTCOME_MSG, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorOutcome.setBackgroundColor(color);
					Settings.BACKGROUND_OUTCOME_MSG = color;
				}
			});
			dialog.show();
		 }	
	};
	
	private OnClickListener cmdSetColorIncomeMsg = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.BACKGROUND_INCOME_MSG, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorIncome.setBackgroundColor(color);
					Settings.BACKGROUND_INCOME_MSG = color;
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * Group background colour. saveSettings copies it into ColorScheme slot 3.
	 */
	private OnClickListener cmdSetColorGroup = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.BACKGROUND_GROUP, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorGroup.setBackgroundColor(color);
					Settings.BACKGROUND_GROUP = color;
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * Group name colour. saveSettings copies it into ColorScheme slot 4.
	 */
	private OnClickListener cmdSetColorGroupName = new OnClickListener(){
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog(SettingsActivity.this, Settings.COLOR_GROUP_NAME, new OnSetColorListener() {				
				public void setColor(int color) {
					btnColorGroupName.setBackgroundColor(color);
					Settings.COLOR_GROUP_NAME = color;
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * Asks the user for a problem description, then passes the text to collectAndSendLog. The
	 * button is visible only while Utils.DEBUG is true.
	 */
	private OnClickListener cmdSendLog = new OnClickListener(){
		public void onClick(View v) {
			TextEntryDialog dialog = new TextEntryDialog(SettingsActivity.this, getString(R.string.problem_description), getString(R.string.describe_problem), new OnSetTextListener() {
				public void onSetText(String text) {
					collectAndSendLog(text);
				}
			});
			dialog.show();
		 }	
	};
	
	/**
	 * Goes offline and refreshes the status notification, disconnects every IM service, deletes
	 * the four local databases and empties the service list, then returns to Messenger. Settings
	 * changes not yet saved stay in memory only.
	 */
	private OnClickListener cmdClearXLive = new OnClickListener(){
		public void onClick(View v) {
			Account.setStatus(Utils.CONTACT_OFFLINE);
			Utils.showNotifyServiceImg(SettingsActivity.this, ResourceManager.getResImgUserStatus(Account.getStatus()), 
					ResourceManager.getStringUserStatus(SettingsActivity.this, Account.getStatus()));
			// The loop reads services by index from Account, so it has to run before
			// clearIMServices empties that list.
			for (int n = 0; n < Account.getNumIMServices(); n++)
				Account.getServiceAt(n).setDisconnect();
			
			// Deletes the databases by name through the Context, so each is recreated empty the
			// next time it is opened.
			deleteDatabase("Services");
			deleteDatabase("ContactList");
			deleteDatabase("ICQAvatars");
			deleteDatabase("History");
			Account.clearIMServices();
			
			Intent intent = new Intent(SettingsActivity.this, Messenger.class);
			startActivity(intent);
			finish();
		 }	
	};
	
	/**
	 * Restores every setting to a fixed default, then saves through cmdSave. That save also leaves
	 * the screen for Messenger.
	 */
	private OnClickListener cmdDefault = new OnClickListener(){
		public void onClick(View v) {
			Settings.NUM_MSG_FROM_HISTORY = 3;
			Settings.IS_SHOW_OFFLINE_CONTACTS = true;
			Settings.IS_SHOW_GROUP_CONTACTS = false;
			Utils.DEBUG = true;
			Settings.ICQ_SERVER = "login.icq.com";
			Settings.ICQ_PORT = 5190;
			// saveSettings takes the server and port from these fields, not from the statics.
			// Without these calls the old text would overwrite the defaults just set.
			editServer.setText(Settings.ICQ_SERVER);
			editPort.setText(String.valueOf(Settings.ICQ_PORT));
			Settings.IS_SAVE_MODE = false;
			Settings.IS_RECONNECT = true;
			Settings.IS_CP1251 = true;
			Settings.IS_STATUS_ICON_ON = true;
			Settings.IS_NOTIFY_ON = true;
			Settings.IS_SOUND_ON = true;
			Settings.IS_VIBRO_ON = true;
			Settings.VOLUME_SOUND = 50;
			Settings.IS_SORTED_CONTACT = true;
			Settings.IS_COMPACT_MODE_CONTACTS = false;
			Settings.IS_COMPACT_MODE_CHAT = false;
			Settings.IS_LOADING_AVATAR = true;
			Settings.IS_BACKGROUND = true;
			Settings.SHOW_BTN_BACK = false;
			Settings.SHOW_BTN_SMILE = true;
			Settings.SHOW_BTN_SEND = true;
			Settings.CURRENT_THEME = R.style.AndroidLight;
			Settings.BACKGROUND_PATH = null;
			Settings.BACKGROUND_COLOR = -1;
			Settings.TEXT_COLOR = -13487566;
			Settings.BACKGROUND_INCOME_MSG = -1258336176;
			Settings.BACKGROUND_OUTCOME_MSG = -1269804801;
			Settings.BACKGROUND_GROUP = -16777216;
			Settings.COLOR_GROUP_NAME = -1;
			Settings.CHAT_FONT_SIZE = 15;
			// saveSettings() reads these two values back from the fields
			editNumMessages.setText(String.valueOf(Settings.NUM_MSG_FROM_HISTORY));
			editFontSize.setText(String.valueOf(Settings.CHAT_FONT_SIZE));
			
			// An empty sound path means the standard sound. The sound dialogs treat "" as their
			// first option.
			Resources.SND_INC_MSG = "";
			Resources.SND_OUT_MSG = "";
			Resources.SND_SERVICE_MSG = "";
			
			// The view argument is null because cmdSave ignores it and only calls saveSettings.
			cmdSave.onClick(null);
		 }	
	};
	
	/**
	 * Returns to Messenger without writing anything. Flags already changed by listeners keep their
	 * new in-memory values.
	 */
	private OnClickListener cmdCancel = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, Messenger.class);
			startActivity(intent);
			finish();
		}	
	};
	
	private OnClickListener cmdSave = new OnClickListener(){
		public void onClick(View v) {
			saveSettings();
		}	
	};
	
	@Override
	public void onResume(){
	    super.onResume();
	}
	
	/**
	 * Each widget is set from the current static values before its listener is attached. Because
	 * setChecked and setProgress run while no listener is attached yet, loading the screen writes
	 * nothing back.
	 */
	@Override
	public void onCreate(Bundle icicle) {		
		super.onCreate(icicle);
		
		context = this;
		
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The theme is applied before the layout is inflated, so the inflated views pick it up.
		Utils.setThemeWithoutBackground(this);		
		
		setContentView(R.layout.settings);		
		
		TabHost mTabHost = getTabHost();
		
		// Each tab shows an existing child layout of the settings layout. The tag and the
		// indicator use the same English label.
		mTabHost.addTab(mTabHost.newTabSpec("General").setIndicator("General").setContent(R.id.layoutGeneral));
		mTabHost.addTab(mTabHost.newTabSpec("UI").setIndicator("UI").setContent(R.id.layoutInterface));
		mTabHost.addTab(mTabHost.newTabSpec("Notify").setIndicator("Notify").setContent(R.id.layoutNotify));
		mTabHost.addTab(mTabHost.newTabSpec("Design").setIndicator("Design").setContent(R.id.layoutDesign));
		
		// The screen always opens on the General tab.
		mTabHost.setCurrentTab(0);
		
		//------------------------
		//-----general options----
		//-----------------------	
		checkSaveMode = (CheckBox) findViewById(R.id.checkSaveMode);
		checkSaveMode.setChecked(Settings.IS_SAVE_MODE);
		checkSaveMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_SAVE_MODE = isChecked;				
			}
		});
		
		checkReconnect = (CheckBox) findViewById(R.id.checkReconect);
		checkReconnect.setChecked(Settings.IS_RECONNECT);
		checkReconnect.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_RECONNECT = isChecked;				
			}
		});
		
		checkCP1251 = (CheckBox) findViewById(R.id.checkCP1251);
		checkCP1251.setChecked(Settings.IS_CP1251);
		checkCP1251.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_CP1251 = isChecked;				
			}
		});
		
		editServer = (EditText) findViewById(R.id.editServer);
		editServer.setText(Settings.ICQ_SERVER);
		
		editPort = (EditText) findViewById(R.id.editPort);
		editPort.setText(String.valueOf(Settings.ICQ_PORT));
		
		checkDebug = (CheckBox) findViewById(R.id.checkDebug);		
		// Toggling debug also shows or hides the send-log button immediately. The listener reaches
		// btnSendLog, which is assigned just below, and it can only fire after onCreate has
		// returned.
		checkDebug.setChecked(Utils.DEBUG);
		checkDebug.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Utils.DEBUG = isChecked;
				btnSendLog.setVisibility(Utils.DEBUG ? View.VISIBLE : View.GONE);
			}
		});
		
		btnSendLog = (Button) findViewById(R.id.btnSendLog);
		btnSendLog.setOnClickListener(cmdSendLog);
		btnSendLog.setVisibility(Utils.DEBUG ? View.VISIBLE : View.GONE);
		
		btnClearXLive = (Button) findViewById(R.id.btnClearXLive);
		btnClearXLive.setOnClickListener(cmdClearXLive);
		
		//NAVIGATION PANEL
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(cmdSave);
		
		//get traffic, sent and received data
		inTraffic = (TextView) findViewById(R.id.tvInTraffic);
		// The traffic totals are appended as they are; no unit is added here.
		inTraffic.setText("In traffic: " + Traffic.getInSessionTraffic());
		
		outTraffic = (TextView) findViewById(R.id.tvOutTraffic);
		outTraffic.setText("Out traffic: " + Traffic.getOutSessionTraffic());
		
		//------------------------
		//-----interface----
		//------------------------		
		checkCompactModeContacts = (CheckBox) findViewById(R.id.checkCompactModeContacts);
		checkCompactModeContacts.setChecked(Settings.IS_COMPACT_MODE_CONTACTS);
		checkCompactModeContacts.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_COMPACT_MODE_CONTACTS = isChecked;				
			}
		});
		
		checkCompactModeChat = (CheckBox) findViewById(R.id.checkCompactModeChat);
		checkCompactModeChat.setChecked(Settings.IS_COMPACT_MODE_CHAT);
		checkCompactModeChat.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_COMPACT_MODE_CHAT = isChecked;				
			}
		});
		
		checkShowGroups = (CheckBox) findViewById(R.id.checkShowGroups);
		checkShowGroups.setChecked(Settings.IS_SHOW_GROUP_CONTACTS);
		checkShowGroups.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_SHOW_GROUP_CONTACTS = isChecked;				
			}
		});
		
		checkSorted = (CheckBox) findViewById(R.id.checkSorted);
		checkSorted.setChecked(Settings.IS_SORTED_CONTACT);
		checkSorted.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_SORTED_CONTACT = isChecked;				
			}
		});
		
		checkLoadAvatar = (CheckBox) findViewById(R.id.checkLoadAvatar);
		checkLoadAvatar.setChecked(Settings.IS_LOADING_AVATAR);
		checkLoadAvatar.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_LOADING_AVATAR = isChecked;				
			}
		});
		
		checkOfflineContacts = (CheckBox) findViewById(R.id.checkOfflineContacts);
		checkOfflineContacts.setChecked(Settings.IS_SHOW_OFFLINE_CONTACTS);
		checkOfflineContacts.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_SHOW_OFFLINE_CONTACTS = isChecked;				
			}
		});
			
		checkBtnBack = (CheckBox) findViewById(R.id.checkBtnBack);
		checkBtnBack.setChecked(Settings.SHOW_BTN_BACK);
		checkBtnBack.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.SHOW_BTN_BACK = isChecked;
			}
		});
		
		checkBtnSmile = (CheckBox) findViewById(R.id.checkBtnSmile);
		checkBtnSmile.setChecked(Settings.SHOW_BTN_SMILE);
		checkBtnSmile.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.SHOW_BTN_SMILE = isChecked;
			}
		});
		
		checkBtnSend = (CheckBox) findViewById(R.id.checkBtnSend);
		checkBtnSend.setChecked(Settings.SHOW_BTN_SEND);
		checkBtnSend.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.SHOW_BTN_SEND = isChecked;
			}
		});
				
		editNumMessages = (EditText) findViewById(R.id.editNumMessages);
		// This field and editFontSize are parsed only in saveSettings, so typing in them has no
		// effect until then.
		editNumMessages.setText(String.valueOf(Settings.NUM_MSG_FROM_HISTORY));
		
		//------------------------
		//-----notify-------------
		//------------------------
		checkStatusIcon = (CheckBox) findViewById(R.id.checkStatusIcon);		
		// Turning the status icon off closes the notification right away. Turning it on redraws it
		// with the icon and text for Account's current status.
		checkStatusIcon.setChecked(Settings.IS_STATUS_ICON_ON);
		checkStatusIcon.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_STATUS_ICON_ON = isChecked;
				if (!Settings.IS_STATUS_ICON_ON)
					Utils.closeNotify(SettingsActivity.this, Utils.XLIVE);
				else
				 	Utils.showNotifyServiceImg(SettingsActivity.this, ResourceManager.getResImgUserStatus(Account.getStatus()), 
				 			ResourceManager.getStringUserStatus(SettingsActivity.this, Account.getStatus()));
			}
		});
		
		
		checkNotify = (CheckBox) findViewById(R.id.checkNotify);		
		checkNotify.setChecked(Settings.IS_NOTIFY_ON);
		checkNotify.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_NOTIFY_ON = isChecked;
			}
		});
		
		checkVibro = (CheckBox) findViewById(R.id.checkVibroNotify);
		checkVibro.setChecked(Settings.IS_VIBRO_ON);
		checkVibro.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_VIBRO_ON = isChecked;
			}
		});
		
		checkSound = (CheckBox) findViewById(R.id.checkSoundNotify);
		checkSound.setChecked(Settings.IS_SOUND_ON);
		checkSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				Settings.IS_SOUND_ON = isChecked;
			}
		});
		
		volumeSound = (SeekBar) findViewById(R.id.volumeSound);
		// The bar's position is used as Settings.VOLUME_SOUND directly, with no scaling.
		volumeSound.setProgress(Settings.VOLUME_SOUND);
		volumeSound.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}		
			public void onStartTrackingTouch(SeekBar seekBar) {}		
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Settings.VOLUME_SOUND = progress;
			}
		});
		
		btnIncMsg = (Button) findViewById(R.id.btnIncMsg);
		btnIncMsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				ListImageTextAdapter adapter = new ListImageTextAdapter(SettingsActivity.this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
				// The marker image shows which option is current. With SND_INC_MSG equal to "",
				// row 0 gets point and row 1 gets point_0; with any path set, the two swap.
				adapter.addImageText(Resources.SND_INC_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_standart_snd));
				adapter.addImageText(!Resources.SND_INC_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_custom_snd));
				
				final SelectedDialog soundDialog = new SelectedDialog(SettingsActivity.this, adapter, null); 
				soundDialog.setTitle(getString(R.string.select_sound));
				soundDialog.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent,
									View v, int position, long id) {								
							// Row 0 resets to the standard sound at once. Row 1 only opens the
							// audio chooser, so the path changes later and only if
							// onActivityResult gets RESULT_OK with request code 2.
							switch (position) {
								case 0:
									Resources.SND_INC_MSG = "";
									break;
								case 1:
									Intent intent = new Intent();
									intent.setType("audio/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(intent, "Select sound"), 2);								
									break;							
								default:
									break;
								}
								// The dialog closes before the chooser returns, so the marker is
								// recomputed only when the button is pressed again.
								soundDialog.dismiss();
							}
						});		
				soundDialog.show();
			}
		});
		
		// Same flow as the incoming-message sound, for SND_OUT_MSG and request code 3.
		btnOutMsg = (Button) findViewById(R.id.btnOutMsg);
		btnOutMsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				ListImageTextAdapter adapter = new ListImageTextAdapter(SettingsActivity.this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
				adapter.addImageText(Resources.SND_OUT_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_standart_snd));
				adapter.addImageText(!Resources.SND_OUT_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_custom_snd));
				
				final SelectedDialog soundDialog = new SelectedDialog(SettingsActivity.this, adapter, null); 
				soundDialog.setTitle(getString(R.string.select_sound));
				soundDialog.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent,
									View v, int position, long id) {								
							switch (position) {
								case 0:
									Resources.SND_OUT_MSG = "";
									break;
								case 1:
									Intent intent = new Intent();
									intent.setType("audio/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(intent, "Select sound"), 3);								
									break;							
								default:
									break;
								}
								soundDialog.dismiss();
							}
						});		
				soundDialog.show();
			}
		});
		
		// Same flow again, for SND_SERVICE_MSG and request code 4.
		btnServiceMsg = (Button) findViewById(R.id.btnServiceMsg);
		btnServiceMsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				ListImageTextAdapter adapter = new ListImageTextAdapter(SettingsActivity.this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
				adapter.addImageText(Resources.SND_SERVICE_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_standart_snd));
				adapter.addImageText(!Resources.SND_SERVICE_MSG.equals("") ? R.drawable.point : R.drawable.point_0,
						SettingsActivity.this.context.getString(R.string.select_custom_snd));
				
				final SelectedDialog soundDialog = new SelectedDialog(SettingsActivity.this, adapter, null); 
				soundDialog.setTitle(getString(R.string.select_sound));
				soundDialog.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent,
									View v, int position, long id) {								
							switch (position) {
								case 0:
									Resources.SND_SERVICE_MSG = "";
									break;
								case 1:
									Intent intent = new Intent();
									intent.setType("audio/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(intent, "Select sound"), 4);								
									break;							
								default:
									break;
								}
								soundDialog.dismiss();
							}
						});		
				soundDialog.show();
			}
		});
		
		//------------------------
		//-----design-------------
		//------------------------
		checkBackground = (CheckBox) findViewById(R.id.checkBackground);
		checkBackground.setChecked(Settings.IS_BACKGROUND);
		// Clearing the checkbox also clears the saved image path, so turning it on again needs a
		// new pick. The picker button is visible only while the option is checked.
		checkBackground.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.IS_BACKGROUND = isChecked;
				
				if (isChecked == false)
					Settings.BACKGROUND_PATH = null;
				
				btnBackround.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		btnBackround = (Button) findViewById(R.id.btnSetBackground);
		// The initial visibility follows the stored flag, matching what the listener does later.
		btnBackround.setVisibility(Settings.IS_BACKGROUND ? View.VISIBLE : View.GONE);
		btnBackround.setOnClickListener(cmdSetBackround);
		
		btnColorBackground = (Button) findViewById(R.id.btnColorBckgr);
		btnColorBackground.setOnClickListener(cmdSetColorBackround);
		// Each colour button's own background is used as a swatch of its current value.
		btnColorBackground.setBackgroundColor(Settings.BACKGROUND_COLOR);
			
		btnColorText = (Button) findViewById(R.id.btnTextColor);
		btnColorText.setOnClickListener(cmdSetColorText);		
		btnColorText.setBackgroundColor(Settings.TEXT_COLOR);
		
		btnColorIncome = (Button) findViewById(R.id.btnColorIncMsg);
		btnColorIncome.setOnClickListener(cmdSetColorIncomeMsg);
		btnColorIncome.setBackgroundColor(Settings.BACKGROUND_INCOME_MSG);
		
		btnColorOutcome = (Button) findViewById(R.id.btnColorOutMsg);
		btnColorOutcome.setOnClickListener(cmdSetColorOutcomeMsg);
		btnColorOutcome.setBackgroundColor(Settings.BACKGROUND_OUTCOME_MSG);
		
		btnColorGroup = (Button) findViewById(R.id.btnColorGroup);
		btnColorGroup.setOnClickListener(cmdSetColorGroup);
		btnColorGroup.setBackgroundColor(Settings.BACKGROUND_GROUP);
		
		btnColorGroupName = (Button) findViewById(R.id.btnColorNameGroup);
		btnColorGroupName.setOnClickListener(cmdSetColorGroupName);
		btnColorGroupName.setBackgroundColor(Settings.COLOR_GROUP_NAME);
		
		editFontSize = (EditText) findViewById(R.id.editFontSize);
		editFontSize.setText(String.valueOf(Settings.CHAT_FONT_SIZE));
		
		// Choosing a theme overwrites the background and text colours picked on this tab.
		btnTheme = (Button) findViewById(R.id.btnSelectTheme);
		btnTheme.setOnClickListener(cmdSetTheme);	
		
		btnDefault = (Button) findViewById(R.id.btnDefaultSettings);
		btnDefault.setOnClickListener(cmdDefault);
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(cmdCancel);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the stored image or sound stays as it was. The
		// request code picks which value the resolved file path replaces.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Utils.getRealPathFromURI turns the content URI into a file path. That path both
				// loads the drawable and is stored, so it can be saved under KEY_BACKGROUND_PATH.
				String filePath = Utils.getRealPathFromURI(this, data.getData());
		
				Settings.Background = null;	
				Settings.Background = BitmapDrawable.createFromPath(filePath);
				Settings.BACKGROUND_PATH = filePath;
			}
			if (requestCode == 2)
				Resources.SND_INC_MSG = Utils.getRealPathFromURI(this, data.getData());		
			if (requestCode == 3)
				Resources.SND_OUT_MSG = Utils.getRealPathFromURI(this, data.getData());
			if (requestCode == 4)
				Resources.SND_SERVICE_MSG = Utils.getRealPathFromURI(this, data.getData());
		}
	}
	
	/**
	 * Writes the settings in two parts, then leaves for Messenger. Every caller (save, reset and
	 * theme pick) therefore closes this screen. The numeric fields are parsed during the save, so
	 * their text must already hold the intended values.
	 */
	public void saveSettings() {
		// getPreferences gives this activity's own private preference file. Most values are stored
		// there with typed getters.
		SharedPreferences preference = getPreferences(MODE_PRIVATE);		
		SharedPreferences.Editor ed = preference.edit();	
		
		ed.putBoolean(Settings.KEY_DEBUG, Utils.DEBUG);
		ed.putBoolean(Settings.KEY_BTN_BACK, Settings.SHOW_BTN_BACK);
		ed.putBoolean(Settings.KEY_BTN_SMILE, Settings.SHOW_BTN_SMILE);
		ed.putBoolean(Settings.KEY_BTN_SEND, Settings.SHOW_BTN_SEND);
		ed.putBoolean(Settings.KEY_SAVE_MODE, Settings.IS_SAVE_MODE);
		ed.putBoolean(Settings.KEY_RECONNECT, Settings.IS_RECONNECT);
		ed.putBoolean(Settings.KEY_CP1251, Settings.IS_CP1251);
		ed.putBoolean(Settings.KEY_SORTED_CONTACT, Settings.IS_SORTED_CONTACT);
		ed.putBoolean(Settings.KEY_COMPACT_MODE_CONTACTS, Settings.IS_COMPACT_MODE_CONTACTS);
		ed.putBoolean(Settings.KEY_COMPACT_MODE_CHAT, Settings.IS_COMPACT_MODE_CHAT);
		ed.putBoolean(Settings.KEY_SHOW_GROUP, Settings.IS_SHOW_GROUP_CONTACTS);
		ed.putBoolean(Settings.KEY_LOADING_AVATAR, Settings.IS_LOADING_AVATAR);
		ed.putBoolean(Settings.KEY_SHOW_OFFLINE_CONTACTS, Settings.IS_SHOW_OFFLINE_CONTACTS);
		ed.putBoolean(Settings.KEY_STATUS_ON, Settings.IS_STATUS_ICON_ON);
		ed.putBoolean(Settings.KEY_NOTIFY, Settings.IS_NOTIFY_ON);
		ed.putBoolean(Settings.KEY_SOUND_ON, Settings.IS_SOUND_ON);
		ed.putInt(Settings.KEY_VOLUME_SOUND, Settings.VOLUME_SOUND);
		ed.putBoolean(Settings.KEY_VIBRO, Settings.IS_VIBRO_ON);
		
		ed.putBoolean(Settings.KEY_BACKGROUND, Settings.IS_BACKGROUND);
		ed.putInt(Settings.KEY_BACKGROUND_COLOR, Settings.BACKGROUND_COLOR);
		ed.putInt(Settings.KEY_TEXT_COLOR, Settings.TEXT_COLOR);
		ed.putInt(Settings.KEY_INCOME_COLOR, Settings.BACKGROUND_INCOME_MSG);
		ed.putInt(Settings.KEY_OUTCOME_COLOR, Settings.BACKGROUND_OUTCOME_MSG);
		ed.putInt(Settings.KEY_GROUP_COLOR, Settings.BACKGROUND_GROUP);
		ed.putInt(Settings.KEY_GROUP_NAME_COLOR, Settings.COLOR_GROUP_NAME);
		ed.putInt(Settings.KEY_THEME, Settings.CURRENT_THEME);	
		// BACKGROUND_PATH can be null after a reset or after the background option is cleared.
		// Sound paths are "" for the standard sound.
		ed.putString(Settings.KEY_BACKGROUND_PATH, Settings.BACKGROUND_PATH);
		
		ed.putString(Settings.KEY_INC_MSG, Resources.SND_INC_MSG);
		ed.putString(Settings.KEY_OUT_MSG, Resources.SND_OUT_MSG);
		ed.putString(Settings.KEY_SERVICE_MSG, Resources.SND_SERVICE_MSG); 
		
		// invalid or empty input keeps the current value
		try {
			// For example, "5" sets 5 and is stored. "abc" or an empty field throws, so the
			// previous value is stored instead.
			Settings.NUM_MSG_FROM_HISTORY = Integer.valueOf(editNumMessages.getText().toString()); 
		} catch (NumberFormatException e) {
		}
		ed.putInt(Settings.KEY_NUM_MESSAGES_FROM_HISTORY, Settings.NUM_MSG_FROM_HISTORY);
		
		try {
			Settings.CHAT_FONT_SIZE = Integer.valueOf(editFontSize.getText().toString()); 
		} catch (NumberFormatException e) {
		}
		ed.putInt(Settings.KEY_FONT_SIZE, Settings.CHAT_FONT_SIZE);
		
		// commit writes synchronously. The activity's preferences are on disk before the second
		// store is written.
		ed.commit();
		
		// The server used at the next login, and the contact list's row mode, order, group and text
		// colours, are read by Settings.loadSettings from the default preferences.
		Settings.ICQ_SERVER = editServer.getText().toString();
		try {
			Settings.ICQ_PORT = Integer.valueOf(editPort.getText().toString());
		} catch (NumberFormatException e) {
		}
		// Both modes come from their checkboxes. For example, compact contacts on gives 1002 and
		// off gives 1001; sorted on gives 4000 and off gives 4001.
		Settings.DISPLAY_MODE_CONTACTS = Settings.IS_COMPACT_MODE_CONTACTS ? 1002 : 1001;
		Settings.SORT_MODE = Settings.IS_SORTED_CONTACT ? 4000 : 4001;
		// Four ColorScheme slots are filled from the design colours. Slots 8 and 9 both receive
		// the text colour; Settings.saveColorScheme is called only after all four are set.
		ColorScheme.setColorAt(3, Settings.BACKGROUND_GROUP);
		ColorScheme.setColorAt(4, Settings.COLOR_GROUP_NAME);
		ColorScheme.setColorAt(8, Settings.TEXT_COLOR);
		ColorScheme.setColorAt(9, Settings.TEXT_COLOR);
		// The default shared preferences hold every value as a string, so the port is stored in
		// text form, for example "5190". An unparsable port field leaves the old port in place.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(Settings.KEY_ICQ_SERVER, Settings.ICQ_SERVER)
				.putString(Settings.KEY_ICQ_PORT, String.valueOf(Settings.ICQ_PORT))
				.putString("display_mode_contacts", String.valueOf(Settings.DISPLAY_MODE_CONTACTS))
				.putString("sorted_mode", String.valueOf(Settings.SORT_MODE)).commit();
		Settings.saveColorScheme(this);
		
		// Settings always ends by returning to Messenger, so a caller never stays on this screen
		// after saving.
		Intent intent = new Intent(SettingsActivity.this, Messenger.class);
		startActivity(intent);
		finish();
	}	 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves for Messenger the same way Cancel does, without saving. Other keys fall
		// through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SettingsActivity.this, Messenger.class);
			startActivity(intent);
			finish();
		}
		
		super.onKeyDown(keyCode,event);		

		// False is returned even when Back was handled.
		return false;
	 }
	
	//CODE FOR SEND LOG
	public static final String ACTION_SEND_LOG = "com.xtralogic.logcollector.intent.action.SEND_LOG";
	public static final String EXTRA_SEND_INTENT_ACTION = "com.xtralogic.logcollector.intent.extra.SEND_INTENT_ACTION";
	public static final String EXTRA_DATA = "com.xtralogic.logcollector.intent.extra.DATA";
	public static final String EXTRA_ADDITIONAL_INFO = "com.xtralogic.logcollector.intent.extra.ADDITIONAL_INFO";
	public static final String EXTRA_BUFFER = "com.xtralogic.logcollector.intent.extra.BUFFER";
	public static final String EXTRA_FORMAT = "com.xtralogic.logcollector.intent.extra.FORMAT";
	public static final String EXTRA_FILTER_SPECS = "com.xtralogic.logcollector.intent.extra.FILTER_SPECS";
	public static final String EXTRA_SHOW_UI = "com.xtralogic.logcollector.intent.extra.SHOW_UI";
	public static final String LOG_COLLECTOR_PACKAGE_NAME = "com.xtralogic.android.logcollector";
	
	/**
	 * First checks whether any activity handles ACTION_SEND_LOG. If none does, it offers to open
	 * the store search for the collector package. Otherwise, after the user confirms, it fills the
	 * intent with the mail target, the problem text and filters, then starts it.
	 */
	void collectAndSendLog(final String problem){
		PackageManager packageManager = getPackageManager();		
		final Intent intent = new Intent(ACTION_SEND_LOG);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		// MATCH_DEFAULT_ONLY limits the query to activities that accept default-category intents,
		// which is what startActivity needs.
		final boolean isInstalled = list.size()>0;
		
		if (!isInstalled){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("Install the free and open source Log Collector application to collect the device log and send it to the developer.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	Intent intent = new Intent(Intent.ACTION_VIEW);
			        // Searches the store by the collector's package name. NEW_TASK is added before
			        // the activity is started.
			        intent.setData(Uri.parse("market://search?q=pname:" + LOG_COLLECTOR_PACKAGE_NAME));
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	SettingsActivity.this.startActivity(intent);
			    }
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();

			// Without a handler, the send intent is never started.
			return;
		}
		
		new AlertDialog.Builder(this)
		  .setTitle(getString(R.string.app_name))
		  .setIcon(android.R.drawable.ic_dialog_info)
		  .setMessage("Run Log Collector application.\nIt will collect the device log and send it to <support email>.\nYou will have an opportunity to review and modify the data being sent.")
		  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	// The extras are added only when OK is pressed, to the final intent built earlier.
		    	// The same object the package query resolved is therefore the one started.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.putExtra(EXTRA_SEND_INTENT_ACTION, Intent.ACTION_SENDTO);
		    	intent.putExtra(EXTRA_DATA, Uri.parse("mailto:support@mail.example")); 
		    	// The user's description follows the label directly, with one newline after it.
		    	intent.putExtra(EXTRA_ADDITIONAL_INFO, "Additonal info:" + problem + "\n");
		    	intent.putExtra(Intent.EXTRA_SUBJECT, "Application failure report");
		    	intent.putExtra(EXTRA_FORMAT, "time");
		    	// The single filter entry is this process's id as text; for example, pid 1234
		    	// gives {"1234"}.
		    	String[] filterSpecs = {
		    		"" + android.os.Process.myPid()
		    	};
		    	intent.putExtra(EXTRA_FILTER_SPECS, filterSpecs);
		    	SettingsActivity.this.startActivity(intent);
		    }
		  })
		  .setNegativeButton(android.R.string.cancel, null)
		  .show();
		

	}
}
