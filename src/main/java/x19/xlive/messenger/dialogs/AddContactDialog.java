/*
 * Collects a group, a name and a UIN for a new contact and hands them to the caller's listener.
 * The constructor fills the group spinner from the given list. The add button checks the fields
 * before calling back. Cancel closes the dialog without calling back.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import x19.xlive.R;
import x19.xlive.gui.XSpinner;
import x19.xlive.messenger.Utils;

public class AddContactDialog extends Dialog {
	/**
	 * ADD_TO_CONTACTLIST hides the UIN field and lets the add button accept an empty UIN.
	 */
	public enum TypeDialogAddContact{ADD_CONTACT, ADD_TO_CONTACTLIST};
	
	private XSpinner spinnerGroup;
	private EditText editNameContact;
	private EditText editUiContact;
	private Button btnCancel;
	private Button btnAddContact;
	private OnAddContactListener onContactSet;
	
	public AddContactDialog(Context context, final TypeDialogAddContact type, List<String> listGroup,OnAddContactListener callback) {
		super(context);
        Utils.setTheme(this);
		onContactSet = callback;
		setTitle(R.string.add_contact);
		setContentView(R.layout.add_contact_dialog);
		spinnerGroup = (XSpinner)findViewById(R.id.idSpinnerGroupContact);
		spinnerGroup.setList(listGroup);
		spinnerGroup.setTitle(context.getString(R.string.select_group));
		editNameContact = (EditText)findViewById(R.id.idEditNameContact);
		editUiContact = (EditText)findViewById(R.id.idEditUinContact);
		// Hiding the field alone would block every add, so the check in the add button also tests
		// this type.
		if(type==TypeDialogAddContact.ADD_TO_CONTACTLIST)editUiContact.setVisibility(EditText.GONE);
		
		
		btnAddContact = (Button)findViewById(R.id.btnAddContact);
		btnAddContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String g = spinnerGroup.getText().toString();
				String n = editNameContact.getText().toString();
				String u = editUiContact.getText().toString();
				// Group and name must be non-empty, and the UIN must be non-empty too unless the
				// type is ADD_TO_CONTACTLIST. If the check fails, nothing happens and the dialog
				// stays open.
				if(!g.equals("")&&!n.equals("")&&(!u.equals("")||type==TypeDialogAddContact.ADD_TO_CONTACTLIST)){
					// The listener runs before dismiss. For ADD_TO_CONTACTLIST the uin passed is
					// whatever text the hidden field holds.
					onContactSet.onAddContact(g, n, u);
					dismiss();
				}				
			}
		});
		btnCancel = (Button)findViewById(R.id.btnCancelAddContact);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				
			}
		});
	}
	public interface OnAddContactListener{
		public void onAddContact(String group, String name, String uin);
	}
}
