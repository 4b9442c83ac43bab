/*
 * Shows a five-row menu dialog and turns a tap into one Utils menu code passed to the listener,
 * after which the dialog closes. Row positions match the order in which the constructor adds them.
 * The first two rows flip the shared Settings flags for offline contacts and sound and save the
 * new value in shared preferences. The Cancel button and the menu key close the dialog without
 * sending a code.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import x19.xlive.R;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.settings.Settings;

public class MenuDialog extends Dialog {

	ListImageTextAdapter adapter;
	Button btnCancel;
	public String text = "Offline";
	Context context;
	
	private OnSelectMenuItemListener onSelectListener;
	
	/**
	 * Positions here must stay in step with the addImageText order in the constructor; any
	 * position outside 0 to 4 falls to default and sends -1.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	int result = -1;
            switch(position)
            {
            	// Offline contact show
            case 0:
            	// The flag is flipped first, so the code sent is the new state: if offline
            	// contacts were shown, the flag becomes false, MENU_DISPLAY_CONTACTS_HIDE is sent
            	// and false is stored.
            	Settings.IS_SHOW_OFFLINE_CONTACTS = !Settings.IS_SHOW_OFFLINE_CONTACTS;
            	if (Settings.IS_SHOW_OFFLINE_CONTACTS) result = Utils.MENU_DISPLAY_CONTACTS_SHOW;
            	else result = Utils.MENU_DISPLAY_CONTACTS_HIDE;
            	// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before the dialog is
            	// dismissed.
            	SharedPreferences preference = context.getSharedPreferences("messenger.settings.SettingsActivity", 0);
    			SharedPreferences.Editor ed = preference.edit();
    			ed.putBoolean(Settings.KEY_SHOW_OFFLINE_CONTACTS, Settings.IS_SHOW_OFFLINE_CONTACTS);
    			ed.commit();
            	break;
            case 1:
            	// Sound
            	Settings.IS_SOUND_ON = !Settings.IS_SOUND_ON;
            	if (Settings.IS_SOUND_ON) result = Utils.MENU_SOUND_ON;
            	else result = Utils.MENU_SOUND_OFF;
            	
            	preference = context.getSharedPreferences("messenger.settings.SettingsActivity", 0);
    			SharedPreferences.Editor ed_ = preference.edit();
            	ed_.putBoolean(Settings.KEY_SOUND_ON, Settings.IS_SOUND_ON);
            	ed_.commit();
            	break;
            case 2:
            	// My info
            	result = Utils.MENU_USER_INFO;
            	break;
            case 3:
            	// Add contact
            	result = Utils.MENU_ADD_CONTACT;
            	break;
            case 4:
            	result = Utils.MENU_MAIN_WINDOW;
            	break;
            default: 
            }
            // No null check is made, so the constructor's onSelect must be non-null.
            onSelectListener.selectMenuItem(result);
            dismiss();
        }
    };
    
    public MenuDialog(Context context, OnSelectMenuItemListener onSelect)
    {
    	super(context);
    	this.context = context;
    	onSelectListener = onSelect;
    	
    	adapter = new ListImageTextAdapter(context);
    	setTitle(context.getString(R.string.menu));
    	setContentView(R.layout.select_dialog);
    	
    	// Icons show the state at build time; a toggle needs no refresh because the dialog closes
    	// right after.
    	if (Settings.IS_SHOW_OFFLINE_CONTACTS)
    		adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_DISPLAY_CONTACTS_SHOW), context.getString(R.string.is_offline_contact));
    	else 
    		adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_DISPLAY_CONTACTS_HIDE), context.getString(R.string.is_offline_contact));
    	if (Settings.IS_SOUND_ON)
    		adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_SOUND_ON), context.getString(R.string.is_sound));
    	else
    		adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_SOUND_OFF), context.getString(R.string.is_sound));
    		
    	adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_USER_INFO), context.getString(R.string.my_info));
    	adapter.addImageText(ResourceManager.getResImgMenuItem(Utils.MENU_ADD_CONTACT), context.getString(R.string.add_contact));
    	
    	adapter.addImageText(R.drawable.xl_1, context.getString(R.string.back_main_window));
    	// findViewById only finds views after setContentView above has inflated the layout.
    	ListView list = (ListView) findViewById(R.id.idListView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClick);      
        btnCancel = (Button) findViewById(R.id.idBtnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel() closes the dialog without calling the select listener.
				cancel();
			}
		});
    }
   
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// false is returned whatever super does, so the key is always reported as unhandled.
    	if (keyCode == KeyEvent.KEYCODE_MENU)
    		this.dismiss();
    	super.onKeyDown(keyCode, event);
    	return false;
	}

	
    
    public interface OnSelectMenuItemListener
    {
    	void selectMenuItem(int menuItem);
    }

	/**
	 * This overloads, not overrides, Dialog.setOnCancelListener, since the parameter type differs;
	 * it replaces the Cancel button handler, so cancel() no longer runs on a tap unless l calls
	 * it.
	 */
	public void setOnCancelListener(View.OnClickListener l) {
		btnCancel.setOnClickListener(l);
	}
}
