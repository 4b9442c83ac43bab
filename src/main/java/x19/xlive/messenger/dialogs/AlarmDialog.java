/*
 * Shows a message under a caller-given title with one OK button that dismisses the dialog. It
 * takes no listener, so the caller learns of closing only through listeners it sets on the Dialog
 * itself.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

public class AlarmDialog extends Dialog{
	private TextView tvText;
	private Button btnOK;
	public AlarmDialog(Context context, String title, String text ) {
		super(context);
        Utils.setTheme(this);
		setTitle(title);
		setContentView(R.layout.alarm_dialog);
		tvText = (TextView)findViewById(R.id.tvText);
		tvText.setText(text);
		
		btnOK = (Button)findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				
			}
		});
		

	}


}
