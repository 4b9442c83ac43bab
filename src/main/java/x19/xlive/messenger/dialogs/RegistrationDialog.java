/*
 * Runs an ICQ registration in three steps driven by buttons: fetch a picture, send the typed word
 * with a chosen password, then hand the new UIN and password to the caller. The buttons are
 * enabled in that order: register once a picture arrives, and add service once a non-empty UIN
 * comes back. Both RegistrationICQ callbacks post to handlerUpdate. That posted work sets fields
 * and flags and then sends an empty message, so the image and text changes are applied in
 * handleMessage.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import x19.xlive.R;
import x19.xlive.messenger.protocols.icq.RegistrationICQ;
import x19.xlive.messenger.settings.Settings;

public class RegistrationDialog extends Dialog{
	private EditText editWord;
	private EditText editPassword;
	private ImageView imgPicture;
	private TextView tvProcess;
	private Button btnRegister;
	private Button btnShowPicture;
	private Button btnAddService;
	private Button btnCancel;
	private Drawable picture;
	private OnAddServiceListener onAddService;
	private String password = "";
	private String newUin = "";
	/**
	 * Set by the posted callback work and cleared by handleMessage; each flag tells it which view
	 * to update.
	 */
	private boolean isNewUin = false;
	private boolean isNewPicture = false;
	static String TAG = "RegistrationDialog";
	RegistrationICQ regICQ;
	/**
	 * Registration callbacks run on the polling thread, so they post their work here; this handler
	 * applies the fields and flags to the views.
	 * Flags are cleared after use so a repeated message does not redo the update.
	 */
	private Handler handlerUpdate = new Handler(){
		 public void handleMessage(Message msg) {
			 if(isNewUin){
				 tvProcess.setText(newUin);
				 setTitle("Registration finish");
				 isNewUin = false;
			 }
			 if(isNewPicture){
				 imgPicture.setBackgroundDrawable(picture);
				 isNewPicture = false;
			 }
		 }
	 };
	 
	private View.OnClickListener cmdRegister = new View.OnClickListener() {
		public void onClick(View v) {
			// The password is saved at send time, because the add-service step passes this value
			// rather than the field's later text.
			password = editPassword.getText().toString();
			regICQ.SendCaptcha(editPassword.getText().toString(), editWord.getText().toString(), new RegistrationICQ.OnResponseUinListener() {
				
				public void sendResponse(final String newuin) {
					handlerUpdate.post(new Runnable() { public void run() {
					isNewUin = true;
					Log.i(TAG ,"UIN:"+newuin);
					// A null or empty UIN means refusal. The refusal message takes the UIN's
					// place, and both register and add service are disabled, leaving only the
					// picture and cancel buttons.
					if(newuin!=null){
						if(!newuin.equals("")){
							newUin = newuin;
							btnRegister.setEnabled(false);
							btnAddService.setEnabled(true);
						}
						else{
							newUin = "Sorry, registration refused";
							btnAddService.setEnabled(false);
							btnRegister.setEnabled(false);
						}
					} else{
						newUin = "Sorry, registration refused";
						btnAddService.setEnabled(false);
						btnRegister.setEnabled(false);
					}
					// isNewUin is already true, so this message makes handleMessage write newUin,
					// whether success or refusal text, to tvProcess and change the title.
					handlerUpdate.sendEmptyMessage(0);
					}});
				}
			});
		}
	};
	private View.OnClickListener cmdShowPicture = new View.OnClickListener() {
		public void onClick(View v) {
			 // Each click requests a new picture. When it arrives, the typed word is cleared so an
			 // old word is not sent with the new picture.
			 regICQ.RequestRegister("64.12.161.153", "5190", new RegistrationICQ.OnResponceRegListener() {
				public void sendResponce(final Drawable p) {
					handlerUpdate.post(new Runnable() { public void run() {
					picture = p;
					 isNewPicture = true;
					 editWord.setText("");
					 handlerUpdate.sendEmptyMessage(0);
					 // Register is enabled only after a picture arrives. It stays enabled for
					 // retries until a UIN response disables it.
					 btnRegister.setEnabled(true);
					}});
				}
			});
			
		}
	};
	private View.OnClickListener cmdAddService = new View.OnClickListener() {
		public void onClick(View v) {
			// Reached only after a non-empty UIN response, since that is the only place add
			// service is enabled.
			onAddService.addService(newUin,password);	
			dismiss();
		}
	};
	private View.OnClickListener cmdCancel = new View.OnClickListener() {
		public void onClick(View v) {			
			dismiss();
		}
	};
	public RegistrationDialog(Context context, OnAddServiceListener callback) {
        super(context);
        getContext().setTheme(Settings.CURRENT_THEME);
        onAddService = callback;
		setTitle("Registration");
        setContentView(R.layout.registration_dialog);
        editWord = (EditText)findViewById(R.id.editWord);
        editPassword = (EditText)findViewById(R.id.editPassword);
        imgPicture = (ImageView)findViewById(R.id.imgPicture);
        tvProcess = (TextView)findViewById(R.id.tvProcess);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(cmdRegister);
        btnRegister.setEnabled(false);
        btnShowPicture = (Button)findViewById(R.id.btnShowPicture);
        btnShowPicture.setOnClickListener(cmdShowPicture);
        btnAddService = (Button)findViewById(R.id.btnAddIMService);
        btnAddService.setOnClickListener(cmdAddService);
        btnAddService.setEnabled(false);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(cmdCancel);
        // No request is made when the dialog opens; the first network call waits for the picture
        // button.
        regICQ = new RegistrationICQ();
	}
	public interface OnAddServiceListener{
		public void addService(String uin, String password);
	}
}
