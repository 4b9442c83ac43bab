/*
 * Asks for a UIN and a password. Pressing add with both fields filled passes them to the caller's
 * OnAddServiceListener, and Cancel closes the dialog without calling it.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

public class AddServiceDialog extends Dialog{
	private EditText editUin;
	private EditText editPassword;
	private Button btnCancel;
	private Button btnAdd;
	private OnAddServiceListener onAddService;
	public AddServiceDialog(Context context, OnAddServiceListener callback) {
		super(context);
        Utils.setTheme(this);
		onAddService = callback;
		setTitle("Add service");
		setContentView(R.layout.add_service_dialog);
		editUin = (EditText)findViewById(R.id.editUin);
		editPassword = (EditText)findViewById(R.id.editPassword);
		
		btnAdd = (Button)findViewById(R.id.btnAddService);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String uin = editUin.getText().toString();
				String psw = editPassword.getText().toString();
				// Both fields must be non-empty. Otherwise the click is ignored and the dialog
				// stays open, so the listener never receives an empty UIN or password.
				if(!uin.equals("")&&!psw.equals("")){
					onAddService.onAddService(uin, psw);
					dismiss();
				}
				
			}
		});
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				
			}
		});
	}
	/**
	 * Called at most once per dialog, because a successful add dismisses it right after the call.
	 */
	public interface OnAddServiceListener{
		public void onAddService(String uin, String password);
	}
}
