/*
 * Confirmation dialog that shows a title and a message with two buttons. The caller wires the
 * positive button through setPositiveButton, while the negative button cancels the dialog unless
 * setNegativeButton replaces that behaviour.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

/**
 * <p class="note">Диалоговое окно Yes/Cancel</p>
 */
public class YesCancelDialog extends Dialog {

	private TextView tvText;
	private Button btnCancel;
	/**
	 * No listener is attached here; setPositiveButton supplies it.
	 */
	private Button btnOK;
	
	public YesCancelDialog(Context context, String title, String text) {
		super(context);
		Utils.setTheme(this);

		setTitle(title);
		setContentView(R.layout.yes_no_dialog);
		
		//текст в диалоге
		tvText = (TextView)findViewById(R.id.tvText);
		tvText.setText(text);
		//Кнока OK
		btnOK = (Button)findViewById(R.id.btnOk);
		//closse dialog
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();
			}
		});
	}
	public void setPositiveButton(String text, View.OnClickListener listener){
		//устанавливаем нажтие на кнопку
		//Ok
		btnOK.setText(text);
		btnOK.setOnClickListener(listener);
	}
	
	/**
	 * Replaces the cancel listener set in the constructor, so the dialog closes on this button
	 * only if the new listener dismisses it.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener){
		//устанавливаем нажтие на кнопку
		//Cancel
		btnCancel.setText(text);
		btnCancel.setOnClickListener(listener);
	}

}
