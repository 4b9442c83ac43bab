/*
 * Lets the user pick one of fourteen presence statuses from a list and reports the chosen status
 * code to a listener. The constructor fills the adapter with icon and label pairs in a fixed
 * order. The item-click handler turns the tapped position back into a code through a switch that
 * follows the same order, so both sequences must change together. Tapping a row notifies the
 * listener and dismisses the dialog; Cancel calls cancel() and notifies nobody.
 */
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
		/**
		 * Called once per tapped row with one of the Utils.CONTACT_* codes.
		 */
		public void setUserStatus(int statusCode);
		
	}
	ListImageTextAdapter adapter;
	
	public int resImg = R.drawable.s30;
	/**
	 * Holds the last selected code. It starts as CONTACT_OFFLINE and is also what the listener
	 * gets if a position falls outside 0 to 13, since the default case leaves it unchanged.
	 */
	public int result = Utils.CONTACT_OFFLINE;
	public String text = "Offline"; 
	/**
	 * Must be non-null before a row is tapped, because the click handler calls it without a check.
	 */
	private OnSetUserStatusListener onSetStatusListener;
	public UserStatusDialog(Context context, OnSetUserStatusListener onSetListener) {
		super(context);
		//тема для диалогового окна
		Utils.setTheme(this);
		
		this.onSetStatusListener = onSetListener;
		
		//Адаптер
		adapter = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
		
		setTitle(context.getString(R.string.change_status));
		setContentView(R.layout.select_dialog);
	
		//иконка и название статуса по его коду
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(0), ResourceManager.getStringUserStatus(context,Utils.CONTACT_OFFLINE));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(1), ResourceManager.getStringUserStatus(context,Utils.CONTACT_INVISIBLE_ALL));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(2), ResourceManager.getStringUserStatus(context,Utils.CONTACT_INVISIBLE));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(3), ResourceManager.getStringUserStatus(context,Utils.CONTACT_ONLINE));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(4), ResourceManager.getStringUserStatus(context,Utils.CONTACT_DND));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(5), ResourceManager.getStringUserStatus(context,Utils.CONTACT_OCCUPIED));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(6), ResourceManager.getStringUserStatus(context,Utils.CONTACT_NA));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(7), ResourceManager.getStringUserStatus(context,Utils.CONTACT_AWAY));	
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(8), ResourceManager.getStringUserStatus(context,Utils.CONTACT_EATING));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(9), ResourceManager.getStringUserStatus(context,Utils.CONTACT_ATJOB));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(10), ResourceManager.getStringUserStatus(context,Utils.CONTACT_ATHOME));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(11), ResourceManager.getStringUserStatus(context,Utils.CONTACT_DEPRESSION));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(12), ResourceManager.getStringUserStatus(context,Utils.CONTACT_EVIL));
		adapter.addImageText(ResourceManager.getResImgUserStatusAt(13), ResourceManager.getStringUserStatus(context,Utils.CONTACT_FREE4CHAT));		
		
		ListView list = (ListView)findViewById(R.id.idListView);
		list.setAdapter(adapter);
		// onItemClick is an instance field initializer, which Java runs right after super(context)
		// returns, so it is already assigned when this line runs.
		list.setOnItemClickListener(onItemClick);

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
				result = Utils.CONTACT_OFFLINE;
				break;	
			case 1:
				result = Utils.CONTACT_INVISIBLE_ALL;
				break;
			case 2:
				result = Utils.CONTACT_INVISIBLE;
				break;
			case 3:
				result = Utils.CONTACT_ONLINE;
				break;
			case 4:
				result = Utils.CONTACT_DND;
				break;
			case 5:
				result = Utils.CONTACT_OCCUPIED;
				break;
			case 6:
				result = Utils.CONTACT_NA;
				break;
			case 7:
				result = Utils.CONTACT_AWAY;
				break;
			case 8:
				result = Utils.CONTACT_EATING;
				break;
			case 9:
				result = Utils.CONTACT_ATJOB;
				break;
			case 10:
				result = Utils.CONTACT_ATHOME;
				break;
			case 11:
				result = Utils.CONTACT_DEPRESSION;
				break;
			case 12:
				result = Utils.CONTACT_EVIL;
				break;
			case 13:
				result = Utils.CONTACT_FREE4CHAT;
				break;
			default:
				break;
			}

			//отпровляем результат	
		onSetStatusListener.setUserStatus(result);
		
		// This calls dismiss rather than cancel, so a cancel listener on this dialog fires only
		// for the Cancel button.
		dismiss();	
		}
	};

	/**
	 * Replaces the listener given to the constructor; the last one set receives every later
	 * selection.
	 */
	public void setOnSetUserStatusListener(OnSetUserStatusListener onSetListener){
		onSetStatusListener = onSetListener;
	}
}
