/*
 * Shows a contact's card in a dialog: name, text status, avatar, presence and extended-status
 * icons, a visibility mark and a set of action buttons. The constructor fills every view from the
 * Contact and from ResourceManager lookups, hides buttons that do not apply, and wires the two
 * actions it handles itself: copying the UIN, and closing the dialog on a tap on the card. The
 * other buttons get their behaviour from the caller through the setOn methods after construction.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import x19.xlive.GUI;
import x19.xlive.Log;
import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.settings.ColorScheme;

public class ContactMenuDialog extends Dialog {
	
	private static final String TAG = "ContactMenuDialog";
	ListView listView;
	
	Contact contact;
	
	/**
	 * These are assigned in the constructor after setContentView, so the setOn methods can be
	 * called any time after construction.
	 */
	Button btnAvatar;
	Button btnRenameContact;
	Button btnDeleteContact;
	Button btnDetailsContact;
	Button btnViewHistory;
	Button btnVisible;
	Button btnAddToContactList;
	Button btnRequestAuth;
	Button btnCopyUin;

	RelativeLayout layoutContact;
	
	/**
	 * idGroup only decides whether the add-to-list button shows. context and contact are final
	 * because the copy-UIN listener captures them.
	 */
	public ContactMenuDialog(final Context context, int idGroup, final Contact contact) {
		super(context);
		
		GUI.setBackground(this, 0,0,0);
		// Must come before every findViewById and findButtonById call, since those search this
		// layout.
		setContentView(R.layout.contact_menu);
		
		// Both icons are resolved from the contact's service type and status codes before any view
		// is looked up.
		Drawable status = ResourceManager.getImageUserStatus(contact.getTypeService(), contact.getStatus());
		Drawable advStatus = ResourceManager.getImageXStatus(contact.getTypeService(), contact.getAdvStatus());
	
		btnAvatar				= GUI.findButtonById(this, R.id.btnAvatar);
		btnRenameContact 		= GUI.findButtonById(this, R.id.btnRename);
		btnDeleteContact 		= GUI.findButtonById(this, R.id.btnDelete);
		btnDetailsContact 		= GUI.findButtonById(this, R.id.btnDetails);		
		btnViewHistory 			= GUI.findButtonById(this, R.id.btnHistory);
		btnVisible 				= GUI.findButtonById(this, R.id.btnVisible);	
		btnAddToContactList 	= GUI.findButtonById(this, R.id.btnAddToContactList);
		btnRequestAuth 			= GUI.findButtonById(this, R.id.btnRequestAuth);
		btnCopyUin 				= GUI.findButtonById(this, R.id.btnCopyUin);	
		
		btnCopyUin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)
			        context.getSystemService(Context.CLIPBOARD_SERVICE);
				 // Copies the UIN as text and confirms with a notification.
				 clipboard.setText(contact.getUin());
				 Utils.notify (context, context.getString(R.string.uin_copied));
			}
		});
	
		// Request-auth is offered only while the contact still needs authorization.
		if( contact.getAuthorizationFlag() != Utils.Authorization.NEEDAUTH) {
			btnRequestAuth.setVisibility(View.GONE);
		}
		
		// Add-to-list is offered only when idGroup equals Utils.NOT_IN_LIST.
		if( idGroup != Utils.NOT_IN_LIST ) {
			btnAddToContactList.setVisibility(View.GONE);
		}
		
		layoutContact = (RelativeLayout)findViewById(R.id.layoutContact);	

		TextView tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(contact.getName());
		tvName.setTextColor(ColorScheme.COLOR_NAME_CONTACT);

		
		TextView tvAdvStatus = (TextView)findViewById(R.id.tvAdvTextStatus);
		String advTextStatus = contact.getAdvTxtStatus();
		
		// A null or empty custom text falls back to the label for the presence code, so a contact
		// with no custom text shows its presence label instead.
		if(advTextStatus == null) {
			
			advTextStatus = ResourceManager.getStringUserStatus(context, contact.getTypeService(), contact.getStatus());
		} else {
			if(advTextStatus.equals("")) {
				advTextStatus = ResourceManager.getStringUserStatus(context, contact.getTypeService(), contact.getStatus());
			}
		}
		
		tvAdvStatus.setText(advTextStatus);
		tvAdvStatus.setTextColor(ColorScheme.COLOR_STATUS_CONTACT);
		
		Drawable ava;
		ImageView imgAvatar = (ImageView)findViewById(R.id.imgAvatar);

		// Both branches scale to 96 by 96 pixels, and each needs a BitmapDrawable for the cast.
		// Without an avatar the bundled placeholder is used and the miss is logged with the UIN.
		if(contact.getAvatar() != null) {
			ava = Utils.resizeDrawable(96, 96, (BitmapDrawable)contact.getAvatar());
		} else {
			ava = Utils.resizeDrawable(96, 96, (BitmapDrawable)context.getResources().getDrawable(R.drawable.not_avatar));
			Log.d("Error load avatar uin -" + contact.getUin());
		}
		
		
		// Set as the background rather than the image, so it is stretched to the view's bounds.
		imgAvatar.setBackgroundDrawable(ava);

		ImageView imgStatus = (ImageView)findViewById(R.id.imgStatus);
		imgStatus.setImageDrawable(status);

		ImageView imgAdvStatus = (ImageView)findViewById(R.id.imgAdvStatus);
		// When the lookup returns null, the image from the layout is kept.
		if(advStatus != null) {
			imgAdvStatus.setImageDrawable(advStatus);
		}
		
		// 100 is the offline status
		if(contact.getStatus()!=Utils.STATUS_OFFLINE) {
			layoutContact.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_ONLINE);
			tvAdvStatus.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_ONLINE);
		} else {
			layoutContact.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_OFFLINE);
			tvAdvStatus.setBackgroundColor(ColorScheme.BACKGROUND_CONTACT_OFFLINE);
		}
		
		ImageView imgVisible = (ImageView)findViewById(R.id.imgVisible);
		// A visibility value matching none of the three cases leaves the layout's background
		// untouched.
		if( contact.getVisibilityContact() == Utils.VisibleStatus.CONTACT_NOT_IN_LIST ) {
			imgVisible.setBackgroundResource(0); // reset resource
		} else if (contact.getVisibilityContact() == Utils.VisibleStatus.CONTACT_IN_VISIBLE_LIST ) {
			imgVisible.setBackgroundResource(R.drawable.visible);
		} else if (contact.getVisibilityContact() == Utils.VisibleStatus.CONTACT_IN_INVISIBLE_LIST ) {
			imgVisible.setBackgroundResource(R.drawable.invise);
		}
		
 		// Tapping the card area dismisses the dialog through cancel(), so any cancel listener
 		// runs.
 		layoutContact.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Each setter replaces any listener already on its button. The dialog does not close itself
	 * after these clicks, so the listener decides whether to dismiss it.
	 */
	public void setOnRenameClickListener(View.OnClickListener listener) {
		btnRenameContact.setOnClickListener(listener);		
	}

	public void setOnDeleteClickListener(View.OnClickListener listener) {
		btnDeleteContact.setOnClickListener(listener);		
	}

	public void setOnDetailsClickListener(View.OnClickListener listener) {
		btnDetailsContact.setOnClickListener(listener);		
	}
	
	public void setOnHistoryClickListener(View.OnClickListener listener) {
		btnViewHistory.setOnClickListener(listener);		
	}
	
	public void setOnVisibleContactClickListener(View.OnClickListener listener) {
		btnVisible.setOnClickListener(listener);
	}
	
	public void setOnRequestAuthorizeClickListener(View.OnClickListener listener) {
		btnRequestAuth.setOnClickListener(listener);
	}
	
	public void setOnAddToContactListClickListener(View.OnClickListener listener){
		btnAddToContactList.setOnClickListener(listener);
	}
	
	public void setOnRequestAvatar(View.OnClickListener listener) {
		btnAvatar.setOnClickListener(listener);
	}
}
