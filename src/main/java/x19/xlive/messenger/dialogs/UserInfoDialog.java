/*
 * Shows a contact's avatar, nickname, first and last name and birth date in editable fields. On
 * Save it writes the edited values back into the same ContactInfo object it was given and hands
 * that object to the OnSetUserInfo callback. Close only dismisses the dialog.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import x19.xlive.R;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.Utils;

public class UserInfoDialog extends Dialog{
	
	ContactInfo info;
	
	//интефейс для отправки 
	//обновленой контактной информации
	public interface OnSetUserInfo{
		/**
		 * Receives the ContactInfo that was passed to the constructor, already overwritten with
		 * the field values.
		 */
		public void setUserInfo(ContactInfo info);
	}
	
	private OnSetUserInfo setUserInfo;

	public UserInfoDialog(Context context, ContactInfo info, OnSetUserInfo responce) {
		super(context);
		//тема взависимости от выбраной
		Utils.setTheme(this);
		setTitle("Contact details: " + info.uin);
		setContentView(R.layout.user_info);
		
		setUserInfo = responce;
		
		this.info = info;

		//изображение
		ImageView avatar = (ImageView)findViewById(R.id.idImgAvatar);
		// With no avatar, the ImageView keeps whatever image the layout gives it.
		if(info.avatar != null){
			avatar.setImageDrawable(info.avatar);
		}
		//ник
		final EditText editNick = (EditText)findViewById(R.id.editName);
		editNick.setText(info.nickName);
		//имя
		final EditText editFirst = (EditText)findViewById(R.id.editFirstName);
		editFirst.setText(info.firstName);
		//фамилья
		final EditText editLast = (EditText)findViewById(R.id.edtLastName);
		editLast.setText(info.lastName);
		
		//день рождения
		final EditText editDay = (EditText)findViewById(R.id.editDay);
		// A zero birth part counts as unknown, so its field is left empty rather than showing 0.
		if(info.birthDay != 0){
			editDay.setText(String.valueOf(info.birthDay));	
		}
		final EditText editMonth = (EditText)findViewById(R.id.editMonth);
		if(info.birthMonth != 0){
			editMonth.setText(String.valueOf(info.birthMonth));
		}
		final EditText editYear = (EditText)findViewById(R.id.editYears);
		if(info.birthYear != 0){
			editYear.setText(String.valueOf(info.birthYear));
		}
		
		//сохранить
		Button btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				info.nickName = editNick.getText().toString();
				info.firstName = editFirst.getText().toString();
				info.lastName = editLast.getText().toString();
				
				String d = editDay.getText().toString();
				String m = editMonth.getText().toString();
				String y = editYear.getText().toString();
				// The birth date is all or nothing. With d "5", m "" and y "1990", all three
				// become 0, and the constructor will show them as empty fields next time.
				if(d.equals("") || m.equals("") || y.equals("")){
					//если день рождение пустое
					//или день, мусяц и год рождения 
					//не заполнено полность делаем нулевым
					d = "0";
					m = "0";
					y = "0";
				}
				
				// Each non-empty field must hold a decimal integer, because Integer.valueOf throws
				// NumberFormatException on any other text.
				info.birthDay = Integer.valueOf(d);
				info.birthMonth = Integer.valueOf(m);
				info.birthYear = Integer.valueOf(y);
				//отпровляем новую инфу
				setUserInfo.setUserInfo(info);
			}
		});
		//закрыть
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
}
