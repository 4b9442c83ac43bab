package x19.xlive.gui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import x19.xlive.R;
import x19.xlive.messenger.dialogs.SelectedDialog;

/**
 * A text field with a drop-down button: the button offers the items of the list, and a picked item
 * replaces the text. A value that is not in the list can still be typed.
 */
public class XSpinner extends LinearLayout {
	EditText editText;
	ImageButton btnDropDown;
	List<String> list = new ArrayList<String>();
	String title = "";

	public XSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		editText = new EditText(context);
		editText.setSingleLine(true);
		addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		btnDropDown = new ImageButton(context);
		btnDropDown.setImageResource(R.drawable.btn_dropdown_down_9);
		btnDropDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList();
			}
		});
		addView(btnDropDown, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The first item, if any, becomes the text.
	 */
	public void setList(List<String> list) {
		this.list = list;
		if (list.size() > 0)
			editText.setText(list.get(0));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Editable getText() {
		return editText.getText();
	}

	void showList() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, list);
		final SelectedDialog dialog = new SelectedDialog(getContext(), adapter, null);
		dialog.setTitle(title);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				editText.setText(list.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
