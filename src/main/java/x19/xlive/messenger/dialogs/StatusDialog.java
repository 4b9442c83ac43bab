/*
 * Lets the user pick a new own status in a dialog with three flipper pages: privacy visibility,
 * user status, and x-status with editable text. The constructor copies the current values into
 * fields, builds each page from ResourceManager tables for the given service type, and wires up
 * tab buttons, list clicks and swipe gestures. Item clicks and typing only change the pending
 * fields and the tab buttons' images or label. OK hands all four values to
 * OnStatusListener.setStatus and dismisses, while Cancel closes without calling it. Picking a user
 * status also overwrites the privacy choice, so the order of picks matters.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import x19.xlive.GUI;
import x19.xlive.R;
import x19.xlive.Utils;
import x19.xlive.gui.adapters.ListImageAdapter;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.settings.ColorScheme;

public class StatusDialog extends Dialog {


	/**
	 * Receives the final status, text, x-status and privacy values once, when OK is pressed.
	 */
	public interface OnStatusListener {
		void setStatus(int status, String textStatus, int advStatus, int privStatus);
	}

	/**
	 * Selects which service's status tables ResourceManager and Utils use for every list, grid and
	 * image in the dialog.
	 */
	private int typeService;
	/**
	 * Pending selection: starts from the constructor arguments, is changed by clicks and typing,
	 * and is read only by the OK handler.
	 */
	private int status;
	private int privateStatus;
	private int advStatus;
	private String textStatus;

	private OnStatusListener onStatusListener;
	ViewFlipper flipper;
	ImageButton btnPrivate;
	ImageButton btnStatus;
	Button btnXStatus;
	EditText editText;

	ListImageTextAdapter adapterPrivate;
	ListImageTextAdapter adapter;
	ListImageAdapter adapterX;

	Context context;

	public StatusDialog(Context context, int typeService, int status, String textStatus, int advStatus, int privateStatus, OnStatusListener onStatusListener) {
		super(context);

		// Initialize graphics first
		GUI.setBackground(this);

		// Do without title on the dialog window
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.onStatusListener = onStatusListener;
		this.context = context;

		// requestWindowFeature has to run before setContentView for Android to apply it, and the
		// views looked up below exist only after this call.
		setContentView(R.layout.user_status);
		{

			this.status = status;
			this.textStatus = textStatus;
			this.advStatus = advStatus;
			this.privateStatus = privateStatus;
			this.typeService = typeService;

			btnPrivate = GUI.findImageButtonById(this, R.id.btnPrivate);
			btnPrivate.setImageDrawable(ResourceManager.getImagePrivateStatus(context, privateStatus));
			btnPrivate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// flipper is assigned near the end of the constructor, but clicks arrive only
					// after the constructor returns, so the field is set by then. Each tab handler
					// shows its own page (0 privacy, 1 status, 2 x-status) and gives only its own
					// button the 0xC4000000 filter.
					flipper.setDisplayedChild(0);
					btnPrivate.getBackground().setColorFilter(0xC4000000 | ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnStatus.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnXStatus.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
				}
			});

			btnStatus = GUI.findImageButtonById(this, R.id.btnStatus);
			btnStatus.setImageDrawable(ResourceManager.getImageUserStatus(typeService, status));
			btnStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipper.setDisplayedChild(1);
					btnPrivate.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnStatus.getBackground().setColorFilter(0xC4000000 | ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnXStatus.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
				}
			});

			btnXStatus = GUI.findButtonById(this, R.id.btnXStatus);
			btnXStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceManager.getImageXStatus(typeService, advStatus), null);
			// The x-status button starts with the current text, which is then replaced live by
			// typing, and by grid picks while the text is empty.
			btnXStatus.setText(textStatus);
			btnXStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flipper.setDisplayedChild(2);
					btnPrivate.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnStatus.getBackground().setColorFilter(ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
					btnXStatus.getBackground().setColorFilter(0xC4000000 | ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
				}
			});

			editText = (EditText) findViewById(R.id.editStatus);
			// The current text appears only as a hint, so the field starts empty and typing
			// replaces the text rather than editing it.
			editText.setHint(textStatus);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke copies the whole field into both the button label and
					// textStatus. Clearing the field therefore leaves textStatus empty and lets
					// the next grid pick fill in the x-status name.
					btnXStatus.setText(editText.getText().toString());
					StatusDialog.this.textStatus = editText.getText().toString();
				}
			});
		}

		// Row order must match the position switch in onItemPrivateClick: row 0 maps to
		// VISIBLE_FOR_ALL, and so on through row 4, which maps to INVIS_FOR_ALL.
		adapterPrivate = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
		adapterPrivate.addImageText(R.drawable.vis_for_all, context.getString(R.string.visible_for_all));
		adapterPrivate.addImageText(R.drawable.vis_for_vl, context.getString(R.string.visible_only_vis_list));
		adapterPrivate.addImageText(R.drawable.vis_for_all_e_invl, context.getString(R.string.visible_except_invis_list));
		adapterPrivate.addImageText(R.drawable.vis_for_cl, context.getString(R.string.visible_for_contact_list));
		adapterPrivate.addImageText(R.drawable.inv_for_all, context.getString(R.string.invisible_for_all));

		ListView listPrivate = (ListView) findViewById(R.id.listPrivateStatus);
		listPrivate.setAdapter(adapterPrivate);
		listPrivate.setOnItemClickListener(onItemPrivateClick);
		listPrivate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches to the dialog's swipe handler and returns false, so the list
				// still scrolls and receives item clicks.
				onTouchEvent(event);
				return false;
			}
		});

		adapter = new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_DRAWABLE_TEXT);
		{
			// Adds one row per user status for this service. The row position is the index later
			// passed to Utils.getUserStatusAt, so both tables must be in the same order.
			for (int i = 0; i < ResourceManager.getNumStringUserStatus(typeService); i++) {
				adapter.addImageText(ResourceManager.getImageUserStatusAt(typeService, i), ResourceManager.getStringUserStatusAt(context, typeService, i));
			}

			ListView list = (ListView) findViewById(R.id.listUserStatus);
			list.setAdapter(adapter);
			list.setOnItemClickListener(onItemClick);
			list.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					onTouchEvent(event);
					return false;
				}
			});
		}

		adapterX = new ListImageAdapter(context, ListImageAdapter.TypeAdapter.PARE_DRAWABLE);
		// Grid cells are images only; a cell's position maps to the x-status through
		// getAdvStatusAt and to its name through getTextStatusAt.
		for (int i = 0; i < ResourceManager.getNumXStatus(typeService); i++) {
			adapterX.addImage(ResourceManager.getImageXStatusAt(typeService, i));
		}

		GridView gridX = (GridView) findViewById(R.id.gridXStatus);
		gridX.setAdapter(adapterX);
		gridX.setOnItemClickListener(onItemXClick);
		gridX.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});

		flipper = (ViewFlipper) findViewById(R.id.fliper);
		// The status page is shown first, and its tab button gets the selected filter to match.
		flipper.setDisplayedChild(1);
		btnStatus.getBackground().setColorFilter(0xC4000000 | ColorScheme.COLOR_BUTTON, PorterDuff.Mode.MULTIPLY);
		flipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});

		Button btnOK = GUI.findButtonById(this, R.id.idBtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				// Delivers the fields as they stand, including any never touched, so an unchanged
				// dialog reports the values it was opened with.
				StatusDialog.this.onStatusListener.setStatus(StatusDialog.this.status, StatusDialog.this.textStatus,
						StatusDialog.this.advStatus, StatusDialog.this.privateStatus);
				StatusDialog.this.dismiss();
			}
		});

		Button btnCancel = GUI.findButtonById(this, R.id.idBtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				// cancel closes the dialog without calling the listener, so none of the picks take
				// effect.
				StatusDialog.this.cancel();
			}
		});
	}

	/**
	 * X coordinate of the last ACTION_DOWN or of the last page switch; swipe distance is measured
	 * from it.
	 */
	float fromPosition;
	/**
	 * Minimum horizontal travel, in the units of MotionEvent.getX, that turns a move into a page
	 * switch.
	 */
	float MOVE_LENGTH = 150;

	// Horizontal swipes switch the flipper pages
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				float toPosition = event.getX();

				// Example: a down at x=100 and a move to x=260 give 100-260=-160, which is below
				// -150, so the previous page shows and fromPosition becomes 260. Another 150 of
				// travel is needed for the next switch.
				if (fromPosition - toPosition < -MOVE_LENGTH) {
					flipper.showPrevious();
					fromPosition = event.getX();
				} else if (fromPosition - toPosition > MOVE_LENGTH) {
					flipper.showNext();
					fromPosition = event.getX();
				}
			}
			break;

			case MotionEvent.ACTION_DOWN: {
				fromPosition = event.getX();
			}
			break;
		}

		// Always false, so the views forwarding here keep handling the event themselves.
		return false;
	}

	private AdapterView.OnItemClickListener onItemPrivateClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int pos, long id) {
			// Positions outside 0 to 4 leave privateStatus as it was; the button image is still
			// refreshed.
			switch (pos) {
				case 0: {
					privateStatus = Utils.VISIBLE_FOR_ALL;
				}
				break;

				case 1: {
					privateStatus = Utils.VISIBLE_ONLY_VIS_LIST;
				}
				break;

				case 2: {
					privateStatus = Utils.VISIBLE_EXCEPT_INVIS_LIST;
				}
				break;

				case 3: {
					privateStatus = Utils.VISIBLE_FOR_CONTACTLIST;
				}
				break;

				case 4: {
					privateStatus = Utils.INVIS_FOR_ALL;
				}
				break;
			}

			btnPrivate.setImageDrawable(ResourceManager.getImagePrivateStatus(context, privateStatus));
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int pos, long id) {
			// The position is mapped through Utils with the same service type used to build the
			// list, and the button image comes from the same position.
			status = Utils.getUserStatusAt(typeService, pos);
			btnStatus.setImageDrawable(ResourceManager.getImageUserStatusAt(typeService, pos));

			// A status pick always replaces the privacy choice: invisible-to-all forces
			// INVIS_FOR_ALL, plain invisible forces VISIBLE_ONLY_VIS_LIST, and anything else gives
			// VISIBLE_EXCEPT_INVIS_LIST. Choose privacy after status to keep a custom value.
			if (status == Utils.STATUS_INVISIBLE_ALL)
				privateStatus = Utils.INVIS_FOR_ALL;
			else if (status == Utils.STATUS_INVISIBLE)
				privateStatus = Utils.VISIBLE_ONLY_VIS_LIST;
			else
				privateStatus = Utils.VISIBLE_EXCEPT_INVIS_LIST;

			btnPrivate.setImageDrawable(ResourceManager.getImagePrivateStatus(context, privateStatus));
		}
	};

	private AdapterView.OnItemClickListener onItemXClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int pos, long id) {
			String strStatus = ResourceManager.getTextStatusAt(typeService, pos);
			Drawable image = ResourceManager.getImageXStatusAt(typeService, pos);

			btnXStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
			// The x-status name fills in only for a null or empty text, so text that was typed or
			// passed in survives a new grid pick, while the icon and advStatus still change.
			if(textStatus == null || textStatus.equals("")) {
				btnXStatus.setText(strStatus);
				textStatus = strStatus;
			}
			// Unlike the other lookups here, getAdvStatusAt takes only the position, not
			// typeService.
			advStatus = Utils.getAdvStatusAt(pos);
		}
	};
}
