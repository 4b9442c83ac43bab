/*
 * Shows a grid of smile images from ResourceManager and gives the caller the text of the one
 * tapped, then closes. Grid position i shows getImageSmileSend(i), and a tap on it reports
 * getStringSmileSend(i). The two ResourceManager lists must therefore line up by index.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import x19.xlive.R;
import x19.xlive.gui.adapters.ListImgAdapter;
import x19.xlive.messenger.ResourceManager;
import x19.xlive.messenger.Utils;

public class SmileDialog extends Dialog{

	ListImgAdapter adapter;
	private OnSetSmileListener onSetSmileListener;
	public SmileDialog(Context context, OnSetSmileListener callback) {
		super(context);
        Utils.setTheme(this);
		onSetSmileListener = callback;
		setContentView(R.layout.smile_dialog);
		adapter = new ListImgAdapter(context, true);
		for(int i = 0; i < ResourceManager.getNumSmilesSend(); i++)
			adapter.addImgView(ResourceManager.getImageSmileSend(i));
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(onItemClick);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
				
			}
		});

	}
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
    	public void onItemClick(AdapterView parent, 
        View v, int position, long id){
    		// The listener runs before dismiss. Cancel closes the dialog without calling it.
    		onSetSmileListener.setSmile(ResourceManager.getStringSmileSend(position));
    		dismiss();
    	}
    };
    public interface OnSetSmileListener{
    	public void setSmile(String smile);
    }

}
