/*
 * Shows a contact's profile in two text blocks. The first is built from nick, name, birth date,
 * age and gender, and the second from home, work, company and about text. Each line is added only
 * when its fields hold something, so an empty profile leaves both blocks blank. The String fields
 * of info must be non-null, since each is tested with equals.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import x19.xlive.R;
import x19.xlive.messenger.ContactInfo;
import x19.xlive.messenger.Utils;

public class ContactInfoDialog extends Dialog{

	public ContactInfoDialog(Context context, ContactInfo info) {
		super(context);
        Utils.setTheme(this);
		setTitle("Contact details: "+info.uin);
		setContentView(R.layout.contact_info);
		
		ImageView avatar = (ImageView)findViewById(R.id.idImgAvatar);
		TextView tvInfo1 = (TextView)findViewById(R.id.idTvContactInfo1);
		TextView tvInfo2 = (TextView)findViewById(R.id.idTvContactInfo2);
		
		// Without an avatar, the image from the layout stays in place.
		if(info.avatar!=null)avatar.setImageDrawable(info.avatar);
		String infa = "";
		if(!info.nickName.equals(""))
			infa+=context.getString(R.string.nick)+": "+info.nickName+"\n";
		if(!info.firstName.equals("")||!info.lastName.equals(""))
			infa+=context.getString(R.string.name)+ " "+info.firstName+" "+info.lastName+"\n";
		// The birth line needs all three parts to be non-zero and prints day/month/year, for
		// example 5/3/1990.
		if(info.birthDay!=0&&info.birthMonth!=0&&info.birthYear!=0)
			infa+=context.getString(R.string.birth)+" "+info.birthDay+"/"+
				info.birthMonth+"/"+info.birthYear+"\n";
		if(info.age!=0)
			infa+=context.getString(R.string.age)+" "+info.age+" \n";
		if(info.gender!=0)
			infa+= context.getString(R.string.gender)+" "+
			Utils.genderToString(context, info.gender)+"\n";
		tvInfo1.setText(infa);
		
		infa = "";
		// A line is added when either part is non-empty. A missing part leaves only an extra
		// space.
		if(!info.homeCity.equals("")||!info.homeState.equals(""))
			infa+=context.getString(R.string.home)+" "+info.homeState+" "+info.homeCity+"\n";
		if(!info.workCity.equals("")||!info.workState.equals(""))
			infa+=context.getString(R.string.work)+" "+info.workState+" "+info.workCity+"\n";
		if(!info.workCompany.equals("")||!info.workPosition.equals(""))
			infa+=context.getString(R.string.company)+" "+info.workCompany+" "+info.workPosition+"\n";
		// The about text comes last and gets no trailing newline.
		if(!info.about.equals("")) infa+=context.getString(R.string.aboutMe)+" "+info.about;
		tvInfo2.setText(infa);
	}

}
