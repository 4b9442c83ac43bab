/*
 * Lets the user pick a color from the palette held by ResourceManager and reports it on Save. A
 * grid click sets color and result, paints the preview and writes the number into the text field.
 * Save sends result to the OnColorDialogListener when the second constructor set one, or else to
 * the OnSetColorListener. The second constructor runs the first with a null OnSetColorListener and
 * then stores its own listener.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ColorDialog extends Dialog{

	ListImgAdapter adapter;
	EditText editText;
	ImageView imageColor;
	/**
	 * Holds the last color shown. It starts as the constructor argument and follows each palette
	 * click.
	 */
	public int color = 0x00;
	private OnSetColorListener onSetColorListener;
	private OnColorDialogListener onColorDialogListener;
	/**
	 * Save reports result: the color passed in until a palette entry is clicked.
	 */
	public int result = 0x00;
	public ColorDialog(Context context, int color, OnSetColorListener callback) {
		super(context);
        Utils.setTheme(this);
		onSetColorListener = callback;
		adapter = new ListImgAdapter(context, false);
		setContentView(R.layout.color_dialog);
		// Grid position i holds ResourceManager.getColorAt(i), and the click handler relies on
		// this to map a position back to a color.
		for(int i = 0; i < ResourceManager.getNumColors(); i++)adapter.addColor(ResourceManager.getColorAt(i));
		this.color = color;
		result = color;
		editText = (EditText)findViewById(R.id.idEditColor);
		imageColor = (ImageView)findViewById(R.id.idTestColor);
		imageColor.setBackgroundColor(color);
		GridView grid = (GridView) findViewById(R.id.gridColors);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);
		
		Button btnOK = (Button)findViewById(R.id.btnSave);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onColorDialogListener takes priority. The else branch needs the first
				// constructor's callback, because the second constructor passes null for it.
				if (onColorDialogListener != null) onColorDialogListener.onOk(ColorDialog.this, result);
				else onSetColorListener.setColor(result);
				dismiss();
				
			}
		});
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				
			}
		});
	}
	/**
	 * Save calls onOk, and Cancel or Back calls onCancel.
	 */
	public ColorDialog(Context context, int color, final OnColorDialogListener callback) {
		// The cast to OnSetColorListener makes the null argument pick the first constructor
		// instead of this overload.
		this(context, color, (OnSetColorListener) null);
		onColorDialogListener = callback;
		// A later setOnCancelListener call by the caller would replace this listener, and onCancel
		// would then no longer be called.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callback.onCancel(ColorDialog.this);
			}
		});
	}
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
    	public void onItemClick(AdapterView parent, 
        View v, int position, long id){
    		color = ResourceManager.getColorAt(position);
    		imageColor.setBackgroundColor(color);
    		// The text field only shows the decimal value of the picked color; for example, opaque
    		// black 0xFF000000 appears as -16777216. Nothing in this class reads the field back.
    		editText.setText(String.valueOf(color));
    		result = color;
    	}
    };
    public interface OnSetColorListener{
    	public void setColor(int color);
    }
    public interface OnColorDialogListener{
    	public void onOk(ColorDialog dialog, int color);
    	public void onCancel(ColorDialog dialog);
    }

}
