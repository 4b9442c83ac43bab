/*
 * Shows a themed dialog with one text line that joins the app name and version strings with a
 * space, plus a button that closes it.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

public class AboutDialog extends Dialog{
	public AboutDialog(Context context) {
		super(context);
		Utils.setTheme(this);
		setTitle("About:");
		setContentView(R.layout.about);
		TextView tv = (TextView)findViewById(R.id.Name);
		tv.setText(context.getString(R.string.app_name)+" "+ context.getString(R.string.version));
		Button btnCancel = (Button)findViewById(R.id.idBtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This calls cancel() rather than dismiss(), so a cancel listener set by the
				// caller still runs.
				cancel();
				
			}
		});

	}

}
