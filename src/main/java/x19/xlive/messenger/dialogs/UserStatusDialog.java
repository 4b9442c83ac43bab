package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import x19.xlive.R;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;

/**
 * <p class="note">Диалоговое окно изменения текущого статуса</p>
 */
public class UserStatusDialog extends Dialog{

	//интерфейс для изменения статуса
	public interface OnSetUserStatusListener{
		public void setUserStatus(int statusCode);
		
	}
	ListImageTextAdapter adapter;
	
	public int resImg = R.drawable.s30;
	/**
	 * Starts at 100, the code of the first row, and keeps the last picked code if a click matches
	 * no case.
	 */
	public int result = 100;
	public String text = "Offline"; 
	private OnSetUserStatusListener onSetStatusListener;
	public UserStatusDialog(Context context, OnSetUserStatusListener onSetListener) {
		super(context);
		//тема для диалогового окна
		Utils.setTheme(this);
		
		// Called on every row click without a null check, so a listener must be set before the
		// list is used.
		this.onSetStatusListener = onSetListener;
		
		//Адаптер
		adapter = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
		
		setTitle(context.getString(R.string.change_status));
		setContentView(R.layout.select_dialog);
	
		//иконка и название статуса по его коду
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(0), ResourceManager.getStringUserStatus(context,100));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(1), ResourceManager.getStringUserStatus(context,103));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(2), ResourceManager.getStringUserStatus(context,102));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(3), ResourceManager.getStringUserStatus(context,101));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(4), ResourceManager.getStringUserStatus(context,104));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(5), ResourceManager.getStringUserStatus(context,105));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(6), ResourceManager.getStringUserStatus(context,106));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(7), ResourceManager.getStringUserStatus(context,107));	
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(8), ResourceManager.getStringUserStatus(context,109));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(9), ResourceManager.getStringUserStatus(context,108));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(10), ResourceManager.getStringUserStatus(context,110));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(11), ResourceManager.getStringUserStatus(context,111));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(12), ResourceManager.getStringUserStatus(context,112));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(13), ResourceManager.getStringUserStatus(context,113));		
		
		ListView list = (ListView)findViewById(R.id.idListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClick);

		// Cancel closes without calling the listener.
		Button btnCancel = (Button)findViewById(R.id.idBtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();
			}
		}); 
	}
	
	//при нажатии на икон или текст
	//отправляем соответсвующий код статуса слушателю
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v,int position, long id) {

			//в зависимости от номера нажатой позиции
			//сохраняем результат
			switch (position) {
			case 0:
				result = 100;
				break;	
			case 1:
				result = 103;
				break;
			case 2:
				result = 102;
				break;
			case 3:
				result = 101;
				break;
			case 4:
				result = 104;
				break;
			case 5:
				result = 105;
				break;
			case 6:
				result = 106;
				break;
			case 7:
				result = 107;
				break;
			case 8:
				result = 109;
				break;
			case 9:
				result = 108;
				break;
			case 10:
				result = 110;
				break;
			case 11:
				result = 111;
				break;
			case 12:
				result = 112;
				break;
			case 13:
				result = 113;
				break;
			default:
				break;
			}

			//отпровляем результат	
		onSetStatusListener.setUserStatus(result);
		
		// The listener runs before the dialog closes, so one tap both applies the status and
		// dismisses.
		dismiss();	
		}
	};

	/**
	 * Replaces the listener given to the constructor.
	 */
	public void setOnSetUserStatusListener(OnSetUserStatusListener onSetListener){
		onSetStatusListener = onSetListener;
	}
}
