/*
 * Shows the stored message history of one contact, reusing the chat layout with the back, smile,
 * send and text-entry controls hidden. onCreate reads the contact id from the "Id" extra. onResume
 * binds to CommonInterfaceService, and once connected the contact is fetched by id and its history
 * is read from the "History" store into the list. onPause unbinds and empties the adapter, so
 * every resume rebuilds the list from the start. A long press on a row offers to copy or quote
 * that message.
 */
package x19.xlive.messenger;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Vector;

import x19.xlive.Account;
import x19.xlive.DBHelpers.DBContactHistoryHelper;
import x19.xlive.R;
import x19.xlive.gui.adapters.ListMessageAdapter;
import x19.xlive.messenger.services.IMService;

public class HistoryActivity extends ListActivity
{
	private static final String TAG = "HistoryActivity";
	ListMessageAdapter adapter;
	ImageButton btnBack;
	ImageButton smile;
	EditText editMessage;
	/**
	 * Stays 0 when the starting intent has no "Id" extra.
	 */
	int id = 0;
	Contact contact;

    CommonInterface mCommonService = null;
	
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mCommonService = CommonInterface.Stub.asInterface(service);		    
            
			try
			{
			    
				HashMap map = (HashMap) mCommonService.getContact(id);
				// The service returns the contact in a map under "Contact"; when it is null the
				// list stays empty.
				contact = (Contact) map.get("Contact");
				
				if(contact != null)
					buildListMessages(contact);
			}catch(RemoteException e)
			{
				Log.e(TAG,e.toString());
				e.printStackTrace();
			}    	
        }

        public void onServiceDisconnected(ComponentName className)
        {
            mCommonService = null;
            Log.d(TAG, "ChatWindow onServiceDisConnected to CommonInterfaceService");
        }
    };

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.setTheme(this);
		
		setContentView(R.layout.chat_window);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.GONE);
		smile = (ImageButton) findViewById(R.id.btnSmile);
		smile.setVisibility(View.GONE);

		Intent intent = getIntent();
		id = intent.getIntExtra("Id", 0);
		// The contact id is passed back as the result code; it must be set before the screen finishes.
		setResult(id);

		editMessage = (EditText) findViewById(R.id.idEditMessage);
		editMessage.setVisibility(View.GONE);

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setVisibility(View.GONE);
		
		adapter = new ListMessageAdapter(this);
		setListAdapter(adapter);
		
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id)
			{
				final CharSequence[] list
				= new CharSequence[]{
						"Copy", 
						"Quote"
						};
				new AlertDialog.Builder(HistoryActivity.this)
				.setTitle(R.string.menu)
				.setItems(
						list,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) 
							{
								// which is the index into list: 0 copies, 1 quotes.
								if(which == 0)
								{
									ClipboardManager clipboard
									= (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
									clipboard.setText(adapter.getMessage(pos).message);
								}else
								if(which == 1)
								{
									// Replaces the field's text with the message in quotes between
									// newlines; hi becomes a newline, "hi", then a newline.
									editMessage.setText("\n\""+adapter.getMessage(pos).message+"\"\n");
								}
							}
						}
				)
				.show();					
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		// Keeps the list scrolled to the newest row as rows are added.
		getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

    public void onResume()
    {
        super.onResume();
        bindToService();        
    }

    public void onPause()
    {
        super.onPause();
        unbindService(mConnection);
        adapter.clear();
    }	
    /**
     * Incoming rows use the contact's name, avatar and a status icon for its service type.
     * Outgoing rows use the account service for msg.idService, with its user name and its avatar
     * or the no_avatar fallback. Other directions add nothing.
     */
    public void addMessageView(Contact contact, Message msg)
    {
    	if(msg.direction == Utils.DirectionMessage.INCOME)		
		adapter.addMessageView(
				contact.getName(),
				msg.time,
				msg.textMessage,
				contact.getAvatar(),
				ResourceManager.getResImgUserStatus(
					contact.getTypeService(), msg.userStatus
					),
				Utils.DirectionMessage.INCOME
		);
		else
		if(msg.direction == Utils.DirectionMessage.OUTCOME)
		{
		    IMService service = Account.getService(msg.idService);
		    
			Drawable drawable;
		    if(service.getAvatar() == null)
				drawable = getResources().getDrawable(R.drawable.no_avatar);
			else
				drawable = service.getAvatar();
			
			adapter.addMessageView(
					service.getUserName(),
					msg.time,
					msg.textMessage,
					drawable,
					ResourceManager.getResImgUserStatus(msg.userStatus),
					Utils.DirectionMessage.OUTCOME
			);

		}	    
    }
    
	public void buildListMessages(Contact contact)
	{
		// Opens a new helper for a single fetch and closes it before rows are built; the last row
		// is then selected.
		DBContactHistoryHelper dbHistory = new DBContactHistoryHelper(this,"History");
		dbHistory.open();
		Vector<Message> list 
			= dbHistory.fetchAllMessages(contact.getIdService(),
										 contact.getUin()
										 );
		dbHistory.close();
		
		for(int i = 0; i < list.size(); i++)
		{
			addMessageView(contact, list.get(i));
		}
		list.clear();
		getListView().setSelection(adapter.getCount() - 1);		
	}
	public void bindToService()
	{
	    try
	    {
		    Intent intent = new Intent(this,CommonInterfaceService.class);
		    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	    }catch(Exception e)
	    {
	        Log.e(TAG, "bind failed with " + e.toString());
	    }
	}	
}
