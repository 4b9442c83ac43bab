/*
 * Lets the user choose an extended status icon from a grid of 36 images and enter a status text,
 * then reports the code and text to a listener on OK. The constructor seeds the preview image, the
 * text field and result from the current status. Each grid tap updates result, the preview icon
 * and the text field's hint through a switch keyed on grid position. The adapter order, the s0 to
 * s35 drawables and the switch cases must stay aligned, because position alone selects both the
 * image and the code. Cancel calls cancel() and does not notify the listener.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import x19.xlive.R;
import x19.xlive.gui.adapters.ListImgAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;

/**
 * <p class="note">Дибологовое окно изменения расширеного статуса</p>
 */
public class XStatusDialog extends Dialog {

	
	public interface OnSetXStatusListener {
		/**
		 * XStatusCode is one of the Utils.CONTACT_X_* codes; text is whatever the user typed, and
		 * it can be empty.
		 */
		public void setXStatus(int XStatusCode, String text);
	}

	/**
	 * Grid source; getResImg(position) reads back the drawable stored at that position.
	 */
	ListImgAdapter adapter;
	/**
	 * Preview of the chosen status, refreshed on every grid tap.
	 */
	ImageView  imageStatus;
	EditText editText;
	
	/**
	 * After a grid tap this holds the English name of the tapped status, which is used only as the
	 * text field's hint. It is not what gets sent on OK.
	 */
	public String text = "";
	public int resImg = 0;
	/**
	 * Current code. The constructor replaces it with xstatus, each grid tap replaces it again, and
	 * it is sent unchanged on OK if the user taps nothing.
	 */
	public int result = Utils.CONTACT_X_NONE;

	private OnSetXStatusListener onSetXStatusListener;

	public XStatusDialog(Context context, int xstatus,String textStatus, OnSetXStatusListener onSetListener) {
		super(context);
		//тема для диалогового окна
		Utils.setTheme(this);
		
		this.onSetXStatusListener = onSetListener;
		//адаптер для хранения иконок расшириных статусов
		adapter = new ListImgAdapter(context,true);
		setTitle(context.getString(R.string.change_xstatus));
		setContentView(R.layout.xstatus);
		
		// Starting from the incoming status means that pressing OK without touching the grid keeps
		// the current code, and only the text may change.
		result = xstatus;
		text = textStatus;
		// The first preview icon comes from ResourceManager for the current code, while later taps
		// take it from the adapter instead.
		resImg = ResourceManager.getImageXStatus(xstatus, 0);
		imageStatus = (ImageView)findViewById(R.id.idImgXStatus);
		imageStatus.setImageResource(resImg);
		
		// Thirty-six drawables are added, s0 at position 0 up to s35 at position 35, matching the
		// cases in onItemClick.
		adapter.addImgView(R.drawable.s0);
		adapter.addImgView(R.drawable.s1);
		adapter.addImgView(R.drawable.s2);
		adapter.addImgView(R.drawable.s3);
		adapter.addImgView(R.drawable.s4);
		adapter.addImgView(R.drawable.s5);
		adapter.addImgView(R.drawable.s6);
		adapter.addImgView(R.drawable.s7);
		adapter.addImgView(R.drawable.s8);
		adapter.addImgView(R.drawable.s9);
		adapter.addImgView(R.drawable.s10);
		adapter.addImgView(R.drawable.s11);
		adapter.addImgView(R.drawable.s12);
		adapter.addImgView(R.drawable.s13);
		adapter.addImgView(R.drawable.s14);
		adapter.addImgView(R.drawable.s15);
		adapter.addImgView(R.drawable.s16);
		adapter.addImgView(R.drawable.s17);
		adapter.addImgView(R.drawable.s18);
		adapter.addImgView(R.drawable.s19);
		adapter.addImgView(R.drawable.s20);
		adapter.addImgView(R.drawable.s21);
		adapter.addImgView(R.drawable.s22);
		adapter.addImgView(R.drawable.s23);
		adapter.addImgView(R.drawable.s24);
		adapter.addImgView(R.drawable.s25);
		adapter.addImgView(R.drawable.s26);
		adapter.addImgView(R.drawable.s27);	
		adapter.addImgView(R.drawable.s28);
		adapter.addImgView(R.drawable.s29);
		adapter.addImgView(R.drawable.s30);
		adapter.addImgView(R.drawable.s31);
		adapter.addImgView(R.drawable.s32);
		adapter.addImgView(R.drawable.s33);
		adapter.addImgView(R.drawable.s34);
		adapter.addImgView(R.drawable.s35);
		
		editText = (EditText)findViewById(R.id.editStatus);
		// The field starts with the current text, so OK resends it unchanged unless the user edits
		// it.
		editText.setText(textStatus);
	
		GridView grid = (GridView)findViewById(R.id.idGridXStatus);
		grid.setAdapter(adapter);
		// onItemClick is a field initializer, so it was assigned once super(context) returned and
		// is not null here.
		grid.setOnItemClickListener(onItemClick);
		//список иконок расшириных статусов

		Button btnOK = (Button)findViewById(R.id.idBtnSetXStatus);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sends the typed text, not the text field, so a tapped status name that only
				// appears as a hint is never sent.
				onSetXStatusListener.setXStatus(result, editText.getText().toString());
				dismiss();
			}
		});
		Button btnCancel = (Button)findViewById(R.id.idBtnCancelXStatus);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();
			}
		});
	}
	
	
	//в зависимости на какой адаптер нажали,
	//запоминаем код расширеного статуса и обновляем иконку и подсказку
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		// Example: tapping position 7 sets resImg to adapter.getResImg(7), text to "Food" and
		// result to CONTACT_X_FOOD. A position outside 0 to 35 falls to default and leaves all
		// three as they were, so the preview and hint are just redrawn.
		public void onItemClick(AdapterView parent, View v,
				int position, long id) {
			
			switch (position) {
			case 0:
				resImg = adapter.getResImg(0);
				text = "None";
				result = Utils.CONTACT_X_NONE;
				break;
			case 1:
				resImg = adapter.getResImg(1);
				text = "Thinking";
				result = Utils.CONTACT_X_THINKING;
				break;
			case 2:
				resImg = adapter.getResImg(2);
				text = "Work";
				result = Utils.CONTACT_X_WORK;
				break;
			case 3:
				resImg = adapter.getResImg(3);
				text = "Folder";
				result = Utils.CONTACT_X_FOLDER;
				break;
			case 4:
				resImg = adapter.getResImg(4);
				text = "Typewriter";
				result = Utils.CONTACT_X_TYPEWRITER;
				break;
			case 5:
				resImg = adapter.getResImg(5);
				text = "Question";
				result = Utils.CONTACT_X_QUESTION;
				break;
			case 6:
				resImg = adapter.getResImg(6);
				text = "Evil";
				result = Utils.CONTACT_X_EVIL;
				break;
			case 7:
				resImg = adapter.getResImg(7);
				text = "Food";
				result = Utils.CONTACT_X_FOOD;
				break;
			case 8:
				resImg = adapter.getResImg(8);
				text = "Cinema";
				result = Utils.CONTACT_X_CINEMA;
				break;
			case 9:
				resImg = adapter.getResImg(9);
				text = "Ill";
				result = Utils.CONTACT_X_ILL;
				break;
			case 10:
				resImg = adapter.getResImg(10);
				text = "Rest";
				result = Utils.CONTACT_X_REST;
				break;
			case 11:
				resImg = adapter.getResImg(11);
				text = "Geometry";
				result = Utils.CONTACT_X_GEOMETRY;
				break;
			case 12:
				resImg = adapter.getResImg(12);
				text = "Duck";
				result = Utils.CONTACT_X_DUCK;
				break;
			case 13:
				resImg = adapter.getResImg(13);
				text = "Tv";
				result = Utils.CONTACT_X_TV;
				break;
			case 14:
				resImg = adapter.getResImg(14);
				text = "Green";
				result = Utils.CONTACT_X_GREEN;
				break;
			case 15:
				resImg = adapter.getResImg(15);
				text = "Sleep";
				result = Utils.CONTACT_X_SLEEP;
				break;
			case 16:
				resImg = adapter.getResImg(16);
				text = "Device";
				result = Utils.CONTACT_X_DEVICE;
				break;
			case 17:
				resImg = adapter.getResImg(17);
				text = "Heart";
				result = Utils.CONTACT_X_HEART;
				break;
			case 18:
				resImg = adapter.getResImg(18);
				text = "Tired";
				result = Utils.CONTACT_X_TIRED;
				break;
			case 19:
				resImg = adapter.getResImg(19);
				text = "Two";
				result = Utils.CONTACT_X_TWO;
				break;
			case 20:
				resImg = adapter.getResImg(20);
				text = "Phone";
				result = Utils.CONTACT_X_PHONE;
				break;
			case 21:
				resImg = adapter.getResImg(21);
				text = "Boat";
				result = Utils.CONTACT_X_BOAT;
				break;
			case 22:
				resImg = adapter.getResImg(22);
				text = "Cellphone";
				result = Utils.CONTACT_X_CELLPHONE;
				break;
			case 23:
				resImg = adapter.getResImg(23);
				text = "Google";
				result = Utils.CONTACT_X_GOOGLE;
				break;
			case 24:
				resImg = adapter.getResImg(24);
				text = "Party";
				result = Utils.CONTACT_X_PARTY;
				break;
			case 25:
				resImg = adapter.getResImg(25);
				text = "Cup";
				result = Utils.CONTACT_X_CUP;
				break;
			case 26:
				resImg = adapter.getResImg(26);
				text = "Joystik";
				result = Utils.CONTACT_X_JOYSTICK;
				break;
			case 27:
				resImg = adapter.getResImg(27);
				text = "Dog";
				result = Utils.CONTACT_X_DOG;
				break;
			case 28:
				resImg = adapter.getResImg(28);
				text = "zzz";
				result = Utils.CONTACT_X_ZZZ;
				break;
			case 29:
				resImg = adapter.getResImg(29);
				text = "Pinkheart";
				result = Utils.CONTACT_X_PINKHEART;
				break;
			case 30:
				resImg = adapter.getResImg(30);
				text = "Beer";
				result = Utils.CONTACT_X_BEER;
				break;
			case 31:
				resImg = adapter.getResImg(31);
				text = "Music";
				result = Utils.CONTACT_X_MUSIC;
				break;
			case 32:
				resImg = adapter.getResImg(32);
				text = "Studing";
				result = Utils.CONTACT_X_STUDYING;
				break;
			case 33:
				resImg = adapter.getResImg(33);
				text = "Workman";
				result = Utils.CONTACT_X_WORKMAN;
				break;
			case 34:
				resImg = adapter.getResImg(34);
				text = "Toilet";
				result = Utils.CONTACT_X_TOILET;
				break;
			case 35:
				resImg = adapter.getResImg(35);
				text = "Book";
				result = Utils.CONTACT_X_BOOK;
				break;								
			default:
				break;
			}
			
		 // Only the preview and hint change here; nothing is sent until OK.
		 imageStatus.setImageResource(resImg);
		 editText.setHint(text);
		 

		}
	};
}
