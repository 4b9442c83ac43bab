/*
 * Lists the account's IM services and reports the id of the one tapped. Rows are added in
 * Account's service order, so a tapped position maps back through Account.getServiceAt to the same
 * service. The callback gets that service's id, not the row position.
 */
package x19.xlive.messenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import x19.xlive.Account;
import x19.xlive.R;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.messenger.Utils;
import x19.xlive.messenger.services.IMService;

public class SelectIMServiceDialog extends Dialog {
    ListImageTextAdapter adapter;
    private OnSelectProtocolListener onSelect;
    private Button btnCancel;
    public SelectIMServiceDialog(Context context, OnSelectProtocolListener callback) {
        super(context);
        Utils.setTheme(this);
        onSelect = callback;
        setTitle(R.string.select_service);
        setContentView(R.layout.select_protocol);
        adapter= new ListImageTextAdapter(context, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
        for(int i = 0; i < Account.getNumIMServices(); i++){
            IMService service = Account.getServiceAt(i);
            // Every row uses the same icon. The label is the UIN followed by the user name in
            // parentheses, for example 12345(name).
            adapter.addImageText(R.drawable.icq_1, service.getUin()+"("+service.getUserName()+")");
        }
        ListView list = (ListView)findViewById(R.id.idListProtocols);
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClick);
        btnCancel = (Button)findViewById( R.id.idBtnCancel );
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Closing through cancel never calls onSelectProtocol.
        		cancel();
        	}
        });
    }
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
    	public void onItemClick(AdapterView parent, 
        View v, int position, long id){
    		// The service is looked up again at click time, so the account's service list must not
    		// change while the dialog is open, or a position could point at a different service.
    		IMService service = Account.getServiceAt(position);
    		onSelect.onSelectProtocol(service.getId());
    		dismiss();
    	}
    };
    
    public interface OnSelectProtocolListener{
    	public void onSelectProtocol(int id);
    }

}
