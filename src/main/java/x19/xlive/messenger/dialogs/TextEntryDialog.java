/*
 * Asks for one line of text under a caller-given title and hands it to the listener on OK. Cancel
 * closes the dialog without calling the listener.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

public class TextEntryDialog extends Dialog{
	private EditText editText;
	private Button btnOK;
	private Button btnCancel;
	private OnSetTextListener onSetText;
	public TextEntryDialog(Context context, String title, String text, OnSetTextListener callback ) {
		super(context);
        Utils.setTheme(this);
		onSetText = callback;
		setTitle(title);
		setContentView(R.layout.text_entry_dialog);
		editText = (EditText)findViewById(R.id.editText);
		// The text argument becomes only a hint, so the field starts empty and the hint is never
		// returned.
		editText.setHint(text);
		
		btnOK = (Button)findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is checked here, so an empty field is passed on as an empty string.
				onSetText.onSetText(editText.getText().toString());
				dismiss();
				
			}
		});
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				
			}
		});

	}
	public interface OnSetTextListener{
		public void onSetText(String text);
	}

}
