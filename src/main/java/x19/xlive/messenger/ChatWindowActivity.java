/*
 * Shows a chat with one contact. onCreate looks the contact up by the "Id" intent extra, marks its
 * messages read and fills the message list from the contact's in-memory messages, adding stored
 * history first when memory holds none. While resumed, the activity binds to
 * CommonInterfaceService; on connection it passes the contact id to setActiveChat and starts a
 * thread that every 100 ms posts to a handler, which appends messages added to the contact since
 * the last fill. Outgoing text goes through the bound interface. buildListMessages, the handler
 * and sendMessage share numLastMessage, the count of contact messages already shown, so each
 * message is shown once; onPause stops the thread, passes -1 to setActiveChat and unbinds.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Vector;

import x19.xlive.Account;
import x19.xlive.DBHelpers.DBContactHistoryHelper;
import x19.xlive.Messenger;
import x19.xlive.R;
import x19.xlive.XException;
import x19.xlive.gui.adapters.ListImageTextAdapter;
import x19.xlive.gui.adapters.ListMessageAdapter;
import x19.xlive.messenger.dialogs.SelectedDialog;
import x19.xlive.messenger.dialogs.SmileDialog;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.settings.Settings;

public class ChatWindowActivity extends ListActivity
{
	/**
	 * Resolved in onCreate from the id; if the lookup throws, the activity finishes before any
	 * view is set up.
	 */
	Contact contact = null;
	private static final String TAG = "ChatWindowActivity";
	/**
	 * Set when the service connects and nulled when it disconnects; sendMessage sends text through
	 * it.
	 */
	CommonInterface mCommonService = null;
	ImageButton btnBack;
	ImageButton btnSmile;
	Button btnSend;
	/**
	 * Built by showMenuDialog and set to null when the menu key closes it; isShowMenu records
	 * whether the next menu key press opens or closes it.
	 */
	SelectedDialog menuDialog;
	private boolean isShowMenu = false;
	public EditText editMessage;
    /**
     * Taken from the "Id" extra, 0 when absent; used to look up the contact, as the recipient in
     * sendMessage and as the active chat id.
     */
    int id = 0;
    boolean isVisibleEditor = false;   
    Thread thread;
    /**
     * Polled by the update thread: onPause sets it to end the loop, and onResume clears it before
     * binding so the thread started on the next connection keeps running.
     */
    private boolean isStopThread = false;
    /**
     * Number of the contact's messages already in the list; the handler appends from this index up
     * to the current count.
     */
    private int numLastMessage = 0;
    /**
     * True only when the "activity" extra equals "Messenger"; backToContactList then just finishes
     * instead of starting Messenger first.
     */
    boolean isParentOfMessenger = false;
    ListMessageAdapter adapter;

    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.setTheme(this);
  
        setContentView(R.layout.chat_window);
        adapter = new ListMessageAdapter(this);
      
        // The null check comes first, so an intent without the extra counts as not started from
        // Messenger.
        String parent = getIntent().getStringExtra("activity");
        if(parent != null && parent.equals("Messenger"))
        {
        	isParentOfMessenger = true;
        	Log.e(TAG, "START FROM MESSENGER");
        }
        
        id = getIntent().getIntExtra("Id", 0);
       
        try
        {
        contact = Account.getContactList().getContact(id);
        setAllMessageAsReaded(id);
        // The contact id is handed back as the result code; it must be set before the chat finishes.
        setResult(id);
        }
        catch(XException e)
        {
        	Log.e(TAG, "contact not found id - " + id);
        	e.printStackTrace();
        	//если контакт не найден то закрываем ActivityChat и возвращаемся к ContactList
        	finish();
        	return;
        }
  
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        // Each button is shown or hidden by its Settings flag; its listener is attached either
        // way.
        btnBack.setVisibility(Settings.SHOW_BTN_BACK ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
        	 public void onClick(View v)
             {
        		 backToContactList();             	 
             }
        });	 
        
        btnSmile = (ImageButton)findViewById(R.id.btnSmile);
        btnSmile.setVisibility(Settings.SHOW_BTN_SMILE ? View.VISIBLE : View.GONE);
        btnSmile.setOnClickListener(new View.OnClickListener()
        {
        	 public void onClick(View v)
             {
        		 pasteSmile();             	 
             }
        });	 
        
        btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setVisibility(Settings.SHOW_BTN_SEND ? View.VISIBLE : View.GONE);
        btnSend.setOnClickListener(new View.OnClickListener()
        {
        	 public void onClick(View v)
             {
        		 sendMessage();
             }
        });
           
        editMessage = (EditText)findViewById(R.id.idEditMessage);
        editMessage.setSelected(true);
        editMessage.setOnKeyListener(new View.OnKeyListener() 
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
                boolean handled = false;
                // Only key-down events send, so one press sends once and not again on key up.
                // Returning true for Enter and D-pad center consumes the key so the editor does
                // not handle it too; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) switch (keyCode) 
                {
                   case KeyEvent.KEYCODE_DPAD_CENTER:
                	   sendMessage();
                       handled = true;
                       break;
                       
                   case KeyEvent.KEYCODE_ENTER:
                	   sendMessage();
                       handled = true;
                       break;
                }
                return handled;
            }
        });
                  
        setListAdapter(adapter);
        
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos, long id) 
			{
				// Index 0 copies the pressed message's text to the clipboard; index 1 replaces the
				// whole editor text with it quoted between newlines, so "hi" becomes a newline,
				// "hi" in quotes, then a newline, and any draft is lost.
				CharSequence[] list = {"Copy", "Quote"};
				new AlertDialog.Builder(ChatWindowActivity.this)
				    .setTitle(R.string.menu)
				    .setItems(list, new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int which) 
				        {				        	
				        	// The 'which' argument contains the index position
				            // of the selected item
				        	if(which == 0)
				        	{				        			        		
				        		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);				        		
				        		clipboard.setText(adapter.getMessage(pos).message);
				        	}
				        	else if(which == 1)
				        	{ 
				        		editMessage.setText("\n\"" + adapter.getMessage(pos).message + "\"\n");
				        	}
				        }
				    })
				    .show();
		        // Returns false, so the long press is not reported as consumed.
		        return false;
			}
		}); 
      	
        // Keeps the list scrolled to the bottom whenever the handler or sendMessage adds a row.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        buildListMessages(contact);
        Log.d(TAG, "onCreate");
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reset before binding, since onServiceConnected starts a thread that loops only while
        // this flag is false.
        isStopThread = false;
        bindToService();
        
        Log.d(TAG, "onResume");
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // The update thread sees the flag after its current 100 ms sleep and leaves its loop.
        isStopThread = true;
        CommonInterfaceService.setActiveChat(-1);
        unbindService(mConnection);
        
        Log.d(TAG, "onPause");
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adapter.clear();
        Log.d(TAG, "onDestroy");
	}
  
    /**
     * Removes the id from the account's unread list and marks the contact's messages read. Once no
     * unread messages remain account-wide, the notification goes back to the user-status icon when
     * IS_STATUS_ICON_ON is set, or is closed otherwise.
     */
    public void setAllMessageAsReaded(int id)
    {
    	Account.deleteIdFromListNotReadedMsg(id);
    	contact.setAllMessagesAsReaded();
    	
    	if(Account.getNumNotReadedMsg() == 0)
    	{
    		if(Settings.IS_STATUS_ICON_ON)
    			Utils.showNotifyServiceImg(this, 
    					ResourceManager.getResImgUserStatus(Account.getStatus()), 
    					ResourceManager.getStringUserStatus(this, Account.getStatus()));
    		else
    			Utils.closeNotify(this, Utils.XLIVE);
  
    	}
    }
    
    /**
     * Incoming rows show the contact's name, avatar and a status icon chosen by the contact's
     * service type; outgoing rows show the user name and avatar of the account service in
     * msg.idService, with the no_avatar drawable when that service has none. A message in neither
     * direction adds no row.
     */
    public void addMessageView(Contact contact, Message msg)
    {
    	if(msg.direction == Utils.DirectionMessage.INCOME)
    	{
    		adapter.addMessageView(contact.getName(), msg.time, msg.textMessage, contact.getAvatar(), 
    				ResourceManager.getResImgUserStatus(contact.getTypeService(), msg.userStatus), Utils.DirectionMessage.INCOME);
    	}
    	else if(msg.direction == Utils.DirectionMessage.OUTCOME)
    	{
    		IMService service = Account.getService(msg.idService);
      					
    		Drawable avatar = (service.getAvatar() == null) ? getResources().getDrawable(R.drawable.no_avatar) : service.getAvatar();    					 
    		adapter.addMessageView(service.getUserName(), msg.time, msg.textMessage, avatar, 
    				ResourceManager.getResImgUserStatus(msg.userStatus), 
    				Utils.DirectionMessage.OUTCOME); 
    	}
    }
    
    /**
     * Rebuilds the list from scratch: optional history rows first, then every in-memory message of
     * the contact, then selects the last row.
     */
    public void buildListMessages(Contact contact)
    {
    	adapter.clear();
    	
    	//добавляем сообщения из истории для визуального продолжения диалога
    	int n = Settings.NUM_MSG_FROM_HISTORY;
    	// History is read only when NUM_MSG_FROM_HISTORY is positive and the contact holds no
    	// messages in memory, so a chat reopened after messages arrived is not shown with history
    	// again.
    	if(n > 0 && contact.getNumMessages() == 0)
    	{
    		DBContactHistoryHelper dbHistory = new DBContactHistoryHelper(this, "History");
    		dbHistory.open();
    		Vector<Message> vecMsg = dbHistory.fetchAllMessages(contact.getIdService(), contact.getUin());
    		dbHistory.close();
    		
    		int size = vecMsg.size();
    		// Keeps at most the last n stored messages: with 25 stored and n = 10, begin is 15 and
    		// rows 15 to 24 are added; with 4 stored, begin is 0 and all 4 are added.
    		int begin = (size >= n) ? size-n : 0;
    		
        	for(int i = begin; i < size; i++)
        	{
        		addMessageView(contact, vecMsg.get(i));
        	}
    		
        	vecMsg.clear();
    	}
    	
    	contact.setAllMessagesAsReaded();
    	// Records the count before adding rows so the handler appends only messages added after
    	// this point.
    	numLastMessage = contact.getNumMessages();
    	    	
    	for(int i = 0; i < contact.getNumMessages(); i++)
    	{
    		addMessageView(contact, contact.getMessage(i));
    	}
    	    	
    	// Selects the last row; with an empty list the position passed is -1.
    	getListView().setSelection(adapter.getCount() - 1);    	
    }
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may change the
     * list; the polling thread only posts empty messages. With numLastMessage 3 and 5 messages,
     * messages 3 and 4 are marked read and appended and the counter ends at 5.
     */
    private Handler handlerUpdate = new Handler()
    {
  	     @Override
  	     public void handleMessage(android.os.Message msg) 
         {  		
 	  		if(numLastMessage < contact.getNumMessages())
 	  		{
 	  			for(int i = numLastMessage; i < contact.getNumMessages(); i++)
 	  			{
 	  				Message m = contact.getMessage(i);
 	  				m.setReaded();
 	  				addMessageView(contact, m);
 	  				numLastMessage++;
 	  			}
 	  		}  		
 	  		
             super.handleMessage(msg);
         }
    };
  
    /**
     * BIND_AUTO_CREATE starts the service if needed; a failure to bind is only logged and no
     * connection callback follows.
     */
    public void bindToService() 
    {
       try
       {      	
           Intent intent = new Intent(this, CommonInterfaceService.class);
           bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
       }
       catch(Exception e)
       {
           Log.e(TAG, "bind failed with " + e.toString());
	   }
    }
    
    /**
     * Each connection starts a new polling thread; a disconnect only clears the interface and
     * leaves any running thread to stop on isStopThread.
     */
    private ServiceConnection mConnection = new ServiceConnection() 
    {
         public void onServiceConnected(ComponentName className, IBinder service) 
         {
      	    mCommonService = CommonInterface.Stub.asInterface(service);
      	    CommonInterfaceService.setActiveChat(id);
      	    
      	    //поток для обновления списка сообщений
      	    thread = new Thread()
            {
                public void run()
                {
                    while(!isStopThread)
                    {
                        try
                        {                        	
                        	handlerUpdate.sendEmptyMessage(0);                        
                            Thread.sleep(100L);
                         }
                         catch(Exception e) {}                            
                     }                    	
                }
            };
            
          thread.start();
           }

          public void onServiceDisconnected(ComponentName className) 
          {      	
          	mCommonService = null;     	
          	Log.d(TAG, "ChatWindow onServiceDisConnected to CommonInterfaceService");
          }
    };
      
    /**
     * Does nothing when the contact's service is missing, shows a notice and returns when that
     * service is offline, and ignores an empty editor.
     */
    public void sendMessage()
    {
    	//проверяем что вообще есть сервис
    	IMService service = Account.getService(contact.getIdService());
    	if(service != null)
    	{
    		//проверяем что есть связь с сервером
            if(service.getStatus() == Utils.CONTACT_OFFLINE)
            {
            	Utils.notify(this, "Send message impossible because connection was lost");
            	return;
            }
            
            if(!editMessage.getText().toString().equals(""))
            {
            	try
                {
                     mCommonService.sendMessage(id, editMessage.getText().toString());
                     // The count is raised and the contact's newest message is shown here, so if
                     // the send appended one message to the contact, the handler does not add it a
                     // second time.
                     numLastMessage++;
                     editMessage.setText("");
                     
                     // Guarded so a contact with no messages after the call adds no row.
                     if(contact.getNumMessages() != 0)
                     {
                    	 addMessageView(contact, contact.getMessage(contact.getNumMessages() - 1));
                     }
                }
                catch(RemoteException e)
                {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
    	}
    }
    
    /**
     * Appends the chosen smile to the end of the editor text and moves the cursor after it.
     */
    public void pasteSmile()
    {
    	SmileDialog d = new SmileDialog(this, new SmileDialog.OnSetSmileListener()
	    {		     	
			@Override
			public void setSmile(String smile) 
			{
			    String txtMsg = editMessage.getText().toString() + smile;
			    editMessage.setText(txtMsg);
				editMessage.setSelection(txtMsg.length());
			}
	    });
    	
    	d.show();
	}
    
    /**
     * Started from Messenger, finishing returns to it; otherwise Messenger is started first so the
     * user still lands on the contact list.
     */
    public void backToContactList()
    {
    	if (isParentOfMessenger)
    	{
    		finish();
    	}
    	else
    	{
    		Intent i = new Intent(this, Messenger.class);
    		startActivity(i);
    		finish();

    	}
    }
    
    /**
     * The menu key toggles the menu dialog. Every key is still passed to super, and its answer is
     * reported, so Back goes back to the contact list.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if(keyCode == KeyEvent.KEYCODE_MENU) 
		{
			// Each menu key press flips the flag: an odd press opens the dialog, an even one
			// closes it.
			isShowMenu = !isShowMenu;
			if(isShowMenu)
				showMenuDialog();
			else
			{
				menuDialog.dismiss();
				// Cleared so the next opening builds a fresh dialog.
				menuDialog = null;
			}		
		}
		
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Positions 0, 1 and 2 map to smiles, pasting clipboard text and going back to the contact
     * list. This local adapter is separate from the message list adapter field.
     */
    void showMenuDialog()
    {    	
    	ListImageTextAdapter adapter = new ListImageTextAdapter(this, ListImageTextAdapter.TypeAdapter.PARE_RESIMG_TEXT);
    	adapter.addImageText(R.drawable.x19_smile_ab, getString(R.string.smiles));
    	adapter.addImageText(R.drawable.msg_icq, getString(R.string.paste_text));
    	adapter.addImageText(R.drawable.back, getString(R.string.back_contact_list));
    	
    	menuDialog = new SelectedDialog(this, adapter, null); 
    	menuDialog.setTitle("Menu");
    	menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id)
			{
				switch(position)
				{
				    case 0:
				    {
				    	pasteSmile();
				    	break;
				    }
					case 1:
					{
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					    // Appends the clipboard text, if any, at the end and puts the cursor after it.
					    String txtMsg = editMessage.getText().toString() + (clipboard.hasText() ? clipboard.getText() : "");
					    editMessage.setText(txtMsg);
						editMessage.setSelection(txtMsg.length());
						break;
					}
					case 2:
					{
						backToContactList();
						break;
					}
					default:
					  break;			
				}	
				// Reset here and in the dismiss listener, so a dialog closed by Back or a touch
				// outside also lets the next menu key press open it again.
				isShowMenu = false;
		    	menuDialog.dismiss();
			}
    		
    	});
    	
    	menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    	{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				isShowMenu = false;
			}    		
    	});
    	
    	menuDialog.show();	
    }
}
