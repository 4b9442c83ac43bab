/*
 * Shows any ListAdapter in a list and passes item clicks to the caller's listener. The dialog does
 * not close itself on a pick, so the listener must dismiss it if needed. A Cancel button and the
 * Menu key close it, and setOnItemClickListener swaps the handler after construction.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import x19.xlive.R;
import x19.xlive.messenger.Utils;

/**
 * Select item from list
 */
public class SelectedDialog extends Dialog{
    /**
     * Kept only as a reference; the list view reads from the adapter it was given directly.
     */
    ListAdapter adapter;
    
    ListView listView;

    public SelectedDialog(Context context, ListAdapter adapter, AdapterView.OnItemClickListener onItemClick) {
        super(context);
        Utils.setTheme(this);
        setContentView(R.layout.select_dialog);
        this.adapter = adapter;
        listView = (ListView)findViewById(R.id.idListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClick);
        
        Button btnCancel = (Button)findViewById( R.id.idBtnCancel );
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		cancel();
        	}
        });
    }

    /**
     * Menu key closes the dialog. Every key still reaches Dialog.onKeyDown, whose result is
     * returned, so Back is tracked and its key-up cancels the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu uses dismiss rather than cancel, so a cancel listener does not run for it.
        if(keyCode==KeyEvent.KEYCODE_MENU){
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
     
    /**
     * Replaces the handler passed to the constructor; only the latest one receives clicks.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick){
    	listView.setOnItemClickListener(onItemClick);
    }

}
